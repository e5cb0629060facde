package app.audio;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.weldalia.lse.MainActivity;

/**
 * On each tab selection, moves the input pager to tab.getPosition() and refreshes the local folder fragment's
 * file list.
 */
public class MainTabListener implements TabLayout.OnTabSelectedListener {

    public final MainActivity activity;

    public MainTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        activity.inputViewPager.setCurrentItem(tab.getPosition());
        Log.d("MainActivity", "inputPageAdapter, onTabSelected");
        // update Local Folder
        Log.d(MainPagerAdapter.TAG, "updateLocalFolder");
        activity.inputPagerAdapter.filesFragment.showLocalFolder();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
