/*
 * Asks the server to unbind the current bracelet, identified by account number, product number and
 * MAC address taken from MyApp.myInfo. It runs on a worker thread and passes the response to the
 * handler as message 25.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

class BraceletProductListUnbindThread extends Thread {

	private final ResultHandler handler;

	BraceletProductListUnbindThread(ResultHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {

		Map<String,String> kv = new HashMap<String,String>();
		kv.put("type","braceletProductListUnbind");
		kv.put("accountNumber", MyApp.myInfo.accountNumber);
		kv.put("productNumber", MyApp.myInfo.productNumber);
		kv.put("macAddress",MyApp.myInfo.macAddress);
		// No exception is caught here, unlike BraceletDataSearchThread, so a throw ends the thread
		// without sending message 25.
		String result = HttpUtils.postForm(kv, "braceletProductListUnbind");
		
		handler.sendMessage(handler.obtainMessage(25, result));
	}
}
