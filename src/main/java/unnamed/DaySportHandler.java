/*
 * Drives the DaySportActivity counter animation and hourly bar chart on the UI thread. Message 1
 * raises the activity's tick by one per delivery and re-posts itself after getInterval until the
 * tick reaches getPercent. Message 2 loads the bar items into the chart at the scroll view's width
 * and queues message 3 for 500 ms later. Message 3 then scrolls so the bar of interest sits about
 * three bars from the left edge. Message 0 starts the walk animation.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.DaySportActivity;
import com.lanvavik.one.activity.R;

public class DaySportHandler extends Handler {
    final DaySportActivity activity;

    public DaySportHandler(DaySportActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what){
            case 1:
                DaySportActivity.setTick(this.activity, DaySportActivity.getTick(this.activity) + 1);
                DaySportActivity.getPerTxt(this.activity).setText(String.valueOf(DaySportActivity.getTick(activity)));
                // The increment runs before this test, so each delivered message shows one more
                // step even if the tick had already reached getPercent.
                if (DaySportActivity.getTick(this.activity) < DaySportActivity.getPercent(activity))
                    DaySportActivity.getHandler(this.activity).sendEmptyMessageDelayed(1, DaySportActivity.getInterval(activity));
                break;
            case 2:
                int pixelWidthH = DaySportActivity.getBarScroll(this.activity).getWidth();
                ColorStateList csl = this.activity.getBaseContext().getResources().getColorStateList(R.color.sport_cal);
                DaySportActivity.getBarChart(this.activity).setData(DaySportActivity.getBarItems(this.activity), pixelWidthH, R.drawable.postbg_normal, R.drawable.postbg_select, csl);
                DaySportActivity.getHandler(this.activity).sendEmptyMessageDelayed(3, 500);
                break;
            case 3:
                int pixelWidth = DaySportActivity.getBarScroll(this.activity).getWidth();
                // One seventh of the visible width is taken as one bar's width, so seven bars fill
                // the view.
                int margin = pixelWidth/7;
                int offset = 0;
                int ind;
                // 非今天时滚动到第一个有数据的柱，今天则滚动到当前小时
                if (!DaySportActivity.isToday(this.activity)) {
                    for (ind=0; ind<DaySportActivity.getBarItems(this.activity).size(); ind++)
                        if (DaySportActivity.getBarItems(this.activity).get(ind).getValue() > 0){
                            offset = ind;
                            break;
                        }
                } else offset = DaySportActivity.getCurrentHour(this.activity);
                // For example, offset 10 in a 700-pixel view gives a margin of 100 and a scroll of
                // (10-3)*100 = 700 pixels, leaving bar 10 as the fourth visible bar. Offsets 0 to
                // 3, including a day with no data, do not scroll.
                if (offset > 3)
                    DaySportActivity.getBarScroll(this.activity).smoothScrollBy((offset-3)*margin, 0);
                break;
            case 0:
                DaySportActivity.runWalkAnimation(this.activity);
                break;
        }
    }
}
