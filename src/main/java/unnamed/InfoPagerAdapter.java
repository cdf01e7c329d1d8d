/*
 * Feeds a ViewPager from a list that it shares with the owning fragment. The list is held by
 * reference, so pages that the owner adds or clears show up through getCount and getItem.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class InfoPagerAdapter extends FragmentPagerAdapter {
    final SleepInfoFragment owner;
    ArrayList<SleepPageFragment> pages;

    public InfoPagerAdapter(SleepInfoFragment fragment, FragmentManager manager,
                            ArrayList<SleepPageFragment> list) {
        super(manager);
        owner = fragment;
        pages = list;
    }

    /**
     * A null list gives null here and a count of zero.
     */
    public SleepPageFragment getPage(int i) {
        return pages != null ? pages.get(i) : null;
    }

    @Override
    public Fragment getItem(int position) {
        return getPage(position);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

}
