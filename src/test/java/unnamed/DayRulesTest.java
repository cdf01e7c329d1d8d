/*
 * Robolectric tests of AppUtils' day rules, each run after DayMinutes.signIn. Minute records are
 * JSON objects {m, f, e} built by record; the tests' comments read f 2 as lying down and f 1 as
 * stepping, with e the turns or steps. saveDayRecords turns a day of them into a DayData, read
 * back from MyApp.dayDataStore, whose totals and timeSlot segments are checked.
 * countUnuploadedMinutes is checked against minutes since a midnight taken on both sides of the
 * call, and the date helpers are checked over small tables.
 */
package unnamed;

import com.lanvavik.one.DayMinutes;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.bean.DayData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the day screens: a day's segments and totals and the minutes a sync still owes. */
@RunWith(RobolectricTestRunner.class)
public class DayRulesTest {

	@Before
	public void signIn() {
		DayMinutes.signIn();
	}

	@Test
	public void uploadSleepRecordsCutsTheDayIntoSegmentsAndSumsIt() throws Exception {
		AppUtils.saveDayRecords(DayMinutes.second(), "2026-03-10", false);

		DayData day = MyApp.dayDataStore.getDayData("2026-03-10");
		// 5400 walking steps plus 5100 running steps.
		assertEquals(5400 + 5100, day.getSteps());
		// 45 min x 120 steps x 0.68 m = 3672 m walking, 30 min x 170 steps x 1.326 m = 6762.6 m running
		assertEquals(10435, day.getMetres());
		assertEquals(1043, day.getCalories());      // 10434.6 m x 0.1 kcal
		assertEquals(400, day.getSleeps());         // 00:00-06:39
		assertEquals(7 * 29, day.getDsSleep());     // seven still half hours, each after its turn
		JSONArray slots = new JSONArray(day.getTimeSlot());
		assertEquals(3, slots.length());
		// Fields in order: start, end, type, exType, exNum, exCal; the sleep covers minutes 0 to
		// 399, the 400 of getSleeps.
		assertSegment(slots.getJSONObject(0), 0, 399, 2, 0, 400, 0);
		// The 45-minute walk at 120 steps a minute gives 5400, and exCal 367200 is its 3672 m
		// times 100.
		assertSegment(slots.getJSONObject(1), 420, 464, 1, 2, 5400, 367200);
		assertSegment(slots.getJSONObject(2), 1050, 1079, 1, 4, 0, 0);
		// The run puts its numbers in exRunNum and exRunCal, leaving exNum and exCal 0; 676260 is
		// 6762.6 m times 100.
		assertEquals(5100, slots.getJSONObject(2).getInt("exRunNum"));
		assertEquals(676260, slots.getJSONObject(2).getInt("exRunCal"));
	}

	@Test
	public void shortOrStillSleepAndSlowStepsMakeNoSegmentButCount() throws Exception {
		JSONArray minutes = new JSONArray();
		for (int m = 60; m < 75; m++) {          // a 15-minute doze with a turn: too short
			minutes.put(record(m, 2, m == 60 ? 10 : 0));
		}
		for (int m = 120; m < 180; m++) {        // an hour lying still: no turn, no sleep
			minutes.put(record(m, 2, 0));
		}
		for (int m = 600; m < 620; m++) {        // pottering at 30 steps a minute
			minutes.put(record(m, 1, 30));
		}
		for (int m = 700; m < 710; m++) {        // a walk, four idle minutes, another walk
			minutes.put(record(m, 1, 100));
		}
		for (int m = 714; m < 724; m++) {
			minutes.put(record(m, 1, 100));
		}
		AppUtils.saveDayRecords(minutes, "2026-03-11", false);

		DayData day = MyApp.dayDataStore.getDayData("2026-03-11");
		assertEquals(0, day.getSleeps());
		// Every step counts, 600 pottering plus 2000 walking, though only the walks make segments.
		assertEquals(20 * 30 + 20 * 100, day.getSteps());
		JSONArray slots = new JSONArray(day.getTimeSlot());
		// The four idle minutes 710 to 713 split the walk into two segments.
		assertEquals(2, slots.length());
		assertSegment(slots.getJSONObject(0), 700, 709, 1, 2, 1000, 68000);   // 10 x 68 m x 0.1 kcal
		assertSegment(slots.getJSONObject(1), 714, 723, 1, 2, 1000, 68000);
	}

	@Test
	public void countUnuploadedMinutesCountsFromTheDayUpToFourteenDaysBack() {
		JSONArray morning = new JSONArray();
		for (int m = 0; m < 600; m++) {
			morning.put(record(m, 0, 0));
		}
		// At 10:30, 630 minutes since midnight less 600 held leaves 30 owed.
		assertOwed(0, 600, morning.toString(), DayMinutes.day(0));
		// A full day held yesterday owes only today so far: at 09:00, 1980 - 1440 = 540.
		assertOwed(-1, 1440, DayMinutes.second().toString(), DayMinutes.day(-1));
		// a day 20 days back: the sync starts again 13 days ago
		assertOwed(-13, 0, DayMinutes.first().toString(), DayMinutes.day(-20));
	}

	@Test
	public void ordinalDaysOfTheMonth() {
		// Covers the 11th to 13th exception to the st, nd and rd endings and their return at 21 to
		// 23 and 31.
		String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"};
		int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31};
		for (int i = 0; i < days.length; i++) {
			assertEquals(expected[i], AppUtils.getOrdinalDate(RuntimeEnvironment.getApplication(), days[i]));
		}
	}

	@Test
	public void aDateIsAfterAnotherByYearThenMonthThenDay() {
		// The year decides first: 2026-01-05 is after 2025-12-31 though its month and day are
		// smaller.
		assertTrue(AppUtils.isDateAfter("2026-01-05", "2025-12-31"));
		assertTrue(AppUtils.isDateAfter("2026-03-01", "2026-02-28"));
		assertFalse(AppUtils.isDateAfter("2025-12-31", "2026-01-05"));
	}

	/**
	 * The minutes from the midnight `offset` days from today up to now, less those held, taken
	 * before and after the call (the app's midnight keeps the clock's seconds: one less may come).
	 */
	private static void assertOwed(int offset, int held, String json, String date) {
		long before = sinceMidnight(offset) - held - 1;
		int owed = AppUtils.countUnuploadedMinutes(date, json);
		long after = sinceMidnight(offset) - held;
		assertTrue(owed + " not in " + before + ".." + after, before <= owed && owed <= after);
	}

	private static long sinceMidnight(int offset) {
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, offset);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		// Going to the day offset away and keeping the current seconds makes the result whole
		// minutes.
		return (System.currentTimeMillis() - midnight.getTimeInMillis()) / 60000;
	}

	private static void assertSegment(JSONObject slot, int start, int end, int type, int exType, int exNum, int exCal) throws Exception {
		assertEquals(start, slot.getInt("startMin"));
		assertEquals(end, slot.getInt("endMin"));
		assertEquals(type, slot.getInt("type"));
		assertEquals(exType, slot.getInt("exType"));
		assertEquals(exNum, slot.getInt("exNum"));
		assertEquals(exCal, slot.getInt("exCal"));
	}

	private static JSONObject record(int m, int f, int e) {
		try {
			return new JSONObject().put("m", m).put("f", f).put("e", e);
		} catch (Exception x) {
			// put declares JSONException; turning it into an AssertionError spares the loops above
			// a throws clause.
			throw new AssertionError(x);
		}
	}
}
