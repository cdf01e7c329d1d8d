/*
 * Shows one day's activity summary above a pager of 31 day pages, keeping the selected day in the
 * shared MyApp.today string. Page buttons, the date picker and the date-change receiver all lead
 * to loadDay or showDayData, which read the day from DayDataStore and fill the summary views.
 * loadDay starts a network search when the stored record list is empty. Handler messages 1, 2 and
 * 3 are posted after start-up, after a page is selected and on a resume that follows a pause, and
 * are cleared on pause and destroy.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.DaySleepActivity;
import com.lanvavik.one.activity.DaySportActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.ActivityLine;
import com.lanvavik.one.bean.DayData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements
		OnPageChangeListener, View.OnClickListener {
	private View rootView;
	private TextView runningGoal;
	private LinearLayout runningLayout;
	private LinearLayout sleepLayout;
	private TextView sleepHour;
	private TextView sleepMin;
	private TextView runningUnit;
	private TextView sleepHourUnit;
	private TextView sleepMinUnit;
	private DayDataStore dataStore;
	private TextView calories;
	private TextView steps;
	private TextView deepSleep;
	private ImageView selectDayArrow;
	private TextView currentDayView;
	private ViewPager dayPager;
	private LinearLayout nextDayLayout;
	private LinearLayout preDayLayout;
	/**
	 * Shared by reference with the pager adapter; initPages fills it oldest first and jumpToDate
	 * only changes page dates, so indexes stay 0 to 30.
	 */
	private ArrayList<DayInfoFragment> pages = new ArrayList<DayInfoFragment>();
	private ResultHandler syncer = null;
	/**
	 * True after a successful onCreateView and after each onResume, false after onPause; gates
	 * onDayDataChanged and decides whether onResume posts message 3.
	 */
	private boolean resumed = false;
	private Typeface typeface;
	private DayPagerAdapter pagerAdapter;
	private Handler handler = new PersonalHandler(this);

	IntentFilter dateChangedFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
	/**
	 * Registered in onResume and unregistered in onPause, so it only delivers between those calls.
	 */
	private BroadcastReceiver dateChangedReceiver = new DateChangedReceiver(this);

	final void showToday() {
		int year;
		int month;
		int day;
		Calendar cal;
		cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Months from Calendar are 0-based, the form that initPages, loadDay and jumpToDate all
		// take.
		initPages(year, month, day);
		loadDay(year, month, day);
	}

	private void initPages(int year, int month, int day) {
		int count;
		int i;
		String date = null;
		Calendar cal;
		SimpleDateFormat format; 
		
		cal = Calendar.getInstance();
		
		// one page per day, ending with today
		count = 31;		
		// Starts 31 days back; the loop adds a day before formatting, so pages run from 30 days
		// ago at index 0 to today at index 30.
		cal.add(Calendar.DAY_OF_YEAR, -count);
		
		format = new SimpleDateFormat("yyyy-MM-dd");
		for (i = 0; i < count; i++) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			date = format.format(cal.getTime());
			DayInfoFragment page = new DayInfoFragment(date);
			pages.add(page);
		}
		pagerAdapter = new DayPagerAdapter(this, this.getChildFragmentManager(), pages);
		this.dayPager.setAdapter(pagerAdapter);
		this.dayPager.setCurrentItem(count-1);
		// Attached after selecting the last page, so that first move posts no page-selected
		// message.
		dayPager.setOnPageChangeListener(this);
	}
	
	private void showDayData(DayData data) {
		String selectedDate;
		String dateText;
		int days;
		String txt;
		Date today;
		Date date;
		String[] parts;
		Calendar cal;
		int v;
		
		if (data == null) {
			return;
		}
		// Midnight today. The cal.set below keeps these zeroed fields, so both dates are midnights
		// and the rounded division gives whole days, a clock change putting an hour more or less
		// between them.
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		today = cal.getTime();
		
		selectedDate = MyApp.today;
		parts = selectedDate.split("-");
		cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
		date = cal.getTime();
		// Example: MyApp.today three days back gives 3 and the days-ago text; a date of today
		// gives 0.
		days = (int) Math.round((today.getTime() - date.getTime()) / 86400000.0);
		if (days == 0) {
			dateText = getActivity().getString(R.string.today_str);
		} else if (days == 1) {
			dateText = getActivity().getString(R.string.yesterday_str);
		} else {
			dateText = String.format(Locale.US, getActivity().getString(R.string.days_ago), days);
		}
		this.currentDayView.setText(MyApp.dayTitle+"("+dateText+")");
		
		v = data.getMetres();
		// Integer division drops the last part below 100 metres before the one-decimal format:
		// 12345 m becomes 123, shown as 12.3.
		v /= 100;
		txt = String.format(Locale.US, "%1.1f", v / 10.0);
		runningGoal.setText(txt);
		
		calories.setText(data.getCalories() + getResources().getString(R.string.kcal));
		
		v = data.getSteps();
		txt = getResources().getString(R.string.goal_one_step);
		// Above 10000 the count is shown in thousands with the second unit string, so 12345 shows
		// 12; exactly 10000 is shown in full.
		if (v > 10000) {
			v = v / 1000;
			txt = getResources().getString(R.string.goal_one_step2);
		}
		steps.setText(v + txt);
		
		txt = getResources().getString(R.string.ds_sleep_dur);
		v = data.getDsSleep();
		// Minutes split into hours and minutes, 95 giving 1 and 35.
		txt = String.format(Locale.US, txt, v/60, v%60);
		deepSleep.setText(txt);
		
		if (!TextUtils.isEmpty(data.getTimeSlot())) {
			ArrayList<ActivityLine> activities = AppUtils.parseActivityLines(data.getTimeSlot());
			if (activities.size() > 0) {
				ActivityLine line;
				
				for (int j = 0; j < activities.size(); j++) {
					line = activities.get(j);
					// A type 2 segment joined across midnight is counted on the later day: the
					// earlier day drops its minutes and the later day adds them.
					if (line.type == 2) {
						ActivityLine last;					
						// a segment ending near midnight may continue on the next day
						if (line.endMin > 1440 - 30) {
							DayData nextDay = MyApp.dayDataStore.getDayData(AppUtils.addDays(MyApp.today, 1));
							if (nextDay != null) {
								JSONObject obj;
								JSONArray sleeps;
								try {
									sleeps = new JSONArray(nextDay.timeSlot);
									for (int k = 0; k < sleeps.length(); k++) {
										obj = sleeps.getJSONObject(k);
										if (obj.getInt("type") == 2) {
											int nextStart = obj.getInt("startMin");
											// Only the first type 2 entry of the next day is
											// checked; a gap under 30 minutes, such as end 1430
											// and next start 10 giving 20, removes this segment
											// here, so the start check below skips it.
											if (1440 + nextStart - line.endMin < 30) {
												activities.remove(line);
												data.sleeps = data.getSleeps() - line.exNum;
											}
											break;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// a segment starting near midnight may continue from the previous day
						if(activities.contains(line) && line.startMin < 30){
							DayData dayData;
							ArrayList<ActivityLine> lines;
							dayData = dataStore.getDayData(AppUtils.addDays(data.date, -1));
							if (!TextUtils.isEmpty(dayData.getTimeSlot())) {
								lines = AppUtils.parseActivityLines(dayData.getTimeSlot());
								if (lines.size() > 0) {
									last = lines.get(lines.size() - 1);
									if (last.type == 2) {
										// Example: a previous last segment from 1380 to 1430 and
										// this one from 10 to 400 give a gap of 20, so this
										// segment is stretched back to 1380 with 400 + 1441 - 1380
										// = 461 minutes and the previous day's minutes join the
										// total.
										if (1440 + line.startMin - last.endMin < 30) {
											line.startMin = last.startMin;
											line.exNum = line.endMin + 1441 - last.startMin;
											data.sleeps = data.getSleeps() + last.exNum;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		v = data.getSleeps();
		// Total minutes shown as two-digit hours and minutes, 461 giving 07 and 41.
		txt = String.format(Locale.US, "%02d", v/60);
		sleepHour.setText(txt);
		txt = String.format(Locale.US, "%02d", v%60);
		sleepMin.setText(txt);
	}

	private void refreshPage(boolean update) {
		DayInfoFragment page;
		int index;
		
		if (dayPager == null) {
			return;
		}
		index = dayPager.getCurrentItem();
		// pages is empty until initPages runs, so this check keeps an early call from failing.
		if (index < pages.size()) {
			page = pages.get(index);
			// update reloads the page's data first; either way its loading indicator is hidden.
			if (update) {
				page.loadData();
			}
			page.hideLoading();
		}
	}

	private void findViews() {
		runningLayout = (LinearLayout) rootView.findViewById(R.id.lin_running);
		runningLayout.setOnClickListener(this);
		sleepLayout = (LinearLayout) rootView.findViewById(R.id.lin_sleeping);
		sleepLayout.setOnClickListener(this);
		selectDayArrow = (ImageView) this.rootView.findViewById(R.id.selsect_day_arrow);
		selectDayArrow.setOnClickListener(this);
		currentDayView = (TextView) this.rootView.findViewById(R.id.current_day);
		currentDayView.setOnClickListener(this);
		runningGoal = (TextView) this.rootView.findViewById(R.id.plan_running);
		sleepHour = (TextView) this.rootView.findViewById(R.id.plan_sleeping_hour);
		sleepMin = (TextView) this.rootView.findViewById(R.id.plan_sleeping_min);
		runningUnit = (TextView) this.rootView.findViewById(R.id.plan_running_unit);
		sleepHourUnit = (TextView) this.rootView.findViewById(R.id.plan_sleeping_hour_unit);
		sleepMinUnit = (TextView) this.rootView.findViewById(R.id.plan_sleeping_min_uint);
		calories = (TextView) this.rootView.findViewById(R.id.day_calories);
		this.steps = (TextView) this.rootView.findViewById(R.id.day_step);
		this.deepSleep = (TextView) this.rootView.findViewById(R.id.deep_sleeping);
		this.dayPager = (ViewPager) this.rootView.findViewById(R.id.day_info_pager);
		this.nextDayLayout = (LinearLayout) this.rootView.findViewById(R.id.next_day_lnly);
		this.preDayLayout = (LinearLayout) this.rootView.findViewById(R.id.pre_day_lnly);
		this.nextDayLayout.setOnClickListener(this);
		this.preDayLayout.setOnClickListener(this);
		// typeface is set in onActivityCreated before findViews runs, so each of these texts gets
		// the asset font.
		currentDayView.setTypeface(typeface);
		sleepHour.setTypeface(typeface);
		sleepMin.setTypeface(typeface);
		runningUnit.setTypeface(typeface);
		sleepHourUnit.setTypeface(typeface);
		sleepMinUnit.setTypeface(typeface);
		runningGoal.setTypeface(typeface);
		calories.setTypeface(typeface);
		steps.setTypeface(typeface);
		deepSleep.setTypeface(typeface);
	}

	final void jumpToDate(int year, int month, int day) {
		int diff;
		ArrayList<String> dateList;
		Calendar cal; 
		int start;
		String date;
		String[] parts;
		int y;
		int m;
		int d;
		Date current ;
		Date selected;
		Date now;
		SimpleDateFormat format;
		int count;
		int i;
		DayInfoFragment page;
		
		// Detached so the moves below post no page-selected message; each branch that moves the
		// pager attaches it again.
		dayPager.setOnPageChangeListener(null);
		dateList = new ArrayList<String>();
		count = pages.size();
		// With no pages yet, message 1 is posted again, as onActivityCreated does, and the pager
		// is not moved.
		if (count == 0) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 10);
			return;
		}
		date = pages.get(count-1).getDate();
		parts = date.split("-");
		y = Integer.parseInt(parts[0]);
		m = Integer.parseInt(parts[1]) - 1;
		d = Integer.parseInt(parts[2]);
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		now = cal.getTime();
		cal.set(y, m, d);
		current = cal.getTime();
		cal.set(year, month, day);
		selected = cal.getTime();
		// Whole days from the selected date back to the last page's date; with 31 pages, a date 3
		// days before the last page selects index 27.
		diff = (int) Math.round((current.getTime() - selected.getTime()) / 86400000.0);
		// A diff of 0, the last page itself, or one beyond 15 falls through to redating the pages.
		if (diff > 0 && diff <= 15) {
			dayPager.setCurrentItem(count - diff - 1);
			dayPager.setOnPageChangeListener(this);
			updateArrows();
		} else {
			// the selected date is not near the loaded pages, so give the pages new dates
			diff = (int) Math.round((now.getTime() - selected.getTime()) / 86400000.0);
			format = new SimpleDateFormat("yyyy-MM-dd");
			// A future date leaves the pages and the position as they are.
			if (diff < 0) {
			
			} else if (diff <= 15) {
				cal = Calendar.getInstance();
				// Pages are redated to the 31 days ending today and the selected date, diff days
				// back, sits at index 30 - diff; diff 5 gives index 25. These loops take exactly
				// the 31 pages initPages builds.
				start = 30 - diff;
				cal.add(Calendar.DAY_OF_YEAR, -31);
				for (i = 0; i < 31; i++) {
					cal.add(Calendar.DAY_OF_YEAR, 1);
					dateList.add(format.format(cal.getTime()));
				}
				for (i=0; i < 31; i++) {
					date = dateList.get(i);
					page = pages.get(i);
					page.setDate(date);
				}
				dayPager.setCurrentItem(start);
				dayPager.setOnPageChangeListener(this);
				updateArrows();
			} else {
				cal = Calendar.getInstance();
				// Older dates: pages span 15 days before to 15 days after the selected date at
				// index 15; the first loop writes the 15 days before it, the second the date
				// itself and 15 more.
				start = 15;
				cal.set(year, month, day);
				cal.add(Calendar.DAY_OF_YEAR, -15);
				for (i = 0; i < 15; i++) {
					dateList.add(format.format(cal.getTime()));
					cal.add(Calendar.DAY_OF_YEAR, 1);
				}
				cal.set(year, month, day);
				for (i = 0; i < 16; i++) {
					dateList.add(format.format(cal.getTime()));
					cal.add(Calendar.DAY_OF_YEAR, 1);
				}
				for (i=0; i < 31; i++) {
					date = dateList.get(i);
					page = pages.get(i);
					page.setDate(date);
				}
				dayPager.setCurrentItem(start);
				dayPager.setOnPageChangeListener(this);
				updateArrows();
			}
		}
	}
	
	private void nextDay() {
		int index;
		
		index = this.dayPager.getCurrentItem();
		// Stops at the last page; a move fires onPageSelected, which posts message 2.
		if (index < pages.size() - 1) {
			this.dayPager.setCurrentItem(index+1);
		}
	}

	final void loadDay(int year, int month, int day) {
		String dateStr;
		DayData dayData;
		String data;
		JSONArray records;
		
		// month is 0-based as from Calendar, so one is added for the yyyy-MM-dd key.
		dateStr = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1,
				day);
		MyApp.dayTitle = String.format(Locale.US, getString(R.string.show_slect_data),
				(month + 1), day);
		// Must be set before showDayData, which reads it for the day title and the
		// neighbouring-day lookups; DatePickerFragment and the date receiver read it too.
		MyApp.today = dateStr;
		dayData = dataStore.getDayData(MyApp.today);
		data = dayData.data;
		records = null;
		// records stays null for an empty or unparseable data string, which counts as no records.
		if (!(data == null || data.length() <= 0)) {
			try {
				records = new JSONArray(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showDayData(dayData);
		// With no stored records, either the user is told to check the network and the page's
		// loading indicator is hidden, or a search for the day starts through syncer.
		if (records == null || records.length() == 0) {
			if (!HttpUtils.isNetworkAvailable(getActivity())) {
				AppUtils.showToast(getActivity(),
						R.string.pleaseCheckNetwork);
				refreshPage(false);
			} else {
				AppUtils.startDataSearch(syncer, MyApp.today);
			}
		}
	}

	private void previousDay() {
		int index;
		
		index = this.dayPager.getCurrentItem();
		// Stops at the first page; a move fires onPageSelected, which posts message 2.
		if (index > 0) {
			this.dayPager.setCurrentItem(index - 1);
		}
	}

	final void updateArrows() {
		int index;
		int count;
		
		index = dayPager.getCurrentItem();
		count = pages.size() - 1;
		// Index 0 hides the previous arrow and the last index the next arrow; with a single page
		// the first case wins.
		if (index == 0) {
			preDayLayout.setVisibility(View.INVISIBLE);
			nextDayLayout.setVisibility(View.VISIBLE);
		} else if (index == count) {
			nextDayLayout.setVisibility(View.INVISIBLE);
			preDayLayout.setVisibility(View.VISIBLE);
		} else {
			preDayLayout.setVisibility(View.VISIBLE);
			nextDayLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// dataStore, syncer and typeface must exist before findViews and any loadDay; message 1 is
		// posted 10 ms later, replacing any pending one.
		dataStore = new DayDataStore(getActivity());
		syncer = new ResultHandler(getActivity());
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cnfont.ttf");
		findViews();
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 10);
		
	}

	public void onClick(View view) {
		Intent intent;
		
		switch (view.getId()) {
		case R.id.lin_running:
			intent = new Intent(getActivity(), DaySportActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.lin_sleeping:
			intent = new Intent(getActivity(), DaySleepActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.pre_day_lnly:
			previousDay();
			break;
		// The day title and its arrow both open the picker, which on a valid date calls jumpToDate
		// and then loadDay.
		case R.id.current_day :
		case R.id.selsect_day_arrow:
			DialogFragment newFragment = new DatePickerFragment(this);
		    newFragment.show(getActivity().getFragmentManager(), "select one day");
		    break;
		case R.id.next_day_lnly:
			nextDay();
			break;
		}
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; a non-null view sets resumed, so the first onResume does not
		// post message 3.
		rootView = inflater.inflate(R.layout.fragment_personal,null);
		resumed = rootView != null;
		return rootView;
	}

	public void onDayDataChanged(String date) {
		// Acts only while resumed and only for the day on show, redrawing the summary and
		// reloading the current page.
		if (resumed && MyApp.today != null && MyApp.today.equals(date)) {
			showDayData(dataStore.getDayData(MyApp.today));
			refreshPage(true);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so none reaches the handler after destroy.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		String date;
		Message message;
		
		date = pages.get(index).getDate();
		message = new Message();
		message.what = 2;
		message.obj = date;
		// Replacing any pending message 2 means a burst of page changes delivers only the last
		// one, 250 ms after it, with its date as obj.
		handler.removeMessages(2);
		handler.sendMessageDelayed(message, 250);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		resumed = false;
		// Paired with the register in onResume; resumed set false makes the next onResume post
		// message 3.
		getActivity().unregisterReceiver(dateChangedReceiver);
	}

	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(dateChangedReceiver,
				dateChangedFilter);
		// Only a resume after a pause posts message 3; the first resume follows onCreateView,
		// which already set resumed.
		if(!resumed){
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 10);
		}
		resumed = true;
	}
	
}
