/*
 * Static helpers the activity tests use to act and read as a user would. They start the main
 * screen and wait for today's page, read a TextView's text, tap a view and let the main looper
 * run, and move a NumberPicker while firing its listener. They also list the rows of today's
 * timeline page and draw a screen twice around a time step so animations advance. tap and frames
 * move the Robolectric main looper's clock, so tests built on them depend on that shared clock.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.Ui;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.DayInfoFragment;

import static org.robolectric.Shadows.shadowOf;

/** Reading the app's screens as a user sees them. */
final class Screens {
	private Screens() {
	}

	/** The main screen as the app opens it after sign-in, once the today page has drawn today. */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The screen is returned only once current_day ends with "(Today)", so callers never read
		// a page that is still loading.
		Ui.until(() -> text(main, R.id.current_day).endsWith("(Today)"));
		return main;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a view and lets the main looper run what it posted. */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// 300 ms of looper time runs whatever the click posted, including short delays; work
		// scheduled later stays pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The user scrolls a picker to a value. */
	static void scroll(NumberPicker picker, int value) {
		int old = picker.getValue();
		// The old value is taken before setValue, because setValue does not call the listener, and
		// the listener is then given the real pair; for example, moving from 5 to 8 reports (5,
		// 8).
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	static void scroll(Activity activity, int picker, int value) {
		scroll((NumberPicker) activity.findViewById(picker), value);
	}

	/** The timeline page of the day the today page shows. */
	static View page(MainActivity main) {
		// The today fragment sits in R.id.content and keeps one DayInfoFragment per day among its
		// child fragments; the page chosen is the one whose date equals MyApp.today, and an
		// AssertionError is thrown when there is none.
		Fragment today = main.getSupportFragmentManager().findFragmentById(R.id.content);
		for (Fragment f : today.getChildFragmentManager().getFragments()) {
			if (f instanceof DayInfoFragment && MyApp.today.equals(((DayInfoFragment) f).getDate())) {
				return f.getView();
			}
		}
		throw new AssertionError("no page for " + MyApp.today);
	}

	/** The rows of that page, "hh:mm text[ | text]", as its list draws them. */
	static List<String> timeline(MainActivity main) {
		ListView list = (ListView) page(main).findViewById(R.id.day_info_list);
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yields an empty list; each row is built fresh with no recycled
		// view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The second text is added only when its block is visible; for example, "07:30 Walk |
			// 1200 steps" without it would read "07:30 Walk".
			String second = row.findViewById(R.id.info_lnly_2).getVisibility() == View.VISIBLE
					? " | " + text(row, R.id.info_txt_2) : "";
			rows.add(text(row, R.id.start_time) + " " + text(row, R.id.info_txt_1) + second);
		}
		return rows;
	}

	/** Draws the screen, lets the given time pass and draws it again, as its frames would: animations and scrolls run. */
	static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		// A view that has not been laid out has a width or height of 0, and Bitmap.createBitmap
		// rejects zero sizes, hence the minimum of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Drawing before and after the clock moves gives animations a first frame and a later one;
		// the final idle runs what the second draw posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		root.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
