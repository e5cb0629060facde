package app.audio;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.weldalia.lse.R;

public class TabPagerAdapter extends a.k.a.r {

    public Context context;
    /**
     * This must match the positions handled in g() and d().
     */
    public int tabCount = 3;

    public NcParamsFragment ncFragment;
    public StretchFactorFragment tsFragment;
    public VolumeFragment volumeFragment;
    public TabPagerAdapter(Context context, a.k.a.j mFragmentManager) {
        super(mFragmentManager);
        this.context = context;

        // Each fragment is created once and returned on every g() call, so a tab always gets the
        // same instance.
        ncFragment = new NcParamsFragment();
        tsFragment = new StretchFactorFragment();
        volumeFragment = new VolumeFragment();
    }

    @Override
    public int c() {
        //Return the number of tabs in the adapter
        return tabCount;
    }

    @Override
    public Fragment g(int position) {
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
    public CharSequence d(int position) {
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
        return (CharSequence) str;
    }
}
