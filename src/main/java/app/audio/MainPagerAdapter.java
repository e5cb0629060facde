/*
 * Pager adapter for two pages: position 0 is the record fragment and position 1 the local folder
 * fragment. Both are built once in the constructor, and getItem returns those same objects each
 * time it is called. Any other position falls back to the record fragment and the record title.
 */
package app.audio;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weldalia.lse.R;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public final static String TAG = MainPagerAdapter.class.getSimpleName();

    public Context context;

    public RecordFragment recordFragment;

    public LocalFolderFragment filesFragment;

    /**
     * Must agree with the positions handled in getItem and getPageTitle.
     */
    public int pageCount = 2;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.context = context;

        // Held in public fields so MainTabListener can reach filesFragment directly through the
        // adapter.
        recordFragment = new RecordFragment();
        filesFragment = new LocalFolderFragment();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return recordFragment;
            case 1:
                return filesFragment;
        }
        return recordFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The record title is the default, kept for positions other than 0 and 1.
        String titleTab = context.getResources().getString(R.string.tab_label_record);

        switch (position){
            case 0:
                titleTab = context.getResources().getString(R.string.tab_label_record);
                break;
            case 1:
                titleTab = context.getResources().getString(R.string.tab_label_files);
                break;
        }
        return titleTab;
    }
}
