/*
 * Receives a chosen time range from a dialog and fills one of two notification slots on the
 * activity. The first range goes to slot one under the noti_one key, and later ones go to slot two
 * under noti_two. Each slot shows its row, text, delete button and bar, wires the delete button to
 * the activity, and commits the raw range to preferences. The activity's count is then raised by
 * one.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.lanvavik.one.activity.NotiToggleActivity;

public class NotiToggleTimeListener implements OnTimeRangeSetListener {
	
	final NotiToggleActivity activity;
	
	public NotiToggleTimeListener(NotiToggleActivity activity) {
		this.activity = activity;
	}

        @Override
        public void onTimeRangeSet(AlertDialog dialog,
        		int startHour, int startMin,
                int endHour, int endMin) {

            // The raw range is joined as startHour:startMin-endHour:endMin, with each part passed
            // through AppUtils.padTwoDigits. This raw string is what gets stored, while the view
            // shows the activity's formatted version of it.
            String range = new StringBuilder()
                    .append(AppUtils.padTwoDigits(startHour)).append(":")
                    .append(AppUtils.padTwoDigits(startMin))
                    .append("-")
                    .append(AppUtils.padTwoDigits(endHour))
                    .append(":")
                    .append(AppUtils.padTwoDigits(endMin)).toString();

            String format = NotiToggleActivity.formatNotiTime(activity, range);

            // Only a count of exactly 0 selects slot one. At 1 or higher, each new range
            // overwrites slot two and its noti_two preference.
            if (NotiToggleActivity.getNotiCount(activity) == 0) {
            	NotiToggleActivity.getNotiOneText(activity).setText(format);
            	NotiToggleActivity.getLayoutOne(activity).setVisibility(View.VISIBLE);
                NotiToggleActivity.getNotiOneText(activity).setVisibility(View.VISIBLE);
                NotiToggleActivity.getDelOneButton(activity).setVisibility(View.VISIBLE);
                NotiToggleActivity.getBarOne(activity).setVisibility(View.VISIBLE);
                NotiToggleActivity.getDelOneButton(activity).setOnClickListener(activity);
                // commit writes the preference synchronously, right after the put.
                NotiToggleActivity.getEditor(activity).putString("noti_one", range);
                NotiToggleActivity.getEditor(activity).commit();
            } else {
            	NotiToggleActivity.getNotiTwoText(activity).setText(format);
            	NotiToggleActivity.getLayoutTwo(activity).setVisibility(View.VISIBLE);
            	NotiToggleActivity.getNotiTwoText(activity).setVisibility(View.VISIBLE);
            	NotiToggleActivity.getDelTwoButton(activity).setVisibility(View.VISIBLE);
            	NotiToggleActivity.getBarTwo(activity).setVisibility(View.VISIBLE);
            	NotiToggleActivity.getDelTwoButton(activity).setOnClickListener(activity);
                NotiToggleActivity.getEditor(activity).putString("noti_two", range);
                NotiToggleActivity.getEditor(activity).commit();
            }
            
            // The count is raised after either branch, so it keeps growing past 2 as more ranges
            // are set.
            NotiToggleActivity.setNotiCount(activity, NotiToggleActivity.getNotiCount(activity)+1);
        }
    }
