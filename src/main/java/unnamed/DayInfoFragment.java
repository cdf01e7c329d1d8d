/*
 * Shows one day's activity and sleep lines in a list, reading the day's record from a
 * DayDataStore. onActivityCreated posts message 0, and DayInfoHandler then calls loadData about 20
 * ms later. loadData parses the day only when its raw data holds a non-empty JSON array, and
 * parseDayData joins sleep lines that cross midnight with the neighbouring day before handing the
 * list to a ScheduleAdapter. setDate clears the list and reloads, and compareTo orders fragments
 * by their date string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.ActivityLine;
import com.lanvavik.one.bean.DayData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DayInfoFragment extends Fragment implements Comparable<Object> {

	/**
	 * Date key passed to the stores and to AppUtils.addDays; compareDate compares it as plain
	 * text.
	 */
	private String date = null;
	private View rootView = null;
	private ListView listView = null;
	private DayDataStore dayStore = null;
	public ScheduleAdapter adapter = null;
	Typeface typeface = null;
	private LinearLayout loadingLayout = null;
	private ProgressBar progressBar = null;
	private TextView tipText = null;
	private Handler handler = new DayInfoHandler(this);

	public DayInfoFragment() {
		date = null;
	}

	public DayInfoFragment(String date) {
		this.date = date;
	}

	/**
	 * Parses the time-slot JSON into lines and adjusts sleep lines (type 2) at the day edges. It
	 * changes dd.sleeps in place, and the resulting list becomes the adapter's data; an empty or
	 * missing slot hides the loading spinner.
	 */
	private void parseDayData(DayData dd) {
		if (!TextUtils.isEmpty(dd.getTimeSlot())) {
			ArrayList<ActivityLine> schedule = AppUtils.parseActivityLines(dd.getTimeSlot());
			if (schedule.size() > 0) {
				for (int i = 0; i < schedule.size(); i++) {
					ActivityLine line = schedule.get(i);
					if (line.type == 2) {
						// sleep ending shortly before midnight may continue into the next day
						if (line.endMin > 24 * 60 - 30) {
							// The next day is read through MyApp.dayDataStore, not through this
							// fragment's own dayStore.
							DayData nextDay = MyApp.dayDataStore.getDayData(AppUtils.addDays(date, 1));
							if (nextDay != null) {
								try {
									JSONArray nextLines = new JSONArray(nextDay.timeSlot);
									for (int j = 0; j < nextLines.length(); j++) {
										JSONObject nextLine = nextLines.getJSONObject(j);
										if (nextLine.getInt("type") == 2) {
											// A gap under 30 minutes to the next day's sleep means
											// this sleep continues there, so the line is dropped
											// and its minutes leave today's total. E.g. end 1430
											// and next start 10 give 1440 + 10 - 1430 = 20, so the
											// line is removed.
											if (24 * 60 + nextLine.getInt("startMin") - line.endMin < 30) {
												schedule.remove(line);
												dd.sleeps = dd.getSleeps() - line.exNum;
											}
											// Only the next day's first sleep line is compared,
											// whatever the outcome.
											break;
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Skipped when the line was just removed as part of the next day.
						if (schedule.contains(line)) {
							// sleep starting shortly after midnight is merged with the previous day's last sleep
							if (line.startMin < 30) {
								DayData previousDay = dayStore.getDayData(AppUtils.addDays(dd.date, -1));
								if (!TextUtils.isEmpty(previousDay.getTimeSlot())) {
									ArrayList<ActivityLine> previousSchedule = AppUtils.parseActivityLines(previousDay.getTimeSlot());
									if (previousSchedule.size() > 0) {
										// Only the previous day's last line counts, and only when
										// it is a sleep line.
										ActivityLine previousLine = previousSchedule.get(previousSchedule.size() - 1);
										if (previousLine.type == 2) {
											// E.g. a previous sleep of 1300 to 1430 and this one
											// starting at 15 give 1440 + 15 - 1430 = 25, which is
											// under 30, so the two are joined.
											if ((24 * 60 + line.startMin - previousLine.endMin < 30)) {
												line.startMin = previousLine.startMin;
												// exNum becomes the whole span across midnight; with
												// an end of 420 and a previous start of 1300 it is
												// 420 + 1440 + 1 - 1300 = 561 minutes.
												line.exNum = line.endMin + 24 * 60 + 1 - previousLine.startMin;
												dd.sleeps = dd.getSleeps() + previousLine.exNum;
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// An empty list after merging would leave the spinner running, so it is hidden and the
			// empty view shows the no-data tip.
			if (schedule.size() == 0) {
				hideLoading();
			}
			adapter = new ScheduleAdapter(this, getActivity(), schedule);
			listView.setAdapter(adapter);
		} else {
			hideLoading();
			adapter = new ScheduleAdapter(this, getActivity(), null);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Text comparison, so the order is chronological only if the date strings sort that way as
	 * text.
	 */
	public int compareDate(DayInfoFragment o) {
		return this.date.compareTo(o.getDate());
	}

	public String getDate() {
		return date;
	}

	/**
	 * Clears the rows first so the old day's lines do not stay visible, then shows the loading tip
	 * and reloads at once.
	 */
	public void setDate(String date) {
		this.date = date;
		if (listView != null) {
			adapter = new ScheduleAdapter(this, getActivity(), null);
			listView.setAdapter(adapter);
		}
		showLoading();
		loadData();
	}

	/**
	 * Does nothing until the view exists and a date is set. A parse failure is caught and printed,
	 * which leaves timeSlot null, skips parseDayData and keeps the loading tip.
	 */
	public void loadData() {
		if (rootView != null && date != null) {
			DayData dd = dayStore.getDayData(date);
			String data = dd.data;
			JSONArray timeSlot = null;
			if (data != null && data.length() > 0) {
				try {
					timeSlot = new JSONArray(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (timeSlot != null && timeSlot.length() > 0) {
				parseDayData(dd);
			}
		}
	}

	public void showLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (tipText != null) {
			// showLoading and hideLoading switch the tip between the loading text and the no-data
			// text.
			tipText.setText(getActivity().getResources().getString(R.string.cur_day_data));
		}
	}

	@Override
	public int compareTo(Object another) {
		DayInfoFragment other = (DayInfoFragment) another;
		return this.compareDate(other);
	}

	public void hideLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (tipText != null) {
			tipText.setText(getActivity().getResources().getString(R.string.cur_day_no_data));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLoading();
		// Removing the pending message first means repeated calls still give a single load.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 20);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dayStore = new DayDataStore(getActivity());
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cnfont.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.day_info_layout, null);
		listView = (ListView) rootView.findViewById(R.id.day_info_list);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_view);
		progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
		tipText = (TextView) rootView.findViewById(R.id.tip_text);
		tipText.setTypeface(typeface);
		// Whenever the adapter has no rows, the list shows the loading layout instead.
		listView.setEmptyView(loadingLayout);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending load so loadData does not run after the fragment is destroyed.
		handler.removeMessages(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
