/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), of which the app
 * reads only the CalendarAlerts table (CalendarContract.CalendarAlerts: _id, state). Rows are kept
 * in memory: insert adds an alert, update changes its columns (the calendar moving it from
 * scheduled to fired), query gives the rows matching "column=?" with the columns asked for.
 * Register it with Robolectric.setupContentProvider(CalendarAlertsProvider.class, "com.android.calendar").
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class CalendarAlertsProvider extends ContentProvider {
	private final List<ContentValues> alerts = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private static boolean matches(ContentValues row, String selection, String[] args) {
		// Reads only a single "column=?" with args[0], comparing as strings; the calendar provider
		// takes full SQL selections.
		return selection == null || String.valueOf(row.get(selection.split("=")[0].trim())).equals(args[0]);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : alerts) {
			if (matches(row, selection, args)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, alerts.size() + 1);
		alerts.add(row);
		return ContentUris.withAppendedId(uri, alerts.size());
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = 0;
		for (ContentValues row : alerts) {
			if (matches(row, selection, args)) {
				row.putAll(values);
				n++;
			}
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Removes nothing and returns 0, unlike the calendar provider, which deletes the matching
		// rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
