/*
 * Reads the current local time once. It publishes the minute of the day in MyApp.syncEndMinute,
 * then builds the day's data by filling minutes 0 up to that value starting from an empty
 * JSONArray, and saves it under today's date.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.util.Calendar;

import org.json.JSONArray;

/**
 * Stores minutes since midnight in MyApp.syncEndMinute and saves an empty day record for today's date.
 */
class DateSyncThread extends Thread {

	@Override
	public void run() {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Minutes since midnight: at 14:35 this gives 14 × 60 + 35 = 875.
		int allMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60;
		allMinutes += calendar.get(Calendar.MINUTE);
		// Written before fillEmptyMinutes reads it on the next lines.
		MyApp.syncEndMinute = allMinutes;

		String dateString = AppUtils.padTwoDigits(year) + '-'
				+ AppUtils.padTwoDigits(month) + '-'
				+ AppUtils.padTwoDigits(day);
		
		String data =  AppUtils.fillEmptyMinutes(0, MyApp.syncEndMinute,new JSONArray());
		// Apart from the date and the filled data, every field is saved as zero, "[]" or -1.0.
		MyApp.dayDataStore.saveDayData(dateString, data,0,0,0,0,"[]",0,-1.0);
	}
}
