package app.audio;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weldalia.lse.R;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    /**
     * This must match the positions handled in getItem() and getPageTitle().
     */
    public int tabCount = 3;

    public NcParamsFragment ncFragment;
    public StretchFactorFragment tsFragment;
    public VolumeFragment volumeFragment;
    public TabPagerAdapter(Context context, FragmentManager mFragmentManager) {
        super(mFragmentManager);
        this.context = context;

        // Each fragment is created once and returned on every getItem() call, so a tab always gets the
        // same instance.
        ncFragment = new NcParamsFragment();
        tsFragment = new StretchFactorFragment();
        volumeFragment = new VolumeFragment();
    }

    @Override
    public int getCount() {
        //Return the number of tabs in the adapter
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ncFragment;
            case 1:
                return tsFragment;
            case 2:
                return volumeFragment;
            // Positions outside 0..2 fall back to the first tab's fragment.
            default:
                return ncFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Starts with the first tab's label, so unknown positions also get it.
        String str = context.getResources().getString(R.string.tab_label_nc);
        switch (position) {
            case 0:
                str = context.getResources().getString(R.string.tab_label_nc);
                break;
            case 1:
                str = context.getResources().getString(R.string.tab_label_ts);
                break;
            case 2:
                str = context.getResources().getString(R.string.tab_label_volume);
                break;
        }
        return str;
    }
}
