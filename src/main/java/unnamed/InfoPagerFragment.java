package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.DayData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The history tab: a week page and a month page of step bars with their totals, built from the
 * stored days the way the sleep tab builds its pages.
 */
public class InfoPagerFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ViewPager pager;
	private ImageView preImage;
	private ImageView nextImage;
	private final ArrayList<View> pages = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.info_fragment, null);
		pager = (ViewPager) rootView.findViewById(R.id.info_pager);
		preImage = (ImageView) rootView.findViewById(R.id.pre_image);
		nextImage = (ImageView) rootView.findViewById(R.id.next_image);
		preImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);

		String[] dayStrings = {getString(R.string.Mon), getString(R.string.Tues), getString(R.string.Wed),
				getString(R.string.Thur), getString(R.string.Fri), getString(R.string.Sat),
				getString(R.string.Sun)};
		ArrayList<DayData> week = MyApp.dayDataStore.getWeekData();
		ArrayList<String> weekLabels = new ArrayList<String>();
		for (int i = 0; i < week.size(); i++) {
			weekLabels.add(dayStrings[i]);
		}
		pages.add(buildPage(0, week, weekLabels));

		// Month bars run from the 1st to today, each label the ordinal day.
		ArrayList<DayData> stored = MyApp.dayDataStore.getMonthData(
				new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()));
		ArrayList<DayData> month = new ArrayList<DayData>();
		ArrayList<String> monthLabels = new ArrayList<String>();
		Calendar day = Calendar.getInstance();
		int today = day.get(Calendar.DAY_OF_MONTH);
		day.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int i = 1; i <= today; i++) {
			String date = format.format(day.getTime());
			DayData match = null;
			for (DayData info : stored) {
				if (date.equals(info.getDate())) {
					match = info;
				}
			}
			month.add(match);
			monthLabels.add(AppUtils.getOrdinalDate(getActivity(), i));
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		pages.add(buildPage(1, month, monthLabels));

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(this);
		onPageSelected(0);
		return rootView;
	}

	/**
	 * Steps per day as bars; a day with no stored data (null) is a zero bar. The summary gives
	 * the total, the average over the days shown, calories and distance.
	 */
	private View buildPage(int type, ArrayList<DayData> days, ArrayList<String> labels) {
		int steps = 0;
		int calories = 0;
		int metres = 0;
		ArrayList<BarData> items = new ArrayList<BarData>();
		for (int i = 0; i < days.size(); i++) {
			DayData info = days.get(i);
			int daySteps = info == null ? 0 : info.getSteps();
			if (info != null) {
				steps += daySteps;
				calories += info.getCalories();
				metres += info.getMetres();
			}
			items.add(new BarData(daySteps, 0, String.valueOf(daySteps), labels.get(i)));
		}
		int average = days.size() > 0 ? Math.round(steps * 1f / days.size()) : 0;
		String summary = getString(R.string.sport_summary, getString(type == 0 ? R.string.week_str
				: R.string.month_str), steps, average, calories, metres / 1000f);
		return SleepPageFragment.buildPage(getActivity(), summary, items, R.color.sport_cal);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pre_image:
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				break;
			case R.id.next_image:
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		preImage.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
		nextImage.setVisibility(index < pages.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
