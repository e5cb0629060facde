package app.audio;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.weldalia.lse.MainActivity;

/**
 * Parameters Tab Listener
 */
public class ParametersTabListener implements TabLayout.OnTabSelectedListener {

    public final MainActivity activity;

    public ParametersTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Moves the parameters pager to tab.getPosition() on selection. Unlike MainTabListener, it refreshes
     * nothing else.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        activity.parametersViewPager.setCurrentItem(tab.getPosition());
        Log.d("MainActivity", "parametersPageAdapter, onTabSelected");
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
