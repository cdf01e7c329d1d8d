package unnamed;

import com.lanvavik.one.activity.CustomSettingActivity;
import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the ten vibration counts to "custom" on its own thread. The reply goes to the connector as
 * what=100.
 */
public class CustomSettingSaveThread extends Thread {
    final CustomSettingActivity activity;

    public CustomSettingSaveThread(CustomSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "custom");
        // Each count goes as its decimal string. Key names are sent exactly as written, so
        // renaming one changes the request.
        params.put("vibrationNumber_phone", new StringBuilder(String.valueOf(CustomSettingActivity.getPhoneVibration(this.activity))).toString());
        params.put("vibrationNumber_EMS", new StringBuilder(String.valueOf(CustomSettingActivity.getMessageVibration(this.activity))).toString());
        params.put("vibrationNumber_mail", new StringBuilder(String.valueOf(CustomSettingActivity.getMailVibration(this.activity))).toString());
        params.put("vibrationNumber_schedule", new StringBuilder(String.valueOf(CustomSettingActivity.getCalVibration(this.activity))).toString());
        params.put("vibrationNumber_lowPowe", new StringBuilder(String.valueOf(CustomSettingActivity.getLowpowerVibration(this.activity))).toString());
        params.put("vibrationNumber_breakOff", new StringBuilder(String.valueOf(CustomSettingActivity.getDisconnectVibration(this.activity))).toString());
        params.put("vibrationNumber_weiXin", new StringBuilder(String.valueOf(CustomSettingActivity.getWebchatVibration(this.activity))).toString());
        params.put("vibrationNumber_qq", new StringBuilder(String.valueOf(CustomSettingActivity.getQqVibration(this.activity))).toString());
        params.put("vibrationNumber_clock", new StringBuilder(String.valueOf(CustomSettingActivity.getAlarmVibration(this.activity))).toString());
        params.put("vibrationNumber_Normal", new StringBuilder(String.valueOf(CustomSettingActivity.getNormalVibration(this.activity))).toString());
        params.put("accountNumber", MyApp.myInfo.accountNumber);
        // Nothing here catches exceptions, so a throw ends the thread without posting a reply.
        CustomSettingActivity.getConnector(this.activity).sendMessage(
                CustomSettingActivity.getConnector(this.activity).obtainMessage(100, HttpUtils.postUrlEncoded(params, "custom")));
    }
}
