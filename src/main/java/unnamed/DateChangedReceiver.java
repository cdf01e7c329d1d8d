/*
 * On each broadcast, asks PersonalFragment to redisplay MyApp.today's data, which it only does
 * while the fragment is resumed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvavik.one.activity.MyApp;

class DateChangedReceiver extends BroadcastReceiver {
	final PersonalFragment fragment;
	
	DateChangedReceiver(PersonalFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.onDayDataChanged(MyApp.today);
	}

}
