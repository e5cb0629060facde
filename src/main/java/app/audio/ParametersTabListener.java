package app.audio;

import android.util.Log;

import com.google.android.material.tabs.TabLayout;
import com.weldalia.lse.MainActivity;

/**
 * Parameters Tab Listener
 */
public class ParametersTabListener implements TabLayout.d {

    public final MainActivity activity;

    public ParametersTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g tab) {

    }

    /**
     * Moves the parameters pager to tab.d on selection. Unlike MainTabListener, it refreshes
     * nothing else.
     */
    @Override
    public void b(TabLayout.g tab) {

        activity.parametersViewPager.setCurrentItem(tab.d);
        Log.d("MainActivity", "parametersPageAdapter, onTabSelected");
    }

    @Override
    public void c(TabLayout.g tab) {

    }
}
