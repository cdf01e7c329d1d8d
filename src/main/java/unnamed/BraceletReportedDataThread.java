/*
 * Uploads one block of bracelet data with its date-time on a worker thread. The data goes with a
 * checksum field made from that same data. The response goes back to the handler as message 10003.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.util.HashMap;
import java.util.Map;

class BraceletReportedDataThread extends Thread {

	private final ResultHandler handler;
	/**
	 * Also the input for the CRCverify field, so the value sent and the checksum always come from
	 * the same string.
	 */
	private final String data;
	private final String dateTime;

	BraceletReportedDataThread(String dateTime, String data, ResultHandler handler) {
		super();
		this.dateTime = dateTime;
		this.data = data;
		this.handler = handler;
	}

	@Override
	public void run() {

		Map<String, String> kv = new HashMap<String, String>();
		kv.put("type", "braceletReportedData");
		kv.put("dateTime", dateTime);
		kv.put("data", data);
		kv.put("productNumber", MyApp.myInfo.productNumber);
		kv.put("accountNumber",MyApp.myInfo.accountNumber);
		// PacketCodec.crc16Hex is given argument 2 and the data; the server gets its result as
		// CRCverify.
		kv.put("CRCverify",PacketCodec.crc16Hex(2, data));
		kv.put("flag", "2");

		// Posted URL-encoded, like the upgrade ask and sync request, not through postForm.
		String result = HttpUtils.postUrlEncoded(kv, "braceletReportedData");
		handler.sendMessage(handler.obtainMessage(10003, result));
	}
}
