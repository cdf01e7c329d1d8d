/*
 * Shows one night's sleep summary: start and wake times, length, a percentage, a strip of
 * deep-sleep cells and a bar that slides in. Values come in through the constructor. onCreateView
 * binds the views and builds the strip, and onActivityCreated writes the texts. onResume posts
 * message 0, and SleepDayHandler then calls animateBar after 500 ms. onPause and onDestroy remove
 * that pending message, so the animation does not run once the fragment is paused.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class SleepDayFragment extends Fragment {
	private View rootView = null;
	private LinearLayout sleepDayLayout = null;
	private ImageView sleepDayImage = null;
	private TextView sleepDayPercent = null;
	private TextView sleepDayPercentUnit = null;
	private TextView sleepDayTimeTip = null;
	private TextView sleepDayTime = null;
	private TextView sleepDayLengthTip = null;
	private TextView sleepDayLength = null;
	private TextView sleepDeepTip = null;
	private TextView sleepLightTip = null;
	private TextView sleepTime = null;
	private TextView wakeupTime = null;
	private TextView sleepDayDeepTip = null;

	/**
	 * Minutes since midnight; a value of 0 leaves the matching text unset.
	 */
	private int startMin = 0;
	private int wakeMin = 0;
	private int totalMin = 0;
	private int percent = 0;
	private int screenWidth = 0;

	private LinearLayout showLayout = null;
	private LinearLayout showBackLayout = null;
	/**
	 * Keys are cell indexes and a value of 1 marks a deep cell; bindViews reads keys 0 to size
	 * minus 1, so the keys must cover exactly that range.
	 */
	private HashMap<Integer, Integer> deepSleepCells = new HashMap<Integer, Integer>();

	private Handler handler = new SleepDayHandler(this);

	public SleepDayFragment() {
	}

	/**
	 * start and end are minutes since midnight. screenWidth is the width the bar position is computed
	 * against.
	 */
	public SleepDayFragment(int start, int end, int sleeps, int percent, int screenWidth, HashMap<Integer, Integer> deepSleepCells) {
		this.startMin = start;
		this.wakeMin = end;
		this.percent = percent;
		this.totalMin = sleeps;
		this.screenWidth = screenWidth;
		this.deepSleepCells = deepSleepCells;

	}

	private void bindViews() {
		sleepDayLayout = (LinearLayout) rootView.findViewById(R.id.sleep_day_lnly);
		sleepDayImage = ((ImageView) rootView.findViewById(R.id.sleep_day_image));
		sleepDayPercent = ((TextView) rootView.findViewById(R.id.sleep_day_per_txt));
		sleepDayPercentUnit = ((TextView) rootView.findViewById(R.id.sleep_day_per_unit_txt));
		sleepDayTimeTip = ((TextView) rootView.findViewById(R.id.sleep_day_time_tip_txt));
		sleepDayTime = ((TextView) rootView.findViewById(R.id.sleep_day_time_txt));
		sleepDayLengthTip = ((TextView) rootView.findViewById(R.id.sleep_day_length_tip_txt));
		sleepDayLength = ((TextView) rootView.findViewById(R.id.sleep_day_length_txt));
		sleepDeepTip = ((TextView) rootView.findViewById(R.id.sleep_deep_tip_txt));
		sleepLightTip = ((TextView) rootView.findViewById(R.id.sleep_light_tip_txt));
		sleepTime = ((TextView) rootView.findViewById(R.id.sleep_time_txt));
		wakeupTime = ((TextView) rootView.findViewById(R.id.wakeup_time_txt));
		showLayout = ((LinearLayout) rootView.findViewById(R.id.sleep_day_show_lnly));
		showBackLayout = ((LinearLayout) rootView.findViewById(R.id.sleep_day_show_bak_lnly));
		sleepDayDeepTip = ((TextView) rootView.findViewById(R.id.sleep_day_deep_tip_txt));
		// Each entry adds one cell to the strip, so the row is split into as many equal slices as
		// the map has entries.
		if (deepSleepCells != null && deepSleepCells.size() > 0) {
			int cellCount = deepSleepCells.size();
			for (int i = 0; i < cellCount; i++) {
				TextView progressItem = new TextView(this.getActivity());
				// Width 0 with weight 1 gives every cell the same share of the row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				if (deepSleepCells.get(i) == 1) {
					progressItem.setBackgroundResource(R.color.sport_cal);
				} else {
					progressItem.setBackgroundResource(android.R.color.transparent);
				}

				showLayout.addView(progressItem, layoutParams);
				showLayout.setVisibility(View.VISIBLE);
				showBackLayout.setVisibility(View.VISIBLE);
			}
		} else {
			showLayout.setVisibility(View.GONE);
			showBackLayout.setVisibility(View.GONE);
		}

		sleepDayPercent.setTypeface(MyApp.cnTypeface);
		sleepDayPercentUnit.setTypeface(MyApp.cnTypeface);
		sleepDayTimeTip.setTypeface(MyApp.cnTypeface);
		sleepDayTime.setTypeface(MyApp.cnTypeface);
		sleepDayLengthTip.setTypeface(MyApp.cnTypeface);
		sleepDayLength.setTypeface(MyApp.cnTypeface);
		sleepDeepTip.setTypeface(MyApp.cnTypeface);
		sleepLightTip.setTypeface(MyApp.cnTypeface);
		sleepTime.setTypeface(MyApp.cnTypeface);
		wakeupTime.setTypeface(MyApp.cnTypeface);
		sleepDayDeepTip.setTypeface(MyApp.cnTypeface);
	}

	private void updateTexts() {
		String tstart = String.format(Locale.US, "%02d:%02d", startMin / 60, startMin % 60);
		String tend = String.format(Locale.US, "%02d:%02d", wakeMin / 60, wakeMin % 60);
		// Over 60 minutes the length is split into hours and minutes, e.g. 135 gives 2 and 15;
		// exactly 60 stays 60 minutes.
		String tlen = totalMin > 60
				? totalMin / 60 + getResources().getString(R.string.unit_hour) + totalMin % 60
						+ getResources().getString(R.string.unit_minute)
				: totalMin + getResources().getString(R.string.unit_minute);
		// A start of 0 is treated as unset, so the layout's default text remains.
		if (startMin != 0) {
			sleepDayTime.setText(tstart);
			sleepTime.setText(tstart);
		}
		if (wakeMin != 0) {
			wakeupTime.setText(tend);
		}
		sleepDayPercent.setText(percent + "");
		sleepDayLength.setText(tlen);
	}

	/**
	 * Clamps a local copy of the percent to 5 to 100, e.g. 2 becomes 5 and 130 becomes 100; the
	 * field keeps its value for the text.
	 */
	final void animateBar() {
		int percent = this.percent;
		if (percent <= 100) {
			if (percent < 5) {
				percent = 5;
			}
		} else {
			percent = 100;
		}
		int paddingLeftPix = sleepDayLayout.getPaddingLeft();
		int imageWidth = sleepDayImage.getDrawable().getIntrinsicWidth();
		// E.g. screenWidth 1000, padding 20, image 60, percent 50 gives 60 + 0.5 * 920 + 20 = 540. The
		// margin becomes 460, and the bar slides in from 540 px over one second.
		float barStart = imageWidth + (percent / 100.0F * (this.screenWidth - paddingLeftPix - imageWidth) + paddingLeftPix);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) sleepDayLayout.getLayoutParams();
		linearParams.leftMargin = (int) (this.screenWidth - barStart);
		sleepDayLayout.setLayoutParams(linearParams);
		// The layout's left margin is set to its final place, and the translation moves it from
		// barStart pixels to the right back to 0.
		TranslateAnimation translate = new TranslateAnimation(barStart, 0.0F, 0.0F, 0.0F);
		translate.setDuration(1000);
		Interpolator interpolator = new LinearInterpolator();
		translate.setInterpolator(interpolator);
		sleepDayLayout.setAnimation(translate);
		sleepDayLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTexts();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept through a configuration change, so the system does not rebuild it without values.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent.
		rootView = inflater.inflate(R.layout.day_sleep_layout, null);
		bindViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted on every resume, so coming back to the fragment plays the slide-in again.
		handler.sendEmptyMessageDelayed(0, 500);
	}

}
