package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves fragments straight from the list held by PersonalFragment. The reference is stored, not
 * copied, so the page count follows that list.
 */
public class DayPagerAdapter extends FragmentPagerAdapter {
	final PersonalFragment fragment;
    ArrayList<DayInfoFragment> pages;   
    

    public DayPagerAdapter(PersonalFragment f, FragmentManager fm, ArrayList<DayInfoFragment> pages) {
    	super(fm);
    	fragment = f;
        this.pages = pages;
    }
    
    public DayInfoFragment getPage(int position) {
    	// A null list gives a null page and a count of zero.
    	if (pages != null) {
    		return pages.get(position);
    	}
    	return null;
    }

    @Override
    public Fragment getItem(int position) {
        return getPage(position);
    }

    @Override
    public int getCount() {
    	if (pages != null) {
    		return pages.size();
    	}
    	return 0;
    }   
    
}
