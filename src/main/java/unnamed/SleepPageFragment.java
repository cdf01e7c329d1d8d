/*
 * Builds one page of the sleep statistics. The constructor stores the figures, and onCreateView
 * turns them into a formatted summary string. The static buildPage lays that text over a
 * horizontally scrolling BarCharView. The chart's data is handed over in a posted Runnable, so it
 * runs after the first layout pass, when the scroll view has a width to size the bars against.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.view.BarCharView;

import java.util.ArrayList;

/**
 * One page of the sleep tab: the week (type 0) or the month (type 1), with its total, nightly
 * average and deep share above a bar per day (deep on top, light below).
 */
@SuppressLint("ValidFragment")
public class SleepPageFragment extends Fragment {
	/**
	 * 0 selects the week wording in the summary; any other value gives the month wording.
	 */
	private int type;
	/**
	 * total and average are minutes and are split into hours and minutes for display; percent goes
	 * into the summary as given.
	 */
	private int total;
	private int average;
	private int percent;
	private ArrayList barItems;

	public SleepPageFragment(int type, int total, int average, int percent, ArrayList barItems) {
		this.type = type;
		this.total = total;
		this.average = average;
		this.percent = percent;
		this.barItems = barItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each minute count is split into whole hours and the rest: a total of 490 shows as 8 and
		// 10.
		String summary = getString(R.string.sleep_summary, getString(type == 0 ? R.string.week_str
				: R.string.month_str), total / 60, total % 60, average / 60, average % 60, percent);
		return buildPage(getActivity(), summary, barItems, R.color.sleep_frone);
	}

	/**
	 * A summary line over a scrolling bar chart, seven bars to the width. The bars are set once
	 * the page is laid out, since BarCharView sizes them from its own height.
	 */
	static View buildPage(Context context, String summary, final ArrayList barItems, final int colorId) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView summaryText = new TextView(context);
		summaryText.setTypeface(MyApp.cnTypeface);
		summaryText.setPadding(16, 16, 16, 16);
		summaryText.setText(summary);
		page.addView(summaryText);
		final HorizontalScrollView scroll = new HorizontalScrollView(context);
		final BarCharView chart = new BarCharView(context);
		scroll.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A height of 0 with weight 1 makes the scroll view take all the height the summary line
		// leaves.
		page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Before the first layout the scroll view's width is still 0, so setData must wait for
		// this posted run to get a real width.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				chart.setData(barItems, scroll.getWidth(), R.drawable.postbg_select,
						R.drawable.postbg_normal, scroll.getResources().getColorStateList(colorId));
			}
		});
		return page;
	}
}
