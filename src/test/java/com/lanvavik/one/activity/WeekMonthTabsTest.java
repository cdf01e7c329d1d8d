/*
 * Tests the sleep and history tabs by recomputing each page's expected summary and bars from DAYS
 * and today's date, so the checks hold on any day of the week or month. For the week page and then
 * the month page, it sums the days inPage admits, formats the summary, and checks the label and
 * value of each admitted day's bar at its index. page finds the pager child whose first TextView
 * starts with the prefix, and bars takes the first child of that page's second child. start signs
 * in, stores both fixture days and opens a fresh main screen before every test.
 */
package com.lanvavik.one.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Locale;

import unnamed.AppUtils;

import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sleep and history tabs: this week (Monday to today) and this month (the 1st to today) of the
 * two stored days, whichever of them fall in it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekMonthTabsTest {
	// per day: offset from today, sleep and deep minutes, steps, kcal, metres, as stored
	private static final int[][] DAYS = {{-2, 90, 29, 6200, 628, 6283}, {-1, 400, 203, 10500, 1043, 10435}};
	/**
	 * Monday comes first, so DayOfWeek values minus one index into it.
	 */
	private static final String[] WEEKDAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
	/**
	 * Read once when the class loads, so every expectation uses the same date.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/**
	 * Set freshly by start before each test.
	 */
	private MainActivity main;

	@Before
	public void start() {
		DayMinutes.signIn();
		TestServer.get();
		DayMinutes.storeBoth();
		main = Screens.startMain();
	}

	@Test
	public void sleepTabShowsTheWeeksAndMonthsNights() {
		tap(main, R.id.btn_sleeping);
		Screens.frames(main, 100);
		for (int month = 0; month < 2; month++) {
			// The number of days so far in the page, counting today: 1 on Monday up to 7 on
			// Sunday, or today's day of the month.
			int days = month == 0 ? TODAY.getDayOfWeek().getValue() : TODAY.getDayOfMonth();
			int total = 0;
			int deep = 0;
			for (int[] d : DAYS) {
				if (inPage(d[0], month)) {
					total += d[1];
					deep += d[2];
				}
			}
			// rint rounds half to even. If both days fall on a Wednesday's week page, 490 minutes
			// over 3 days gives 163, shown as 2 h 43 min, and 232 deep minutes give 47% by floor
			// division. The percentage is 0 when there is no sleep, which avoids dividing by zero.
			int average = (int) Math.rint(total * 1f / days);
			View page = page(month == 0 ? "This week: " : "This month: ");
			assertEquals(String.format(Locale.US, "%s: %d h %d min of sleep, %d h %d min a night, %d%% deep",
					month == 0 ? "This week" : "This month", total / 60, total % 60, average / 60, average % 60,
					total == 0 ? 0 : deep * 100 / total), summary(page));
			ViewGroup bars = bars(page);
			// The sleep week page always has 7 bars; the month page has one per day so far, but
			// never fewer than 7.
			assertEquals(month == 0 ? 7 : Math.max(7, days), bars.getChildCount());
			for (int[] d : DAYS) {
				if (inPage(d[0], month)) {
					View bar = bars.getChildAt(index(d[0], month));
					assertEquals(label(d[0], month), text(bar, R.id.value_tip_txt));
					// D is deep hours, and L is the rest of the sleep. For yesterday, 203/60 shows
					// as D3.4 and 197/60 as L3.3.
					assertEquals(String.format(Locale.US, "D%1.1f\nL%1.1f", d[2] / 60f, (d[1] - d[2]) / 60f),
							text(bar, R.id.value_show_txt));
				}
			}
		}
		tap(main, R.id.next_image);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.info_pager)).getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.next_image).getVisibility());
	}

	@Test
	public void historyTabShowsTheWeeksAndMonthsSteps() {
		tap(main, R.id.btn_history);
		Screens.frames(main, 100);
		for (int month = 0; month < 2; month++) {
			int days = month == 0 ? TODAY.getDayOfWeek().getValue() : TODAY.getDayOfMonth();
			int steps = 0;
			int kcal = 0;
			int metres = 0;
			for (int[] d : DAYS) {
				if (inPage(d[0], month)) {
					steps += d[3];
					kcal += d[4];
					metres += d[5];
				}
			}
			View page = page(month == 0 ? "This week: " : "This month: ");
			// Steps a day use Math.round on a float, and the distance is metres shown in km to one
			// decimal, so 16718 m shows as 16.7.
			assertEquals(String.format(Locale.US, "%s: %d steps, %d a day, %d kcal, %.1f km",
					month == 0 ? "This week" : "This month", steps, Math.round(steps * 1f / days), kcal,
					metres / 1000f), summary(page));
			ViewGroup bars = bars(page);
			// Unlike the sleep tab, history has exactly one bar per day so far, with no minimum of
			// 7.
			assertEquals(days, bars.getChildCount());
			for (int[] d : DAYS) {
				if (inPage(d[0], month)) {
					View bar = bars.getChildAt(index(d[0], month));
					assertEquals(label(d[0], month), text(bar, R.id.value_tip_txt));
					assertEquals(String.valueOf(d[3]), text(bar, R.id.value_show_txt));
				}
			}
		}
	}

	@Test
	public void aDayOfLastMonthStaysOffThisMonthsPage() {
		// Saves the second fixture on the last day of last month; this month's step total must
		// leave it out.
		AppUtils.saveDayRecords(DayMinutes.second(), TODAY.withDayOfMonth(1).minusDays(1).toString(), false);
		tap(main, R.id.btn_history);
		Screens.frames(main, 100);
		int steps = 0;
		for (int[] d : DAYS) {
			steps += inPage(d[0], 1) ? d[3] : 0;
		}
		assertTrue(summary(page("This month: ")).startsWith("This month: " + steps + " steps,"));
	}

	private static boolean inPage(int offset, int month) {
		LocalDate d = TODAY.plusDays(offset);
		// The week page admits days on or after this week's Monday; the month page admits days in
		// today's calendar month.
		return month == 0 ? !d.isBefore(TODAY.with(DayOfWeek.MONDAY)) : d.getMonth() == TODAY.getMonth();
	}

	private static int index(int offset, int month) {
		LocalDate d = TODAY.plusDays(offset);
		return month == 0 ? d.getDayOfWeek().getValue() - 1 : d.getDayOfMonth() - 1;
	}

	private static String label(int offset, int month) {
		int day = TODAY.plusDays(offset).getDayOfMonth();
		// Days 10 to 19 always take "th"; other days take their suffix from the last digit, so 21
		// gives "21st", 22 gives "22nd" and 30 gives "30th". Week bars use the weekday name
		// instead.
		String th = day / 10 == 1 ? "th" : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
		return month == 0 ? WEEKDAYS[index(offset, 0)] : day + th;
	}

	/** The tab's page whose summary begins so. */
	private View page(String prefix) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.info_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (summary(pager.getChildAt(i)).startsWith(prefix)) {
				return pager.getChildAt(i);
			}
		}
		// Thrown when no page's summary starts with the prefix, which fails the test with the
		// prefix named.
		throw new AssertionError("no page " + prefix);
	}

	private static String summary(View page) {
		return ((android.widget.TextView) ((ViewGroup) page).getChildAt(0)).getText().toString();
	}

	private static ViewGroup bars(View page) {
		// Each page holds its summary first, then a container whose first child holds one view per
		// bar.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) page).getChildAt(1)).getChildAt(0);
	}
}
