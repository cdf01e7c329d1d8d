/*
 * Builds one row per alarm for a list: the row shows the alarm time, an on/off switch, a
 * smart-mode toggle and seven day toggles. The rows are bound to the alarm list of
 * AlarmClockActivity, which is read again on every adapter call. Each control gets a listener
 * holding this adapter and that row's Alarm, so a click changes that Alarm directly.
 * DeleteAlarmClickListener reaches back through the activity field to remove an alarm and refresh
 * the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvavik.one.activity.AlarmClockActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.Alarm;

import java.util.ArrayList;

public class AlarmClockAdapter extends BaseAdapter {

	Context context = null;
	LayoutInflater inflater = null;
	/**
	 * Source of the alarm data; getCount, getItem and getView all go through
	 * AlarmClockActivity.getAlarms(activity), so changes to that list show after
	 * notifyDataSetChanged.
	 */
	final AlarmClockActivity activity;

	/**
	 * The infoList argument is not kept; the row count and rows come from the activity's list.
	 */
	public AlarmClockAdapter(AlarmClockActivity alarmClockActivity, Context context, ArrayList infoList) {
		this.activity = alarmClockActivity;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the activity's list at call time, so after a removal and notifyDataSetChanged the
		// list shows one row fewer.
		return AlarmClockActivity.getAlarms(activity).size();
	}

	@Override
	public Object getItem(int i) {
		return AlarmClockActivity.getAlarms(activity).get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position is the id, so ids follow list order.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The element is cast to Alarm, so the activity's list must hold only Alarm objects, and
		// position must be within its size.
		Alarm alarm = (Alarm) AlarmClockActivity.getAlarms(activity).get(position);
		AlarmItemViewHolder vh = new AlarmItemViewHolder(this);
		// A new row is inflated on every call and the convertView passed in is replaced, so each
		// returned row gets its own views, holder and listeners.
		convertView = inflater.inflate(R.layout.adapter_clock, null);
		vh.titleView = ((TextView) convertView.findViewById(R.id.clock_label));
		vh.deleteLayout = ((LinearLayout) convertView.findViewById(R.id.clock_del_lnly));
		vh.switchLayout = ((LinearLayout) convertView.findViewById(R.id.clock_opne_lnly));
		vh.smartToggle = ((ToggleButton) convertView.findViewById(R.id.clock_smart_switch));
		vh.smartText = ((TextView) convertView.findViewById(R.id.clock_smart_txt));
		vh.switchText = ((TextView) convertView.findViewById(R.id.clock_opne_txt));
		vh.switchIcon = ((ImageView) convertView.findViewById(R.id.clock_opne_image));
		vh.sundayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm1));
		vh.saturdayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm2));
		vh.fridayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm3));
		vh.thursdayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm4));
		vh.wednesdayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm5));
		vh.tuesdayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm6));
		vh.mondayToggle = ((ToggleButton) convertView.findViewById(R.id.alarm7));
		// Labels and all eight toggles use cnTypeface; only the time title uses symbolTypeface,
		// set at 78.
		vh.smartText.setTypeface(MyApp.cnTypeface);
		vh.switchText.setTypeface(MyApp.cnTypeface);
		vh.smartToggle.setTypeface(MyApp.cnTypeface);
		vh.sundayToggle.setTypeface(MyApp.cnTypeface);
		vh.saturdayToggle.setTypeface(MyApp.cnTypeface);
		vh.fridayToggle.setTypeface(MyApp.cnTypeface);
		vh.thursdayToggle.setTypeface(MyApp.cnTypeface);
		vh.wednesdayToggle.setTypeface(MyApp.cnTypeface);
		vh.tuesdayToggle.setTypeface(MyApp.cnTypeface);
		vh.mondayToggle.setTypeface(MyApp.cnTypeface);
		vh.titleView.setTypeface(MyApp.symbolTypeface);
		// The time text is the padded hour, a colon, then the padded minute.
		vh.titleView.setText(AppUtils.padTwoDigits(alarm.getHour()) + ":" + AppUtils.padTwoDigits(alarm.getMinute()));

		// An enabled alarm gets the on string, its colour and the clock_open icon; a disabled
		// alarm gets the off string, a grey and clock_close.
		if (alarm.getEnable()) {
			vh.switchText.setTextColor(Color.rgb(254, 206, 59));
			vh.switchText.setText(R.string.on_str);
			vh.switchIcon.setImageResource(R.drawable.clock_open);
		} else {
			vh.switchText.setTextColor(Color.rgb(202, 202, 202));
			vh.switchText.setText(R.string.off_str);
			vh.switchIcon.setImageResource(R.drawable.clock_close);
		}
		// Type 0 leaves smart mode unchecked; any other type value checks it.
		if (alarm.getType() == 0) {
			vh.smartToggle.setChecked(false);
		} else {
			vh.smartToggle.setChecked(true);
		}
		// Each day flag checks its toggle only when equal to 1; 0 or any other value unchecks it.
		// getEnable_one drives view alarm1 (sundayToggle), and so on down to getEnable_seven,
		// which drives alarm7 (mondayToggle).
		if (alarm.getEnable_one() == 1) {
			vh.sundayToggle.setChecked(true);
		} else {
			vh.sundayToggle.setChecked(false);
		}
		if (alarm.getEnable_two() == 1) {
			vh.saturdayToggle.setChecked(true);
		} else {
			vh.saturdayToggle.setChecked(false);
		}
		if (alarm.getEnable_three() == 1) {
			vh.fridayToggle.setChecked(true);
		} else {
			vh.fridayToggle.setChecked(false);
		}
		if (alarm.getEnable_four() == 1) {
			vh.thursdayToggle.setChecked(true);
		} else {
			vh.thursdayToggle.setChecked(false);
		}
		if (alarm.getEnable_five() == 1) {
			vh.wednesdayToggle.setChecked(true);
		} else {
			vh.wednesdayToggle.setChecked(false);
		}
		if (alarm.getEnable_six() == 1) {
			vh.tuesdayToggle.setChecked(true);
		} else {
			vh.tuesdayToggle.setChecked(false);
		}
		if (alarm.getEnable_seven() == 1) {
			vh.mondayToggle.setChecked(true);
		} else {
			vh.mondayToggle.setChecked(false);
		}
		// Listeners are attached only after every setChecked call above, so setting the stored
		// state does not fire them. Each listener gets this adapter and the row's own Alarm.
		vh.deleteLayout.setOnClickListener(new DeleteAlarmClickListener(this, alarm));
		vh.switchLayout.setOnClickListener(new AlarmEnableClickListener(this, alarm));
		vh.sundayToggle.setOnCheckedChangeListener(new AlarmEnableOneListener(this, alarm));
		vh.saturdayToggle.setOnCheckedChangeListener(new AlarmEnableTwoListener(this, alarm));
		vh.fridayToggle.setOnCheckedChangeListener(new AlarmEnableThreeListener(this, alarm));
		vh.thursdayToggle.setOnCheckedChangeListener(new AlarmEnableFourListener(this, alarm));
		vh.wednesdayToggle.setOnCheckedChangeListener(new AlarmEnableFiveListener(this, alarm));
		vh.tuesdayToggle.setOnCheckedChangeListener(new AlarmEnableSixListener(this, alarm));
		vh.mondayToggle.setOnCheckedChangeListener(new AlarmEnableSevenListener(this, alarm));
		vh.smartToggle.setOnCheckedChangeListener(new AlarmTypeListener(this, alarm));
		return convertView;
	}
}
