/*
 * Serves the day-sleep pages from the list given at construction. The adapter keeps that list
 * without copying it, so later changes to the list show up in getCount and getItem. A null list
 * gives zero pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvavik.one.activity.DaySleepActivity;

import java.util.ArrayList;

public class DaySleepPagerAdapter extends FragmentPagerAdapter {
    final DaySleepActivity activity;
    ArrayList fragments;

    public DaySleepPagerAdapter(DaySleepActivity activity, FragmentManager manager, ArrayList data){
        super(manager);
        this.activity = activity;
        this.fragments = data;
    }

    public SleepDayFragment getFragment(int index){
        // Elements must be SleepDayFragment instances or the cast throws, and a null list returns
        // null for any index.
        return (SleepDayFragment)(this.fragments != null ? this.fragments.get(index) : null);
    }

    @Override
    public int getCount(){
        return this.fragments != null ? this.fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int index){
        return this.getFragment(index);
    }
}
