/*
 * Checks the day sport and day sleep screens opened from yesterday's page of the main screen,
 * using the fixed days that DayMinutes stores. Before each test the user is signed in, the server
 * is readied, both days are saved, and the main screen is stepped back one day. Each screen is
 * started from the intent the main screen recorded, so it receives the extras the app passes, and
 * is read after its animation frames have run.
 */
package com.lanvavik.one.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import unnamed.AppUtils;

import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The day sport and day sleep screens, opened from yesterday on the today page. */
@RunWith(RobolectricTestRunner.class)
public class DayDetailTest {
	private MainActivity main;

	@Before
	public void openYesterday() {
		DayMinutes.signIn();
		TestServer.get();
		DayMinutes.storeBoth();
		main = Screens.startMain();
		tap(main, R.id.pre_day_lnly);
	}

	@Test
	public void daySportShowsGoalShareTotalsAndHourlyCalories() {
		// The goal the percentage is measured against: 1043 of 2000 kcal is 52.15, shown as 52.
		MyApp.prefs.edit().putInt("calorie", 2000).commit();
		tap(main, R.id.lin_running);
		DaySportActivity sport = open(DaySportActivity.class).get();
		Screens.frames(sport, 1500);

		LocalDate d = LocalDate.now().minusDays(1);
		assertEquals(d.getMonthValue() + "/" + d.getDayOfMonth(), text(sport, R.id.sport_day_date_txt));
		assertEquals("52", text(sport, R.id.sport_day_per_txt));          // 1043 of 2000 kcal
		assertEquals("1043", text(sport, R.id.sport_day_kcal_txt));
		assertEquals("10500", text(sport, R.id.sport_day_step_txt));
		// 10435 m is shown as whole kilometres.
		assertEquals("10", text(sport, R.id.sport_day_mileage_txt));       // 10435 m
		assertEquals("Distance (km)", text(sport, R.id.sport_day_mileage_tip_txt));
		ViewGroup bars = (ViewGroup) sport.findViewById(R.id.sport_day_barchar_lnly);
		assertEquals(24, bars.getChildCount());
		for (int h = 0; h < 24; h++) {
			View bar = bars.getChildAt(h);
			assertEquals(h + "h", text(bar, R.id.value_tip_txt));
			// 45 walking minutes x 8.16 kcal at 7, 30 running minutes x 22.542 kcal at 17
			assertEquals(h == 7 ? "367.2" : h == 17 ? "676.3" : "0", text(bar, R.id.value_show_txt));
		}
		// a past day scrolls to its first active hour, fourth from the left
		HorizontalScrollView scroll = (HorizontalScrollView) sport.findViewById(R.id.sport_day_barchar_scroll);
		// Seven bars fill the view's width, so one bar is width / 7; putting hour 7 fourth from
		// the left scrolls four bars, e.g. 400 px for a 700 px view.
		assertEquals((7 - 3) * (scroll.getWidth() / 7), scroll.getScrollX());
	}

	@Test
	public void daySleepShowsTheNightThatEndedThatMorning() {
		tap(main, R.id.lin_sleeping);
		ActivityController<DaySleepActivity> screen = open(DaySleepActivity.class);
		DaySleepActivity sleep = screen.get();

		assertEquals(View.GONE, sleep.findViewById(R.id.next_image).getVisibility());   // one night, one page
		assertEquals("22:15", text(sleep, R.id.sleep_day_time_txt));    // asleep from 22:30, seen 15 minutes late
		assertEquals("06:24", text(sleep, R.id.wakeup_time_txt));
		// 490 minutes is 8 h 10 min, and 232 still minutes of them is 47.3 percent, shown as 47.
		assertEquals("8 h 10 min", text(sleep, R.id.sleep_day_length_txt));
		assertEquals("47", text(sleep, R.id.sleep_day_per_txt));         // 232 still minutes of 490
		// fifteen cells of the night: deep where four fifths are still, then the last light
		// ones raised until the strip holds the night's deep share
		assertEquals(".#......#######", cells(sleep));

		// recreate runs a configuration change; the onset and the length must survive it.
		sleep = screen.recreate().get(); // turned sideways
		assertEquals("22:15", text(sleep, R.id.sleep_day_time_txt));
		assertEquals("8 h 10 min", text(sleep, R.id.sleep_day_length_txt));
	}

	@Test
	public void daySleepJudgesTheLastCellWithTheLeftoverMinutes() {
		// a 44-minute nap three days ago: 30 still minutes, then 14 restless ones
		JSONArray nap = DayMinutes.empty();
		// Both ends of a span are filled, so these two spans give 30 and 14 minutes.
		DayMinutes.span(nap, 13 * 60, 13 * 60 + 29, 2, 0);
		DayMinutes.span(nap, 13 * 60 + 30, 13 * 60 + 43, 2, 8);
		AppUtils.saveDayRecords(nap, DayMinutes.day(-3), false);
		// Two more steps back from yesterday reach three days ago.
		tap(main, R.id.pre_day_lnly);
		tap(main, R.id.pre_day_lnly);
		tap(main, R.id.lin_sleeping);
		DaySleepActivity sleep = open(DaySleepActivity.class).get();
		// 44 = 15 x 2 + 14: the last cell holds its 2 still minutes and the 14 left over
		assertEquals("##############.", cells(sleep));
	}

	private static String cells(DaySleepActivity sleep) {
		ViewGroup map = (ViewGroup) sleep.findViewById(R.id.sleep_day_show_lnly);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < map.getChildCount(); i++) {
			// A cell with colour 0 is light; any other colour counts as deep.
			cells.append(((ColorDrawable) map.getChildAt(i).getBackground()).getColor() == 0 ? '.' : '#');
		}
		return cells.toString();
	}

	private <T extends android.app.Activity> ActivityController<T> open(Class<T> type) {
		// The screen must start from the intent the main screen actually sent, so its target class
		// is checked and its extras are kept.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		Screens.frames(activity.get(), 1000);
		return activity;
	}
}
