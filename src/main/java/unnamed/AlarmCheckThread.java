/*
 * Detects a calendar alert that fires within a five-second window and, if the quiet-period checks
 * pass, sends a command over the Bluetooth link. run first records the ids of alerts in the
 * scheduled state, sleeps five seconds on this thread, then queries alerts in the fired state and
 * looks for an id from the first set. Only the first match can trigger a send, and the loop then
 * stops.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.CalendarAlerts;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.broadcast.AlertReceiver;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmCheckThread extends Thread {
	private final Context context;
	final AlertReceiver receiver;

	public AlarmCheckThread(AlertReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(CalendarAlerts.CONTENT_URI,

				new String[] { CalendarAlerts._ID, CalendarAlerts.STATE },

				"state=?", new String[] { Integer.toString(CalendarAlerts.STATE_SCHEDULED) },

				null);
		// Maps alert id to its state at the first query; the query filters on the scheduled state,
		// so every value stored here is the scheduled state.
		HashMap<Integer, Integer> alerts = new HashMap<Integer, Integer>();
		while (cursor.moveToNext()) {
			alerts.put(cursor.getInt(0), cursor.getInt(1));
		}
		try {
			// The pause blocks this background thread, not the caller; an interrupt only prints
			// the trace, and the second query still runs.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Cursor alertCursor = cr.query(CalendarAlerts.CONTENT_URI,
				new String[] { CalendarAlerts._ID, CalendarAlerts.STATE }, "state=?",
				new String[] { Integer.toString(CalendarAlerts.STATE_FIRED) }, null);
		while (alertCursor.moveToNext()) {
			if (alerts.containsKey(alertCursor.getInt(0))) {
				if (alerts.get(alertCursor.getInt(0)) == CalendarAlerts.STATE_SCHEDULED
						&& alertCursor.getInt(1) == CalendarAlerts.STATE_FIRED) {
					Log2.log("---日历到达---");
					boolean isSend = MyApp.prefs.getBoolean("alarm3", true);
					Calendar curCalendar = Calendar.getInstance();
					int hour = curCalendar.get(Calendar.HOUR_OF_DAY);
					int minute = curCalendar.get(Calendar.MINUTE);
					// Minutes since midnight, the form checkAlertAllowed compares against; e.g.
					// 14:05 gives 14 * 60 + 5 = 845.
					int curTime = hour * 60 + minute;
					String amPeriod = MyApp.prefs.getString("noti_one", "");

					String pmPeriod = MyApp.prefs.getString("noti_two", "");
					// Both periods must allow the current time; if either refuses, both cursors
					// are closed here before the early return, so nothing is sent.
					if (!AlertReceiver.checkAlertAllowed(receiver, amPeriod, curTime)
							|| !AlertReceiver.checkAlertAllowed(receiver, pmPeriod, curTime)) {
						alertCursor.close();
						cursor.close();
						return;
					}
					// The send also needs a controller, the sync flag off and the "alarm3"
					// preference, which defaults to true when unset.
					if (MyApp.bluetoothController != null && !MyApp.syncEnabled && isSend) {
						MyApp.bluetoothController.sendData(new int[] { 0, 3 });
					}
					break;
				}
			}
		}
		alertCursor.close();
		cursor.close();
	}

}
