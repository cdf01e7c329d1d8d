/*
 * Runs off the calling thread. It posts the account number, product number and upgrade type,
 * URL-encoded, to the "appUpgradePackageDownAsk" endpoint, and hands the response string to the
 * handler as the obj of message 10001.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 询问是否有应用更新
 */
class AppUpgradeAskThread extends Thread {

	private final ResultHandler handler;
	private final int upgradeType;

	AppUpgradeAskThread(int upgradeType, ResultHandler handler) {
		super();
		this.upgradeType = upgradeType;
		this.handler = handler;
	}

	@Override
	public void run() {
		
		Map<String,String> kv = new HashMap<String,String>();
		kv.put("type", "appUpgradePackageDownAsk");
		kv.put("accountNumber", MyApp.myInfo.accountNumber);
		kv.put("productNumber", MyApp.myInfo.productNumber);
		// The int becomes its decimal text, e.g. 2 becomes "2".
		kv.put("upgradeType", upgradeType + "");
		kv.put("distinguish", "1");
		
		String result = HttpUtils.postUrlEncoded(kv, "appUpgradePackageDownAsk");
		// The response is passed along as returned, with no check here; the handler that reads
		// message 10001 must cope with whatever HttpUtils gives back.
		handler.sendMessage(handler.obtainMessage(10001, result));
	}
}
