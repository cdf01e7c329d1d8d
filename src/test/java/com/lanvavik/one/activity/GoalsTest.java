/*
 * Drives the step goal screen and the sleep goal screen under Robolectric against the test server,
 * for a user of known height and weight, so the step, calorie and distance figures are
 * predictable. The step screen always leads on to the sleep screen. Server loads and saves happen
 * in the background, so each test waits with Ui.until before it asserts. Helpers type into fields,
 * scroll the four sleep pickers, read the pickers back as one string and compare the server's
 * stored account with the expected goal values.
 */
package com.lanvavik.one.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.lanvavik.one.BandTests;
import com.lanvavik.one.TestServer;
import com.lanvavik.one.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.lanvavik.one.activity.Screens.scroll;
import static com.lanvavik.one.activity.Screens.tap;
import static com.lanvavik.one.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6 and J7: the step goal and the sleep goal, from the settings tab and on the register route.
 * The user is 1.70 m and 80 kg: a stride of 0.68 m and 100 kcal a kilometre.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {
	/**
	 * The account id from signing in, used to read back the goals the server saved for this user.
	 */
	private String email;

	/**
	 * Runs before each test, so every test starts from a fresh signed-in user of 1.70 m.
	 */
	@Before
	public void signedIn() {
		BandTests.start();
		email = BandTests.signIn("gil", "1.70");
		// The weight goes into both the stored preferences and the in-memory profile, so the two
		// never disagree while the goal screens work out calories.
		MyApp.prefs.edit().putString("bodyWeight", "80").commit();
		MyApp.myInfo.bodyWeight = "80";
	}

	/**
	 * Focus is taken before the text is set, as a user's typing would do. The test later expects
	 * the calorie and distance fields to follow a typed step count.
	 */
	private static void type(MyGoalOneActivity goal, int field, String value) {
		EditText edit = goal.findViewById(field);
		edit.requestFocus();
		edit.setText(value);
	}

	/**
	 * Sets the bedtime hour and minute, then the sleep length hour and minute, on the four pickers
	 * in that order.
	 */
	private static void sleep(MyGoalTwoActivity goal, int start, int startMinute, int length, int lengthMinute) {
		scroll(goal, R.id.sleep_timer_hour_select_picker, start);
		scroll(goal, R.id.sleep_timer_min_select_picker, startMinute);
		scroll(goal, R.id.sleep_length_hour_select_picker, length);
		scroll(goal, R.id.sleep_length_min_select_picker, lengthMinute);
	}

	/**
	 * Reads the same four pickers back as "bedtime length", zero-padded. For example 23, 0, 7 and
	 * 30 give "23:00 07:30".
	 */
	private static String sleepShown(MyGoalTwoActivity goal) {
		int[] ids = {R.id.sleep_timer_hour_select_picker, R.id.sleep_timer_min_select_picker,
				R.id.sleep_length_hour_select_picker, R.id.sleep_length_min_select_picker};
		int[] v = new int[4];
		for (int i = 0; i < 4; i++) {
			v[i] = ((NumberPicker) goal.findViewById(ids[i])).getValue();
		}
		return String.format("%02d:%02d %02d:%02d", v[0], v[1], v[2], v[3]);
	}

	/**
	 * Compares the step goal and the sleep goal that the server holds for the signed-in account,
	 * field by field, with the expected strings.
	 */
	private void saved(String steps, String calories, String km, String bedtime, String length) {
		Map<String, String> a = TestServer.get().account(email);
		assertEquals(steps, a.get("stepsNumber"));
		assertEquals(calories, a.get("calories"));
		assertEquals(km, a.get("kilometerNumber"));
		assertEquals(bedtime, a.get("startTime"));
		assertEquals(length, a.get("timeInterval"));
	}

	@Test
	public void goalsAreLoadedSetTwiceAndShownAgain() {
		// an earlier phone stored both goals on the server; this one holds none
		TestServer.post("targetSports", "accountNumber", email, "stepsNumber", "6000", "kilometerNumber", "4", "calories", "408");
		// The sleep goal is stored as a bedtime and a length, not as an end time.
		TestServer.post("targetSleeping", "accountNumber", email, "startTime", "23:00", "timeInterval", "07:30");
		MainActivity main = Screens.startMain();
		tap(main, R.id.btn_setting);

		tap(main, R.id.my_goal);
		MyGoalOneActivity steps = Ui.follow(main, MyGoalOneActivity.class);
		// Waits until the step goal from the server has reached the preferences, so the screen is
		// showing loaded values rather than defaults.
		Ui.until(() -> MyApp.prefs.getInt("walk", 0) != 0);
		tap(steps, R.id.custom_lnly);
		assertEquals("6000 408 4", text(steps, R.id.custom_step_edit) + " " + text(steps, R.id.custom_heat_edit)
				+ " " + text(steps, R.id.custom_mileage_edit));
		// Level three is 8000 steps: 8000 × 0.68 m = 5440 m, so 544 kcal and 5 km, with the
		// fraction dropped.
		tap(steps, R.id.level_three_lnly);
		assertEquals("8000 544 5", text(steps, R.id.level_three_step_txt) + " " + text(steps, R.id.level_three_heat_txt)
				+ " " + text(steps, R.id.level_three_mileage_txt));
		tap(steps, R.id.sport_goal_next_txt);
		MyGoalTwoActivity sleep = Ui.follow(steps, MyGoalTwoActivity.class);
		// Waits the same way for the sleep goal to load before reading the pickers.
		Ui.until(() -> "07:30".equals(MyApp.prefs.getString("timeInterval", "")));
		assertEquals("23:00 07:30", sleepShown(sleep));
		// A sleep length of zero is refused with the setgoal toast, and the screen stays open for
		// another try.
		sleep(sleep, 22, 30, 0, 0);
		tap(sleep, R.id.sleep_goal_next_txt);
		assertEquals(sleep.getString(R.string.setgoal), ShadowToast.getTextOfLatestToast());
		sleep(sleep, 22, 30, 8, 15);
		tap(sleep, R.id.sleep_goal_next_txt);
		Ui.until(sleep::isFinishing);
		saved("8000", "544", "5", "22:30", "08:15");
		// The chosen level is stored as a number: level three saves 3.
		assertEquals(3, MyApp.prefs.getInt("type_goal", 0));

		tap(main, R.id.my_goal);
		MyGoalOneActivity again = Ui.follow(main, MyGoalOneActivity.class);
		assertEquals("8000", text(again, R.id.level_three_step_txt));
		tap(again, R.id.custom_lnly);
		// A custom goal of zero steps is refused in the same way as a zero sleep length.
		type(again, R.id.custom_step_edit, "0");
		tap(again, R.id.sport_goal_next_txt);
		assertEquals(again.getString(R.string.setgoal), ShadowToast.getTextOfLatestToast());
		type(again, R.id.custom_step_edit, "12000");
		// 12000 × 0.68 m = 8160 m, which gives 816 kcal and 8 km, recomputed as the steps are
		// typed.
		assertEquals("816", text(again, R.id.custom_heat_edit));
		assertEquals("8", text(again, R.id.custom_mileage_edit));
		tap(again, R.id.sport_goal_next_txt);
		MyGoalTwoActivity sleepAgain = Ui.follow(again, MyGoalTwoActivity.class);
		assertEquals("22:30 08:15", sleepShown(sleepAgain));
		sleep(sleepAgain, 21, 45, 9, 0);
		tap(sleepAgain, R.id.sleep_goal_next_txt);
		Ui.until(sleepAgain::isFinishing);
		saved("12000", "816", "8", "21:45", "09:00");

		tap(main, R.id.my_goal);
		MyGoalOneActivity last = Ui.follow(main, MyGoalOneActivity.class);
		assertEquals("12000", text(last, R.id.custom_step_edit));
		// The screen reopens on the saved custom goal, and pressing next with nothing changed goes
		// straight on.
		tap(last, R.id.sport_goal_next_txt);       // unchanged: straight on
		assertEquals("21:45 09:00", sleepShown(Ui.follow(last, MyGoalTwoActivity.class)));
	}

	@Test
	public void registerRouteGoesOnToTheSleepGoalThenToTheBand() {
		// Built directly with the register flag, without going through the settings tab.
		MyGoalOneActivity steps = Robolectric.buildActivity(MyGoalOneActivity.class,
				new Intent().putExtra("isRegister", true)).setup().get();     // as the profile screen opens it
		// With no goal on the server, level one is offered: 3000 steps, which is 2040 m, so 204
		// kcal and 2 km.
		assertEquals("3000", text(steps, R.id.level_one_step_txt));
		tap(steps, R.id.sport_goal_next_txt);
		MyGoalTwoActivity sleep = Ui.follow(steps, MyGoalTwoActivity.class);
		assertTrue(sleep.getIntent().getBooleanExtra("isRegister", false));
		assertEquals("00:00 00:00", sleepShown(sleep));                    // none on the server either
		sleep(sleep, 23, 0, 8, 0);
		tap(sleep, R.id.sleep_goal_next_txt);
		// On the register route, with no band bound, the next screen is the band search.
		Ui.next(sleep, SearchDeviceActivity.class);                       // no band bound yet
		saved("3000", "204", "2", "23:00", "08:00");

		// signed in again on a phone whose account has a band bound
		MyApp.myInfo.productNumber = BandTests.newBandId();
		MyApp.myInfo.macAddress = "C4:BE:84:00:07:03";
		MyGoalTwoActivity bound = Robolectric.buildActivity(MyGoalTwoActivity.class,
				new Intent().putExtra("isRegister", true)).setup().get();
		tap(bound, R.id.sleep_goal_next_txt);
		assertTrue(Ui.next(bound, MainActivity.class).getBooleanExtra("isConn", false));
	}

	@Test
	public void aRefusedStepGoalIsToldAndTheScreenStaysUsable() {
		// An account id the server does not know makes the step goal save fail.
		MyApp.myInfo.accountNumber = "gone@example.com";   // the server no longer holds this account
		MyGoalOneActivity steps = Robolectric.buildActivity(MyGoalOneActivity.class,
				new Intent().putExtra("isRegister", true)).setup().get();
		tap(steps, R.id.sport_goal_next_txt);
		Ui.until(() -> steps.getString(R.string.setgoal_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be gone, the screen still open, and no step goal stored
		// locally.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(steps.isFinishing());
		assertEquals(0, MyApp.prefs.getInt("walk", 0));
	}
}
