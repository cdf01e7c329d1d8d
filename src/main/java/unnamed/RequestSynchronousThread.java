/*
 * Sends a sync request for the current account and product on a worker thread, URL-encoded to
 * "requestSynchronous". The response string goes back as message 10002.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

class RequestSynchronousThread extends Thread {

	private final ResultHandler handler;

	RequestSynchronousThread(ResultHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {

		Map<String,String> kv = new HashMap<String,String>();
		kv.put("type", "requestSynchronous");
		kv.put("accountNumber", MyApp.myInfo.accountNumber);
		kv.put("productNumber", MyApp.myInfo.productNumber);
		// Any exception from the request is not caught here, so no message is sent if it throws.
		String result = HttpUtils.postUrlEncoded(kv, "requestSynchronous");
		
		handler.sendMessage(handler.obtainMessage(10002, result));
	}
}
