/*
 * Sends a braceletProductListBind request on a background thread, with the activity's product
 * number, email as account number and MAC address, and posts the response as the object of message
 * 100 to the activity's connect helper handler.
 */
package unnamed;

import com.lanvavik.one.activity.SearchDeviceActivity;

import java.util.HashMap;
import java.util.Map;

public class ProductBindThread extends Thread {
    final SearchDeviceActivity activity;

    public ProductBindThread(SearchDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "braceletProductListBind");
            params.put("productNumber", SearchDeviceActivity.getProductNumber(activity));
            params.put("accountNumber", SearchDeviceActivity.getEmail(activity));
            params.put("macAddress", SearchDeviceActivity.getMacAddress(activity));
            SearchDeviceActivity.getConnectHelper(activity).sendMessage(
                    SearchDeviceActivity.getConnectHelper(activity).obtainMessage(
                            100,
                            HttpUtils.postUrlEncoded(params, "braceletProductListBind")));
        } catch (Exception e) {
            // On an exception only the stack trace is printed and no message is posted.
            e.printStackTrace();
        }
    }
}
