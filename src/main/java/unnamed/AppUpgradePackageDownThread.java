/*
 * Downloads an upgrade package on a worker thread. The upgrade type picks both the message code
 * sent back and the file the download goes to, then HttpUtils.downloadForm's result reaches the
 * handler as that message's obj.
 */
package unnamed;

import com.lanvavik.one.activity.MyApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用升级更新
 */
class AppUpgradePackageDownThread extends Thread {

	private final ResultHandler handler;
	/**
	 * Folder for the downloaded bin files; only types 2 and 3 use it.
	 */
	private final File directory;
	private final int upgradeType;

	AppUpgradePackageDownThread(int upgradeType, File directory, ResultHandler handler) {
		super();
		this.upgradeType = upgradeType;
		this.directory = directory;
		this.handler = handler;
	}

	@Override
	public void run() {
		
		Map<String,String> kv = new HashMap<String,String>();
		kv.put("type", "appUpgradePackageDown");
		kv.put("accountNumber", MyApp.myInfo.accountNumber);
		kv.put("productNumber", MyApp.myInfo.productNumber);
		kv.put("upgradeType", upgradeType + "");
		kv.put("distinguish", "1");
		
		int what = -1;
		File file = null;
		
		// Type 1 gives message 10006 with no target file. Type 2 gives 10004 and res.bin. Type 3
		// gives 10005 and image.bin, both in directory. Any other type keeps what at -1 and file
		// null.
		switch (upgradeType) {
			case 1: // 客户端升级更新
				what = 10006;
				break;
			case 2: // 手环主数据升级更新
				what = 10004;
				file = new File(directory, "res.bin");
				break;
			case 3: // 手环图片数据升级更新
				what = 10005;
				file = new File(directory, "image.bin");
				break;
		}
		
		// The download runs inside this call, so the message is sent only after the download
		// returns.
		handler.sendMessage(handler.obtainMessage(what, HttpUtils.downloadForm(kv, "appUpgradePackageDown", file)));
	}
}
