/*
 * Asks the server for bracelet data for one date-time on a worker thread. It posts a form for the
 * current account and product, then always answers the handler with message 50.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

class BraceletDataSearchThread extends Thread {

	private final ResultHandler handler;

	/**
	 * Sent unchanged as the "searchDateTime" field; no format is checked here.
	 */
	private final String searchDateTime;

	BraceletDataSearchThread(String searchDateTime, ResultHandler handler) {
		super();
		this.searchDateTime = searchDateTime;
		this.handler = handler;
	}

	@Override
	public void run() {
		
		// The whole request sits inside try, so the handler gets message 50 on both success and
		// failure.
		try {
			Map<String, String> kv = new HashMap<String, String>();
			kv.put("type", "braceletDataSearch");
			kv.put("accountNumber", MyApp.myInfo.accountNumber);
			kv.put("searchDateTime", this.searchDateTime);
			kv.put("productNumber", MyApp.myInfo.productNumber);
			
			String result = HttpUtils.postForm(kv, "braceletDataSearch");

			handler.sendMessage(handler.obtainMessage(50, result));
		} catch (Exception e) {
			// On any exception the obj is null, so the handler can tell a failed call from a
			// response by checking for null.
			handler.sendMessage(handler.obtainMessage(50, null));
			e.printStackTrace();
		}
	}
}
