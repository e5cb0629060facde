package app.audio;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.weldalia.lse.MainActivity;

import java.util.Objects;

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
        MainPagerAdapter adapter = activity.inputPagerAdapter;
        // Throws NullPointerException here if the adapter is not yet assigned, before
        // filesFragment is reached.
        Objects.requireNonNull(adapter);
        Log.d(MainPagerAdapter.TAG, "updateLocalFolder");
        adapter.filesFragment.showLocalFolder();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
