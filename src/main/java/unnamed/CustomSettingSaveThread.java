/*
 * Uploads the vibration counts from CustomSettingActivity on a background thread as a URL-encoded
 * "custom" request. The reply is passed to the activity's connector handler as message 100. Ten
 * getters each supply one value, converted with String.valueOf, and the account comes from
 * MyApp.myInfo. run has no catch, so an exception from a getter, from a null myInfo or from
 * postUrlEncoded ends the thread without posting any message.
 */
package unnamed;

import com.lanvavik.one.activity.CustomSettingActivity;
import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

public class CustomSettingSaveThread extends Thread {
    final CustomSettingActivity activity;

    public CustomSettingSaveThread(CustomSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void run(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "custom");
        params.put("vibrationNumber_phone", String.valueOf(CustomSettingActivity.getPhoneVibration(this.activity)));
        params.put("vibrationNumber_EMS", String.valueOf(CustomSettingActivity.getMessageVibration(this.activity)));
        params.put("vibrationNumber_mail", String.valueOf(CustomSettingActivity.getMailVibration(this.activity)));
        params.put("vibrationNumber_schedule", String.valueOf(CustomSettingActivity.getCalVibration(this.activity)));
        // Key strings such as "vibrationNumber_lowPowe" and "vibrationNumber_weiXin" go out
        // exactly as written, so changing a key's spelling changes what the request sends.
        params.put("vibrationNumber_lowPowe", String.valueOf(CustomSettingActivity.getLowpowerVibration(this.activity)));
        params.put("vibrationNumber_breakOff", String.valueOf(CustomSettingActivity.getDisconnectVibration(this.activity)));
        params.put("vibrationNumber_weiXin", String.valueOf(CustomSettingActivity.getWebchatVibration(this.activity)));
        params.put("vibrationNumber_qq", String.valueOf(CustomSettingActivity.getQqVibration(this.activity)));
        params.put("vibrationNumber_clock", String.valueOf(CustomSettingActivity.getAlarmVibration(this.activity)));
        params.put("vibrationNumber_Normal", String.valueOf(CustomSettingActivity.getNormalVibration(this.activity)));
        params.put("accountNumber", MyApp.myInfo.accountNumber);
        CustomSettingActivity.getConnector(this.activity).sendMessage(
                CustomSettingActivity.getConnector(this.activity).obtainMessage(100, HttpUtils.postUrlEncoded(params, "custom")));
    }
}
