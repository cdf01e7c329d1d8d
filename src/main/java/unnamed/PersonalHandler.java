/*
 * Turns messages posted to the personal fragment's handler into calls on that fragment: show
 * today, load a day parsed from a date string, or jump to the current date. The fragment is fixed
 * at construction, and every branch calls into it on the thread that owns this handler's looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

class PersonalHandler extends Handler {
	final PersonalFragment fragment;
	
	PersonalHandler(PersonalFragment f) {
		super();
		fragment = f;
	}

	/**
	 * what 1 shows today, 2 loads the "yyyy-MM-dd" string in obj (its month made 0-based), 3 jumps
	 * to today and loads it.
	 */
	public void handleMessage(Message message) {
		String date;
		String[] parts;
		int year;
		int month;
		int day;
		Calendar cal;
		
		super.handleMessage(message);
		switch (message.what) {
		case 1:
			fragment.showToday();
			fragment.updateArrows();
			break;
		case 2:
			fragment.updateArrows();
			date = (String) message.obj;
			parts = date.split("-");
			// The string must split into at least three numeric parts on "-". If it has fewer,
			// indexing throws; if a part is not numeric, parseInt throws. Only the middle number
			// is shifted, so parts y, m, d reach loadDay as (y, m-1, d).
			fragment.loadDay(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
			break;
		case 3:
			cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			fragment.jumpToDate(year, month, day);
			// Calendar.MONTH is already 0-based, so it is passed unchanged and matches what case 2
			// produces. The view jumps to the date before the day is loaded.
			fragment.loadDay(year, month, day);
			break;
		}
	}
	
}
