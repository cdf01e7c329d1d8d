/*
 * Wraps one SQLiteOpenHelper held in static fields, built by the constructor for the application
 * context. Every read or write takes LOCK and works on the day or alarm table through the writable
 * database. Day rows are keyed by date and replaced whole on save; a missing day comes back empty
 * from getDayData and as null from the other lookups. Alarms come back in insertion order, so
 * replacing the list means clearAlarms followed by one addAlarm per alarm.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvavik.one.bean.Alarm;
import com.lanvavik.one.bean.DayData;

import java.util.ArrayList;

/**
 * The local database: one row per day ("yyyy-MM-dd") with the band's minute JSON, its totals and
 * segments, and the band alarms. Every instance shares one helper, and every access is
 * synchronized, since rows are written from worker threads too.
 */
public class DayDataStore {

	private static final String DB_NAME = "wristband.db";
	private static final int DB_VERSION = 1;
	private static final String DAY = "day";
	private static final String ALARM = "alarm";
	/**
	 * readDay reads columns by index in this order, so any change must be made in both places.
	 */
	private static final String[] DAY_COLUMNS = {"date", "data", "ms", "sleeps", "calories",
			"steps", "time_slot", "ds_sleep"};
	/**
	 * There is one lock for all instances, because they all share the static helper.
	 */
	private static final Object LOCK = new Object();

	private static Helper helper;
	/**
	 * The context the helper was built for; it is compared by identity to decide when a new helper
	 * is needed.
	 */
	private static Context helperContext;

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// date is the primary key, which is what lets saveDayData replace an existing day with
			// CONFLICT_REPLACE.
			db.execSQL("CREATE TABLE " + DAY + " (date TEXT PRIMARY KEY, data TEXT, ms INTEGER,"
					+ " sleeps INTEGER, calories INTEGER, steps INTEGER, time_slot TEXT,"
					+ " ds_sleep INTEGER, sleep_start REAL)");
			// AUTOINCREMENT ids grow with each insert, and getAlarms orders by them to return
			// alarms in insertion order.
			db.execSQL("CREATE TABLE " + ALARM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " hour INTEGER, minute INTEGER, enable_one INTEGER, enable_two INTEGER,"
					+ " enable_three INTEGER, enable_four INTEGER, enable_five INTEGER,"
					+ " enable_six INTEGER, enable_seven INTEGER, all_type INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DayDataStore(Context context) {
		// The helper keeps the application context rather than the caller's, so it can outlive any
		// activity.
		Context app = context.getApplicationContext();
		synchronized (LOCK) {
			// A new application (as between test runs) gets its own helper.
			if (helper == null || helperContext != app) {
				helper = new Helper(app);
				helperContext = app;
			}
		}
	}

	private static SQLiteDatabase db() {
		// getWritableDatabase opens or creates the file on first use and returns the same open
		// database afterwards; callers hold LOCK while using it.
		return helper.getWritableDatabase();
	}

	/** Inserts the day or replaces the stored one. */
	public void saveDayData(String date, String data, int ms, int sleeps, int calories, int steps,
			String timeSlot, int dsSleep, double sleepStartHour) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("data", data);
		values.put("ms", ms);
		values.put("sleeps", sleeps);
		values.put("calories", calories);
		values.put("steps", steps);
		values.put("time_slot", timeSlot);
		values.put("ds_sleep", dsSleep);
		values.put("sleep_start", sleepStartHour);
		synchronized (LOCK) {
			// CONFLICT_REPLACE deletes the row with the same date and inserts this one, so every
			// column is overwritten, not merged.
			db().insertWithOnConflict(DAY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** The stored day, or an empty day ("[]" minutes and segments) when none is stored. */
	public DayData getDayData(String date) {
		DayData day = queryDay("date = ?", new String[]{date}, null);
		if (day == null) {
			// Both JSON columns get "[]", so callers can parse an empty day the same way as a
			// stored one.
			day = new DayData(date, "[]", 0, 0, 0, 0, "[]", 0);
		}
		return day;
	}

	/** The day with the latest date, or null when none is stored. */
	public DayData getLatestDay() {
		// Sorting by date descending works because "yyyy-MM-dd" text sorts in calendar order.
		return queryDay(null, null, "date DESC");
	}

	/** The latest stored date, or null when none is stored. */
	public String getLastUploadDate() {
		// max over the date text gives the latest day; on an empty table the single aggregate row
		// holds null, which is returned.
		return queryString("SELECT max(date) FROM " + DAY, null);
	}

	/** The earliest stored date, or null when none is stored. */
	public String getEarliestDate() {
		return queryString("SELECT min(date) FROM " + DAY, null);
	}

	/** The minute JSON of the day, or null when the day is not stored. */
	public String getDayJson(String date) {
		return queryString("SELECT data FROM " + DAY + " WHERE date = ?", new String[]{date});
	}

	/** One day per date from this week's Monday to today, in order. */
	public ArrayList<DayData> getWeekData() {
		ArrayList<DayData> days = new ArrayList<DayData>();
		// Dates without a row are filled with empty days, so the list always has exactly one entry
		// per date.
		for (String date : AppUtils.getCurrentWeekDates()) {
			days.add(getDayData(date));
		}
		return days;
	}

	/** The stored days of the month "yyyy-MM", in date order. */
	public ArrayList<DayData> getMonthData(String month) {
		ArrayList<DayData> days = new ArrayList<DayData>();
		synchronized (LOCK) {
			// The pattern is the month plus "-%", matching every date that starts with it; unlike
			// getWeekData, days without a row are simply absent.
			Cursor c = db().query(DAY, DAY_COLUMNS, "date LIKE ?", new String[]{month + "-%"},
					null, null, "date");
			try {
				while (c.moveToNext()) {
					days.add(readDay(c));
				}
			} finally {
				// The cursor is closed in finally even if reading throws, while LOCK is still
				// held.
				c.close();
			}
		}
		return days;
	}

	/** Deletes every stored day. */
	public void clearData() {
		synchronized (LOCK) {
			db().delete(DAY, null, null);
		}
	}

	/** The stored alarms in the order they were added, as a new list. */
	public ArrayList<Alarm> getAlarms() {
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		synchronized (LOCK) {
			Cursor c = db().query(ALARM, new String[]{"hour", "minute", "enable_one",
					"enable_two", "enable_three", "enable_four", "enable_five", "enable_six",
					"enable_seven", "all_type"}, null, null, null, null, "_id");
			try {
				while (c.moveToNext()) {
					// Columns are read by index in the query's order; the last one is allType,
					// which Alarm unpacks into type and switch.
					alarms.add(new Alarm(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3),
							c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
							c.getInt(9)));
				}
			} finally {
				c.close();
			}
		}
		return alarms;
	}

	public void clearAlarms() {
		synchronized (LOCK) {
			db().delete(ALARM, null, null);
		}
	}

	public void addAlarm(int hour, int minute, int enable_one, int enable_two, int enable_three,
			int enable_four, int enable_five, int enable_six, int enable_seven, int allType) {
		ContentValues values = new ContentValues();
		values.put("hour", hour);
		values.put("minute", minute);
		values.put("enable_one", enable_one);
		values.put("enable_two", enable_two);
		values.put("enable_three", enable_three);
		values.put("enable_four", enable_four);
		values.put("enable_five", enable_five);
		values.put("enable_six", enable_six);
		values.put("enable_seven", enable_seven);
		values.put("all_type", allType);
		synchronized (LOCK) {
			// This is a plain insert, so adding the same alarm twice stores two rows.
			db().insert(ALARM, null, values);
		}
	}

	private DayData queryDay(String selection, String[] args, String orderBy) {
		synchronized (LOCK) {
			// The limit "1" stops reading after the first match, so at most one row is turned into
			// a DayData.
			Cursor c = db().query(DAY, DAY_COLUMNS, selection, args, null, null, orderBy, "1");
			try {
				return c.moveToFirst() ? readDay(c) : null;
			} finally {
				c.close();
			}
		}
	}

	private static DayData readDay(Cursor c) {
		return new DayData(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4),
				c.getInt(5), c.getString(6), c.getInt(7));
	}

	private String queryString(String sql, String[] args) {
		synchronized (LOCK) {
			Cursor c = db().rawQuery(sql, args);
			try {
				// Only the first column of the first row is read; a query with no rows gives null.
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		}
	}
}
