/*
 * Supplies four fragment pages and their titles to a pager. Positions 0 to 3 map to the basic
 * info, status, log and ad config fragments, and each title comes from tabTitles at the same
 * index.
 */
package adconfig;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.baidu.mobads.tools.R;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public static final int[] tabTitles
            = new int[]{R.string.tab_basic_info, R.string.tab_status_check, R.string.tab_self_check, R.string.tab_ad_config};
    public final Context context;

    @Override
    public final int getCount() {
        // Matches the length of tabTitles and the cases in getItem. A position beyond 3 gives null
        // from getItem and an out-of-range index in getPageTitle.
        return 4;
    }

    @Override
    public final Fragment getItem(int position) {
        switch(position) {
            case 0:
                return new BasicInfoFragment();
            case 1:
                return new StatusFragment();
            case 2:
                return new LogFragment();
            case 3:
                return new AdConfigFragment();
            default:
                return null;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.context.getResources().getString(tabTitles[position]);
    }

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }
}
