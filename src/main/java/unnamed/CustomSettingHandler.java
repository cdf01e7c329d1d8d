/*
 * Handles UI-thread messages for CustomSettingActivity, mostly device replies that end a pending
 * operation. Every case except 23 cancels and clears the activity's Timer and dismisses and clears
 * its progress dialog, so a later reply finds both null and skips that step. Message 33 passes the
 * reply bytes to onVersionData. Messages 34 and 18 close the screen, 34 with a success toast.
 * Message 9 shows a failure toast and leaves the screen open, and 13 shows a not-connected toast
 * and closes it. Message 23 only scrolls the settings to the bottom.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanvavik.one.activity.CustomSettingActivity;
import com.lanvavik.one.activity.R;

public class CustomSettingHandler extends Handler {
    final CustomSettingActivity activity;

    public CustomSettingHandler(CustomSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        byte[] content;
        switch (msg.what){
            case 23:
                CustomSettingActivity.getScrollView(activity).fullScroll(View.FOCUS_DOWN);
                break;
            case 34:
                // Dismissing and then nulling the dialog means a second message of this kind skips
                // the dismiss instead of repeating it.
                if (CustomSettingActivity.getProgressDialog(this.activity) != null){
                    CustomSettingActivity.getProgressDialog(this.activity).dismiss();
                    CustomSettingActivity.setProgressDialog(this.activity, null);
                }
                if (CustomSettingActivity.getTimer(activity) != null){
                    CustomSettingActivity.getTimer(activity).cancel();
                    CustomSettingActivity.setTimer(activity, null);
                }
                AppUtils.showToast(this.activity, R.string.check_no_error);
                this.activity.finish();
                break;
            case 33:
                if (CustomSettingActivity.getProgressDialog(this.activity) != null){
                    CustomSettingActivity.getProgressDialog(this.activity).dismiss();
                    CustomSettingActivity.setProgressDialog(this.activity, null);
                }
                if (CustomSettingActivity.getTimer(activity) != null){
                    CustomSettingActivity.getTimer(activity).cancel();
                    CustomSettingActivity.setTimer(activity, null);
                }
                // msg.obj must be the reply byte array. The timer is stopped before onVersionData
                // runs, so no scheduled send fires while it handles the data.
                content = (byte[])msg.obj;
                CustomSettingActivity.onVersionData(this.activity, content);
                break;
            case 9:
                // Unlike 13 and 18, this case never calls finish, so the screen stays open after
                // the failure toast.
                Log2.log("获取设备数据失败");
                if (CustomSettingActivity.getTimer(activity) != null){
                    CustomSettingActivity.getTimer(activity).cancel();
                    CustomSettingActivity.setTimer(activity, null);
                }
                if (CustomSettingActivity.getProgressDialog(this.activity) != null){
                    CustomSettingActivity.getProgressDialog(this.activity).dismiss();
                    CustomSettingActivity.setProgressDialog(this.activity, null);
                }
                AppUtils.showToast(this.activity, R.string.modifyfail);
                break;
            case 18:
                // A normal reply closes the screen without any toast, after the timer and dialog
                // are cleared.
                Log2.log("正常回应");

                if (CustomSettingActivity.getTimer(activity) != null){
                    CustomSettingActivity.getTimer(activity).cancel();
                    CustomSettingActivity.setTimer(activity, null);
                }
                if (CustomSettingActivity.getProgressDialog(this.activity) != null){
                    CustomSettingActivity.getProgressDialog(this.activity).dismiss();
                    CustomSettingActivity.setProgressDialog(this.activity, null);
                }
                this.activity.finish();
                break;
            case 13:
                if (CustomSettingActivity.getTimer(activity) != null){
                    CustomSettingActivity.getTimer(activity).cancel();
                    CustomSettingActivity.setTimer(activity, null);
                }
                // The order of timer and dialog clearing differs from case 34, but each step is
                // independent, so either order gives the same result.
                if (CustomSettingActivity.getProgressDialog(this.activity) != null){
                    CustomSettingActivity.getProgressDialog(this.activity).dismiss();
                    CustomSettingActivity.setProgressDialog(this.activity, null);
                }
                AppUtils.showToast(this.activity, R.string.device_notconn);
                this.activity.finish();
                break;
        }
    }
}
