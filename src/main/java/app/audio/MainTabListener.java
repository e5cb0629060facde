package app.audio;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.weldalia.lse.MainActivity;

import java.util.Objects;

/**
 * On each tab selection, moves the input pager to tab.d and refreshes the local folder fragment's
 * file list.
 */
public class MainTabListener implements TabLayout.d {

    public final MainActivity activity;

    public MainTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g tab) {

    }

    @Override
    public void b(TabLayout.g tab) {

        activity.inputViewPager.setCurrentItem(tab.d);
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
    public void c(TabLayout.g tab) {

    }
}
