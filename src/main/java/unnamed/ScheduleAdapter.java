/*
 * Lists a day's ActivityLine entries for DayInfoFragment, one row per line. Type 1 lines show walk
 * and run texts, and every other type is drawn as a sleep row. Rows are recycled through a
 * ScheduleViewHolder kept in the row's tag. Strings and the typeface are read from the owning
 * fragment, so that fragment must be attached.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.ActivityLine;

import java.util.ArrayList;
import java.util.Locale;

class ScheduleAdapter extends BaseAdapter {

	final DayInfoFragment fragment;
	LayoutInflater inflater;
	/**
	 * May be null, which means no rows; getCount then returns 0.
	 */
	ArrayList items = null;

	public ScheduleAdapter(DayInfoFragment fragment, Context context, ArrayList itemsList) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		this.items = itemsList;
	}

	/**
	 * Whole hours and leftover minutes are appended to the sleep label, and zero parts are left
	 * out; e.g. 125 gives 2 hours and 5 minutes, and 60 gives hours only.
	 */
	private String getSleepInfoString(int timelen) {
		String ret = "";
		ret += fragment.getResources().getString(R.string.Sleep);
		ret += timelen / 60 == 0 ? "" : timelen / 60 + fragment.getResources().getString(R.string.hours);
		ret += timelen % 60 == 0 ? "" : timelen % 60 + fragment.getResources().getString(R.string.mins);
		return ret;
	}

	/**
	 * Returns "" when steps is 0, and callers use that to skip the row part. Any pedType other
	 * than 1 or 2 uses the slow-walk text. The calories are divided by 1000, e.g. 2500 becomes
	 * 2.
	 */
	private String getSportInfoString(int pedType, int steps, int calories) {
		String ret = "";
		String format = "";
		if (steps == 0) {
			return ret;
		}
		switch (pedType) {
		case 1: {
			format = fragment.getResources().getString(R.string.run_str);
			break;
		}
		case 2: {
			format = fragment.getResources().getString(R.string.walk_str);
			break;
		}
		case 3: {
			format = fragment.getResources().getString(R.string.walk_slow_str);
			break;
		}
		default:
			format = fragment.getResources().getString(R.string.walk_slow_str);
			break;
		}
		// The US locale keeps the digits ASCII whatever the device language.
		ret = String.format(Locale.US, format, steps, calories / 1000);
		return ret;
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int startMin;
		ActivityLine line = (ActivityLine) getItem(position);
		ScheduleViewHolder holder = null;
		// New rows inflate the layout and cache their view lookups once; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			holder = new ScheduleViewHolder(this);
			convertView = inflater.inflate(R.layout.adapter_schedule, null);
			holder.startTimeText = (TextView) convertView.findViewById(R.id.start_time);
			holder.infoLayout1 = (LinearLayout) convertView.findViewById(R.id.info_lnly_1);
			holder.infoLayout2 = (LinearLayout) convertView.findViewById(R.id.info_lnly_2);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.info_image_1);
			holder.divider = (ImageView) convertView.findViewById(R.id.info_devider);
			holder.text1 = (TextView) convertView.findViewById(R.id.info_txt_1);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.info_image_2);
			holder.text2 = (TextView) convertView.findViewById(R.id.info_txt_2);
			holder.startTimeText.setTypeface(fragment.typeface);
			holder.text1.setTypeface(fragment.typeface);
			holder.text2.setTypeface(fragment.typeface);
			convertView.setTag(holder);
		} else {
			holder = (ScheduleViewHolder) convertView.getTag();
		}
		if (line.type == 1) {
			startMin = line.startMin;
			// exCal and exRunCal are passed as the calories.
			String walkInfo = getSportInfoString(2, line.exNum, line.exCal);
			String runInfo = getSportInfoString(1, line.exRunNum, line.exRunCal);

			// With both texts present, walk fills slot one and run fills slot two with the divider
			// shown; with only run, run takes slot one.
			if (walkInfo != null && walkInfo.length() != 0) {
				holder.infoLayout1.setVisibility(View.VISIBLE);
				holder.infoLayout2.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
				holder.icon1.setImageResource(R.drawable.walk_icon);
				holder.text1.setText(walkInfo);
			}

			if (runInfo != null && runInfo.length() > 0) {
				if (walkInfo == null || walkInfo.length() == 0) {
					holder.infoLayout2.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
					holder.infoLayout1.setVisibility(View.VISIBLE);
					holder.icon1.setImageResource(R.drawable.run_icon);
					holder.text1.setText(runInfo);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
					holder.infoLayout2.setVisibility(View.VISIBLE);
					holder.icon2.setImageResource(R.drawable.run_icon);
					holder.text2.setText(runInfo);
				}
			}
		} else {
			// A sleep start is shown 15 minutes earlier, wrapping at midnight; e.g. start 10 gives
			// (10 + 1440 - 15) % 1440 = 1435, shown as 23:55.
			startMin = (line.startMin + 24 * 60 - 15) % (24 * 60);
			holder.infoLayout2.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.infoLayout1.setVisibility(View.VISIBLE);
			holder.icon1.setImageResource(R.drawable.sleep_icon);
			holder.text1.setText(getSleepInfoString(line.exNum));
		}
		// Minutes become a zero-padded hh:mm; e.g. 845 shows as 14:05.
		holder.startTimeText.setText(String.format(Locale.US, "%02d:%02d", startMin / 60, startMin % 60));
		return convertView;
	}
}
