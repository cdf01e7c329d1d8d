/*
 * Runs an Android service that drives a Bluetooth wristband and leaves the raw GATT work (connect,
 * discover, write, notify) to subclasses. Commands become packets through PacketBuilder and are
 * sent either once or every 6 s on packetTimer until a reply cancels it. onPacketReceived
 * dispatches each band reply, which steps a minute-by-minute history sync (state kept in MyApp,
 * saved per day by DataSaveThread) or an 11-byte-chunk firmware transfer. Separately,
 * triggerUpload and onResult walk stored days from startDate to endDate and upload each day that
 * has data. Several Timers run background tasks, and onDestroy cancels all of them.
 */
package com.lanvavik.sz80net.zlblewristband.serv;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.bean.DayData;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.bean.UploadData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.HttpUtils;
import unnamed.OnResultListener;
import unnamed.MessageType;
import unnamed.PacketBuilder;
import unnamed.ParentServiceHandler;
import unnamed.ResultHandler;
import unnamed.Log2;
import unnamed.ParentServiceMessageHandler;
import unnamed.DataSaveThread;
import unnamed.EmailMonitorTask;
import unnamed.BarCodeTask;
import unnamed.ReconnectTask;
import unnamed.BootTimeoutTask;
import unnamed.PeriodicSyncTask;
import unnamed.SendRetryTask;

@SuppressWarnings("deprecation")
public abstract class API17And18ParentService extends Service implements
		OnResultListener {

	/**
	 * Returned as-is from onBind.
	 */
	protected abstract IBinder createBinder();

	/**
	 * Called first in onCreate, before uiHandler is published to MyApp and before syncTask exists.
	 */
	protected abstract void initService();

	/**
	 * At most one packet is resent at a time: startPeriodicSend replaces this timer, and reply
	 * handlers cancel it and set it to null.
	 */
	protected Timer packetTimer;
	protected Timer mailCheckTimer;
	protected static Timer syncTimer;
	public static Timer reconnectTimer;
	protected Timer keepAliveTimer;
	public Timer scanTimer;
	
	public boolean gattBusy = false;
	/**
	 * Null until onCreate runs; passed to AppUtils for both the sync-range request and the per-day
	 * uploads.
	 */
	private ResultHandler syncTask = null;
	public Handler serviceHandler = new ParentServiceHandler(this);
	public Handler uiHandler = new ParentServiceMessageHandler(this);
	public int mode;
	/**
	 * Set under lock by triggerUpload so only one range request is in flight; setQueryInProgress
	 * is the only other writer.
	 */
	private boolean queryInProgress = false; // 查询进度标志
	private boolean dataLoading = false;     // 数据加载标志
	/**
	 * Whole upgrade file, read by loadImageFromAssets or loadImageFromCache and cut into 11-byte
	 * chunks by sendNextImagePacket.
	 */
	public byte[] imageData;               // 升级数据缓冲
	/**
	 * True during the resource phase (file type 19, res.bin); the two ready-packet senders clear
	 * it so the next completion ends the image phase.
	 */
	private boolean useResource;
	private int fileType;                    // 文件类型标识
	/**
	 * In the image transfer, the 1-based chunk number being sent; in the history sync, the count
	 * of batches handled, posted as progress.
	 */
	public int packetIndex;
	/**
	 * Set from command[3] when the resource upgrade is prepared, then recomputed from the file
	 * length when a file is loaded.
	 */
	public int totalPackets;
	/**
	 * 0 for the resource file; for the image file it takes packetIndex at load time (set to the
	 * resource packet total), so the image progress continues on from it.
	 */
	public int baseProgress;
	/**
	 * Picks where onPacketReceived reloads the file from: 1 reads assets, 2 reads the cache
	 * directory.
	 */
	public int upgradeType;
	/**
	 * Receives band replies as messages 15, 16, 18 and 33; it must be set before replies with
	 * codes 7, 8 or 21 arrive.
	 */
	public Handler clientHandler;
	public boolean bleUpgrading;
	protected JSONObject sampleJson;
	/**
	 * yyyy-MM-dd bounds of the upload walk; onResult advances startDate one day per step until it
	 * equals endDate.
	 */
	private String startDate;
	private String endDate;
	public BluetoothDevice device;
	public boolean servicesDiscovered;
	public Timer bootTimer;
	// reconnect attempts since the link was lost; it starts past the 60 that ReconnectTask counts
	// before it scans, as at start no band is known to try and only a scan finds it
	public int retryCount = 61;
	// 同步间隔
    private static final long SYNC_INTERVAL = 3600000L;
    // 起始延迟
    private static final long SYNC_INITIAL_DELAY = 300000L;
    // 保活间隔
    private static final long KEEP_ALIVE_INTERVAL = 30000L;
    // 心跳间隔
    private static final long RECONNECT_INTERVAL = 30000L;
    // 超时时间
    private static final long MAIL_CHECK_INTERVAL = 150000L;
    // 延迟超时
    private static final long BOOT_TIMEOUT = 20000L;
    
    // 发包间隔
    private static final long RESEND_INTERVAL = 6000L;     // 发包间隔
    
	/**
	 * Monitor used by startBandSync and triggerUpload for the check-and-set of their in-progress
	 * flags.
	 */
	private Object lock = false;

	/**
	 * Result of AppUtils.startBandSync, sent as arg1 with progress messages 10 and 41.
	 */
	private int minutesToSync = 0;

	public abstract void startAutoConnect(String address);

	public abstract void setUpServices(BluetoothDevice dev, boolean firstConnect);

	public abstract boolean waitForIdle(int timeout);

	public abstract void release();

	/**
	 * Returns true only once an upload has been started; it returns false for an empty updateTime,
	 * no stored JSON, an empty array or bad JSON, and callers then move on to the next day.
	 */
	public boolean uploadUnsynced(int type, String updateTime) {
		boolean upload = true;
		Log2.log("isUpload=====>updateTime = " + updateTime + ",endTime = "
				+ endDate);
		if (updateTime != null && updateTime.length() > 0) {
			if (type == 1) {
				if (MyApp.mainHandler != null)
					MyApp.mainHandler.sendEmptyMessage(42);
				uiHandler.sendEmptyMessage(42);
			}
			// The lookup uses the startDate field; each caller passes startDate as updateTime, so
			// both name the same day.
			String uploadData = MyApp.dayDataStore.getDayJson(startDate);
			if (!TextUtils.isEmpty(uploadData)) {
				try {
					JSONArray uploadArray = new JSONArray(uploadData);
					Log2.log("上传有数据 = " + uploadArray.length());
					if (uploadArray.length() > 0) {
						AppUtils.startDataReport(syncTask, updateTime,
								uploadData);
						return upload;
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}
		return false;
	}

	public abstract void setScanning(boolean on);

	/**
	 * Restarts rather than stacks: the old timer is cancelled, then EmailMonitorTask first runs
	 * after 10 s and then every 150 s.
	 */
	public void startMailCheck() {
		if (mailCheckTimer != null) {
			mailCheckTimer.cancel();
			mailCheckTimer = null;
		}
		mailCheckTimer = new Timer();
		mailCheckTimer.schedule(new EmailMonitorTask(this), 10000L,
				MAIL_CHECK_INTERVAL);
	}

	public void stopMailCheck() {
		if (mailCheckTimer != null) {
			mailCheckTimer.cancel();
			mailCheckTimer = null;
		}
	}

	public void startSyncTimers() {
		// syncTimer is static, so it is created once and shared until the service is destroyed. It
		// first fires after 5 min, then hourly.
		if (syncTimer == null) {
			syncTimer = new Timer();
			syncTimer.schedule(new PeriodicSyncTask(this, null),
					SYNC_INITIAL_DELAY, SYNC_INTERVAL);
		}

		// Per-instance, and created only while null, so repeated calls keep the first BarCodeTask
		// schedule (first run at 30 s, then every 30 s).
		if (keepAliveTimer == null) {
			keepAliveTimer = new Timer();
			keepAliveTimer.schedule(new BarCodeTask(this), KEEP_ALIVE_INTERVAL,
					KEEP_ALIVE_INTERVAL);
		}

	}

	public void setClientHandler(Handler handler) {
		if (clientHandler != handler) {
			clientHandler = handler;
		}
	}

	/**
	 * Copies length bytes starting at from; for example from 22 and length 11 copies
	 * source[22..32]. Indexes past the end of source throw.
	 */
	public byte[] copyRange(byte[] source, int from, int length) {
		byte[] result = new byte[length];
		for (int i = from; i < from + length; i++) {
			result[i - from] = source[i];
		}
		return result;
	}

	/**
	 * The first send happens at once (delay 0) and repeats every 6 s until a reply handler cancels
	 * packetTimer. Callers here pass type 1 for sync packets and type 2 for upgrade packets.
	 */
	protected void startPeriodicSend(byte[] data, int type) {
		if (packetTimer != null) {
			packetTimer.cancel();
			packetTimer = null;
		}
		packetTimer = new Timer();
		packetTimer.schedule(new SendRetryTask(this, data, type), 0,
				RESEND_INTERVAL);
	}

	/**
	 * One-shot: BootTimeoutTask runs once, 20 s later; a second call cancels the pending one and
	 * restarts the wait.
	 */
	protected void startBootTimeout() {
		if (bootTimer != null) {
			bootTimer.cancel();
		}
		bootTimer = new Timer();
		bootTimer.schedule(new BootTimeoutTask(this), BOOT_TIMEOUT);
	}

	/**
	 * Runs only when MyApp.syncEnabled is false and a band is bound. dataLoading stays set after
	 * this returns, and only setDataLoading clears it, so later calls return early until then.
	 */
	public void startBandSync() {
		if (!MyApp.syncEnabled && MyApp.deviceBound) {
			synchronized (lock) {
				if (dataLoading) {
					return;
				}
				dataLoading = true;
			}
			DayData dayData = MyApp.dayDataStore.getLatestDay();
			// No stored day yet: AppUtils.startDateSync is run and the latest day is read again
			// before giving up with message 12.
			if (dayData == null) {
				AppUtils.startDateSync();
				dayData = MyApp.dayDataStore.getLatestDay();
			}
			if (dayData != null && dayData.date != null
					&& dayData.getData() != null) {
				minutesToSync = AppUtils.startBandSync(dayData.date,
						dayData.getData());
				if (MyApp.mainHandler != null) {
					Message msg = new Message();
					msg.what = 10;
					msg.arg1 = minutesToSync;
					MyApp.mainHandler.sendMessage(msg);
				}
			} else {
				if (MyApp.mainHandler != null)
					MyApp.mainHandler.sendEmptyMessage(12);
				if (MyApp.serviceHandler != null)
					MyApp.serviceHandler.sendEmptyMessage(12);
			}
		}
	}

	/**
	 * Static setters let classes outside this one reset the two guard flags once their work ends.
	 */
	public static void setQueryInProgress(
			API17And18ParentService service, boolean in) {
		service.queryInProgress = in;
	}

	public static void setDataLoading(API17And18ParentService service,
			boolean in) {
		service.dataLoading = in;
	}

	/**
	 * Needs network access and sync not enabled; posts 44, then starts the range request through
	 * syncTask.
	 */
	public void triggerUpload() {
		if (!MyApp.syncEnabled) {
			if (HttpUtils.isNetworkAvailable(this)) {
				synchronized (lock) {
					if (queryInProgress) {
						return;
					}
					queryInProgress = true;
				}
				if (MyApp.mainHandler != null)
					MyApp.mainHandler.sendEmptyMessage(44);
				AppUtils.startSyncRequest(syncTask);
			}
		}
	}

	/**
	 * 10002 carries the range to upload, 10003 the result of one day's upload, and -1 a failure;
	 * UI codes 39 (nothing left), 40 (error) and 43 (nothing to do) go to both handlers.
	 */
	@Override
	public void onResult(int what, String obj) {
		Date start = null;
		Date end = null;
		switch (what) {
		case 10002:
			UploadData uploadData = new UploadData();
			AppUtils.fillFromJson(obj, uploadData);
			AppUtils.logMessage("upLoadData.startTime=" + uploadData.startTime
					+ ",upLoadData.endTime" + uploadData.endTime
					+ ",upLoadData.status=" + uploadData.status);
			startDate = null;
			endDate = null;
			// Status 1 takes both bounds from the server; status 2 starts at the earliest stored
			// day and takes only the end from the server; any other status leaves startDate null
			// and posts 43.
			if (uploadData.status == 1) {
				startDate = uploadData.startTime;
				endDate = uploadData.endTime;
			} else if (uploadData.status == 2) {
				startDate = MyApp.dayDataStore.getEarliestDate();
				if (startDate != null) {
					endDate = uploadData.endTime;
				}
			}
			if (startDate != null && startDate.length() > 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					start = format.parse(startDate);
					end = format.parse(endDate);
				} catch (ParseException e1) {
					if (MyApp.mainHandler != null)
						MyApp.mainHandler.sendEmptyMessage(40);
					uiHandler.sendEmptyMessage(40);
					e1.printStackTrace();
					break;
				}
				AppUtils.logMessage("startTime=" + startDate + ",endTime"
						+ endDate);
				// A zero difference means a one-day range, which is still walked.
				if (end.getTime() - start.getTime() >= 0) {
					boolean isUpload = uploadUnsynced(1, startDate);
					// Skips days without data. For example, over a three-day range with only the
					// middle day stored, the first day returns false, startDate moves on, and the
					// second day starts an upload and ends the loop; the third day waits for
					// 10003.
					while (!isUpload) {
						if (startDate.equals(endDate)) { // 单独一天
							if (MyApp.mainHandler != null)
								MyApp.mainHandler.sendEmptyMessage(39);
							uiHandler.sendEmptyMessage(39);
							break;
						} else {
							startDate = AppUtils.addDays(startDate, 1);
							isUpload = uploadUnsynced(1, startDate);
						}
					}
				} else {
					if (MyApp.mainHandler != null)
						MyApp.mainHandler.sendEmptyMessage(39);
					uiHandler.sendEmptyMessage(39);
				}
			} else {
				if (MyApp.mainHandler != null)
					MyApp.mainHandler.sendEmptyMessage(43);
				uiHandler.sendEmptyMessage(43);
			}

			break;
		// Relies on startDate and endDate set by an earlier 10002. On success it advances past the
		// uploaded day, using type 0 so message 42 is not posted again.
		case 10003:
			State state = new State();
			AppUtils.fillFromJson(obj, state);
			if (state.status == 1) {
				if (startDate.equals(endDate)) {
					if (MyApp.mainHandler != null)
						MyApp.mainHandler.sendEmptyMessage(39);
					uiHandler.sendEmptyMessage(39);
					break;
				} else {
					startDate = AppUtils.addDays(startDate, 1);
					boolean isUpload = uploadUnsynced(0, startDate);
					while (!isUpload) {
						if (startDate.equals(endDate)) { // 单独一天
							if (MyApp.mainHandler != null)
								MyApp.mainHandler.sendEmptyMessage(39);
							uiHandler.sendEmptyMessage(39);
							break;
						} else {
							startDate = AppUtils.addDays(startDate, 1);
							isUpload = uploadUnsynced(0, startDate);
						}
					}
				}
			} else {
				if (MyApp.mainHandler != null) {
					MyApp.mainHandler.sendEmptyMessage(40);
				}
				uiHandler.sendEmptyMessage(40);
			}
			break;
		case -1: // 失败状态
			if (MyApp.mainHandler != null)
				MyApp.mainHandler.sendEmptyMessage(40);
			uiHandler.sendEmptyMessage(40);
			break;
		default:
			break;
		}
	}

	public abstract int getOadCharacteristicCount();

	public abstract boolean isReady();

	public abstract boolean reconnect();

	public abstract void sendBytes(byte[] data);

	/**
	 * command[0] selects the packet and the following elements are its arguments; case 4 passes
	 * the whole array to the alarm builder.
	 */
	public void sendCommand(int[] command) {
		switch (command[0]) {
		case 0: {
			byte[] data = PacketBuilder.buildNotify(command[1]);
			Log2.log("普通消息" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 1: {
			// Resource upgrade: command[2] goes into the prepare packet, command[3] is the chunk
			// total, and the packet is resent until the band acknowledges.
			if (command[1] == 2) {
				useResource = true;
				totalPackets = command[3];
				byte[] data = PacketBuilder.buildUpgradePrepare(command[1], command[2]);
				Log2.log("res升级准备消息" + Arrays.toString(data));
				startPeriodicSend(data, 2);
				break;
			}
			// The Bluetooth upgrade sends its prepare packet once and starts a 20 s boot timeout
			// instead of resending.
			bleUpgrading = true;
			byte[] data = PacketBuilder.buildUpgradePrepare(command[1], 1);
			Log2.log("蓝牙升级准备消息" + Arrays.toString(data));
			startBootTimeout();
			sendBytes(data);
			break;
		}
		case 3: {
			byte[] data = PacketBuilder.buildUserProfile(command[1]);
			Log2.log("用户信息" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 4: {
			byte[] data = PacketBuilder.buildAlarms(command);
			Log2.log("闹钟改变" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 11: {
			byte[] data = PacketBuilder.buildSleep(command[1], command[2]);
			Log2.log("更改入眠目标后" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 12: {
			byte[] data = PacketBuilder.buildTimeSync();
			Log2.log("同步时间" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 13: {
			// Sync-state 0 is resent every 6 s until the band answers with code 13 and status 2.
			byte[] data = PacketBuilder.buildSyncState(0);
			Log2.log("同步准备消息" + Arrays.toString(data));
			startPeriodicSend(data, 1);
			break;
		}
		case 20: {
			byte[] data = PacketBuilder.buildVersionRequest();
			Log2.log("获取version消息" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 23: {
			byte[] data = PacketBuilder.buildClearScreen(command[1]);
			Log2.log("清除屏幕信息" + Arrays.toString(data));
			sendBytes(data);
		}
		// falls through to case 24
		case 24: {
			byte[] data = PacketBuilder.buildVibrationConfig();
			Log2.log("Custom Setting" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		case 254: {
			byte[] data = PacketBuilder.buildModeSwitch(command[1]);
			Log2.log("待机消息" + Arrays.toString(data));
			sendBytes(data);
			break;
		}
		default:
			break;
		}
	}

	public abstract void disconnect(BluetoothDevice dev);

	public abstract void discoverServices(BluetoothDevice dev);

	public abstract boolean connect(BluetoothDevice dev);

	public abstract boolean setCharacteristicNotification(int index, boolean enable);

	public abstract boolean writeCharacteristic(int index, byte[] value);

	public void startReconnectTimer(int mode) {
		// reconnectTimer is static. Only the first call's mode takes effect, and it fires
		// after 1 s, then every 30 s.
		if (reconnectTimer == null) {
			reconnectTimer = new Timer();
			reconnectTimer.schedule(
					new ReconnectTask(this, mode),
					1000, RECONNECT_INTERVAL);
		}
	}

	public void setUpgradeType(int type) {
		upgradeType = type;
	}

	/**
	 * Static entry point into the private startSaveThread.
	 */
	public static void startSave(
			API17And18ParentService service, JSONArray data, int year,
			int month, int day, boolean notify) {
		service.startSaveThread(data, year, month, day,
				notify);
	}

	/**
	 * Each call starts its own DataSaveThread for one day; notify is true only when the last
	 * (current) day of a sync is saved.
	 */
	private void startSaveThread(JSONArray data, int year, int month,
			int day, boolean notify) {
		DataSaveThread saveThread = new DataSaveThread(this, year, month,
				day, data, notify);
		saveThread.start();
	}

	/**
	 * Dispatches on byte 2 read as unsigned; bytes 4 and 5 carry the sub-type and status, so
	 * acknowledgements need at least 6 bytes and minute records 12.
	 */
	public void onPacketReceived(byte[] data) {
		Log2.log("回调" + Arrays.toString(data));
		switch (data[2] & 0xff) {
		case 13: // 同步状态回应
			// Status 2 means the band is ready: resending stops, the calling thread waits 2 s,
			// then the first batch is requested with packetIndex reset.
			if (data[4] == 2) {
				packetTimer.cancel();
				packetTimer = null;
				try {
					Log2.sleep(2000);
				} catch (Exception e) {				
					e.printStackTrace();
				}
				packetIndex = 0;
				sendNextBatch();
			} else {
				Log2.log("同步准备失败");
			}
			break;
		case 7:
			Log2.log("返回设备id" + Arrays.toString(data));
			clientHandler.sendMessage(clientHandler.obtainMessage(15, data));
			break;
		case 6:
			handleMinuteRecord(data);
			sendNextBatch();
			break;
		case 8: // 回应
			switch (data[4]) {
			case 1: // 回应image升级
				switch (data[5]) {
				case 1: // 常规成功
					// The progress bar value is the acked packet number (from 1) plus
					// baseProgress. packetIndex is then advanced to the packet being requested
					// next.
					MyApp.globalProgressDialog.setProgress(packetIndex + baseProgress);
					packetIndex++;
					sendNextImagePacket();
					break;
				// In the resource phase completion moves on to the image phase: packetIndex is set
				// to the resource total (later baseProgress) and a new prepare packet is sent.
				// Otherwise the whole upgrade is done (27).
				case 2: // 升级完成
					packetTimer.cancel();
					packetTimer = null;
					if (useResource) {
						packetIndex = totalPackets;
						if (upgradeType == 1) {
							sendUpgradeReadyDefault();
						} else if (upgradeType == 2) {
							sendUpgradeReadyWithVersion();
						}
					} else {
						if (MyApp.mainHandler != null)
							MyApp.mainHandler.sendEmptyMessage(27);
					}
					break;
				case 3: // 传输失败
					packetTimer.cancel();
					packetTimer = null;
					if (MyApp.mainHandler != null)
						MyApp.mainHandler.sendEmptyMessage(28);
					break;
				case 4: // 重新加载升级文件
					if (upgradeType == 1) {
						loadImageFromAssets();
					} else if (upgradeType == 2) {
						loadImageFromCache();
					}
					break;
				// Same branching as 2 after a 4 s wait, but packetTimer is not cancelled here; the
				// prepare packet's startPeriodicSend replaces it.
				case 5:
					if (useResource) {						
						packetIndex = totalPackets;
						Log2.sleep(4000);
						if (upgradeType == 1) {
							sendUpgradeReadyDefault();
						} else if (upgradeType == 2) {
							sendUpgradeReadyWithVersion();
						}
					}else{
						if (MyApp.mainHandler != null)
							MyApp.mainHandler.sendEmptyMessage(25);					
					}
					break;
				case 6:
					packetTimer.cancel();
					packetTimer = null;
					if (MyApp.mainHandler != null) {
						MyApp.mainHandler.sendEmptyMessage(26);
					}
					break;
				}
				break;
			// Sub-types 12 and any other unlisted value post 18 on status 1; sub-type 0 posts 16.
			case 12:
				if (data[5] == 1) {
					clientHandler.sendMessage(clientHandler.obtainMessage(18));
				}

				break;
			case 0:
				if (data[5] == 1) {
					clientHandler.sendMessage(clientHandler.obtainMessage(16));
				}

				break;
			default:
				if (data[5] == 1) {
					clientHandler.sendMessage(clientHandler.obtainMessage(18));
				}
			}
			break;
		case 21:
			clientHandler.sendMessage(clientHandler.obtainMessage(33, data));
			break;
		case 251:
			Log2.log("BAR CODE Revie");			
			break;
		}
	}

	/**
	 * Stops the resend, then stores one record: bytes 7–8 big-endian as m, byte 9 as f, and bytes
	 * 10–11 as e. For example, bytes 7 and 8 of 0x01 and 0x2C give m = 300.
	 */
	private void handleMinuteRecord(byte[] data) {
		packetTimer.cancel();
		packetTimer = null;
		sampleJson = new JSONObject();
		try {
			int minute = ((data[7] & 0xff) << 8) + (data[8] & 0xff);
			int count = ((data[10] & 0xff) << 8) + (data[11] & 0xff);
			sampleJson.put("m", minute);
			sampleJson.put("f", data[9]);
			sampleJson.put("e", count);
			MyApp.dataArray.put(sampleJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing useResource makes the next completion status finish the image phase; -1 goes in
	 * where the resource prepare packet puts command[2].
	 */
	private void sendUpgradeReadyDefault() {
		useResource = false;
		try {
			byte[] data = PacketBuilder.buildUpgradePrepare(1, -1);
			Log2.log("image升级准备消息" + Arrays.toString(data));
			startPeriodicSend(data, 2);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Same as sendUpgradeReadyDefault but sends the stored imageVersion preference, defaulting to
	 * 0.
	 */
	private void sendUpgradeReadyWithVersion() {
		useResource = false;
		try {
			byte[] data = PacketBuilder.buildUpgradePrepare(1, MyApp.prefs
					.getInt("imageVersion", 0));
			Log2.log("image升级准备消息" + Arrays.toString(data));
			startPeriodicSend(data, 2);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Each call posts progress 41 with the incremented packetIndex, then requests the batch for
	 * MyApp.syncMinute and advances it.
	 */
	private void sendNextBatch() {
		if (MyApp.mainHandler != null) {
			Message msg = new Message();
			msg.what = 41;
			msg.arg1 = minutesToSync;
			msg.arg2 = ++packetIndex;
			MyApp.mainHandler.sendMessage(msg);
		}
		if (!MyApp.startDateIsToday) {
			// When the counter reaches 1440, the collected day is saved. The array and counter
			// are then reset, and the calendar moves to the next day before the next batch is
			// built.
			if (MyApp.syncMinute >= 1440) { // 当天数据已经发完了
				Log2.log("length = " + MyApp.dataArray.length());
				startSaveThread(MyApp.dataArray, MyApp.syncYear, MyApp.syncMonth,
						MyApp.syncDay, false);
				MyApp.dataArray = new JSONArray();
				MyApp.syncMinute = 0;
				// 跳到第二天
				MyApp.startCalendar.add(Calendar.DAY_OF_MONTH, 1);
				MyApp.syncYear = MyApp.startCalendar.get(Calendar.YEAR);
				MyApp.syncMonth = MyApp.startCalendar.get(Calendar.MONTH) + 1;
				MyApp.syncDay = MyApp.startCalendar.get(Calendar.DAY_OF_MONTH);
				MyApp.startDateIsToday = AppUtils.isStartDateToday();
			}
			// 发送当天以前的数据
			byte[] data = PacketBuilder.buildSync(MyApp.syncYear, MyApp.syncMonth,
					MyApp.syncDay, MyApp.syncMinute);
			MyApp.syncMinute++;
			startPeriodicSend(data, 1);
		} else { // 准备发送当天数据
			// On the current day, batches are sent while the counter is at most syncEndMinute,
			// inclusive.
			if (MyApp.syncMinute <= MyApp.syncEndMinute) {
				byte[] data = PacketBuilder.buildSync(MyApp.syncYear,
						MyApp.syncMonth, MyApp.syncDay, MyApp.syncMinute);
				MyApp.syncMinute++;
				startPeriodicSend(data, 1);
			} else { // 当天数据发送完成
				// The finish packet is sent once, not resent. The day is saved with notify set if
				// any records came in; otherwise 11 goes to both handlers.
				packetIndex = 0; // 进度归零			
				byte[] finishCommand = PacketBuilder.buildSyncState(1);
				sendBytes(finishCommand);
				// 上传数据
				if (MyApp.dataArray.length() > 0) {
					startSaveThread(MyApp.dataArray, MyApp.syncYear,
							MyApp.syncMonth, MyApp.syncDay, true); // 表示当天发完
				} else {	
					if (MyApp.mainHandler != null)
						MyApp.mainHandler.sendEmptyMessage(11);
					if (MyApp.serviceHandler != null) {
						MyApp.serviceHandler.sendEmptyMessage(11);
					}
				}
			}
		}
	}

	/**
	 * Waits 2 s, then loads res.bin (type 19) or image.bin from assets. totalPackets is the length
	 * divided by 11, rounded up: a 100-byte file gives 9 full chunks plus 1, so 10 packets.
	 * packetIndex restarts at 1 before the first send.
	 */
	private void loadImageFromAssets() {
		AssetManager am = getAssets();
		try {
			Log2.sleep(2000);
			InputStream file;
			if (useResource) {
				fileType = 19;
				file = am.open("res.bin");
				baseProgress = 0;
			} else {
				fileType = MessageType.MSG_UPDATE_DATA.getCode();
				file = am.open("image.bin");
				baseProgress = packetIndex;
			}
			int fileLength = file.available();
			totalPackets = (fileLength / 11)
					+ (fileLength % 11 == 0 ? 0 : 1);
			imageData = new byte[fileLength];
			file.read(imageData);
			file.close();
			packetIndex = 1;
			sendNextImagePacket();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same as loadImageFromAssets but reads from the cache directory; an empty file posts 26 and
	 * sends nothing.
	 */
	private void loadImageFromCache() {
		try {
			Log2.sleep(2000);
			InputStream file;
			if (useResource) {
				fileType = 19;
				file = new FileInputStream(new File(getCacheDir(), "res.bin"));
				baseProgress = 0;
			} else {
				fileType = MessageType.MSG_UPDATE_DATA.getCode();
				file = new FileInputStream(
						new File(getCacheDir(), "image.bin"));
				baseProgress = packetIndex;
			}
			int fileLength = file.available();
			if (fileLength == 0) {
				file.close();
				if (MyApp.mainHandler != null) {
					MyApp.mainHandler.sendEmptyMessage(26);
				}
			} else {
				totalPackets = (fileLength / 11)
                        + (fileLength % 11 == 0 ? 0 : 1);
				imageData = new byte[fileLength];
				file.read(imageData);
				file.close();
				packetIndex = 1;
				sendNextImagePacket();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends chunk packetIndex: 11 bytes at offset (packetIndex - 1) * 11, with the last chunk
	 * holding the remainder. For a 100-byte file, packet 10 holds 100 % 11 = 1 byte at offset 99.
	 * Once packetIndex passes totalPackets nothing is sent, and resending stays stopped.
	 */
	private void sendNextImagePacket() {
		packetTimer.cancel();
		packetTimer = null;
		Log2.log("消息处理成功" + packetIndex);
		if (packetIndex <= totalPackets) {
			byte[] chunk = null;
			if (packetIndex == totalPackets) {
				int len = imageData.length % 11 != 0 ? imageData.length % 11
						: 11;
				chunk = copyRange(imageData, (packetIndex - 1) * 11, len);
			} else {
				chunk = copyRange(imageData, (packetIndex - 1) * 11, 11);
			}
			byte[] command = PacketBuilder.buildFilePacket(totalPackets,
					packetIndex, chunk, fileType);
			Log2.log("send" + totalPackets);
			startPeriodicSend(command, 2);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return createBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initService();
		// Sync code posts 11 and 12 to this handler through MyApp.serviceHandler.
		MyApp.serviceHandler = uiHandler;
		// syncTask is created after initService. uploadUnsynced and triggerUpload pass it on.
		syncTask = new ResultHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every timer stops with the service. The static ones are cleared too, so that the next
		// instance starts its own where this one did.
		for (Timer timer : new Timer[] { packetTimer, mailCheckTimer, syncTimer, reconnectTimer,
				keepAliveTimer, scanTimer, bootTimer }) {
			if (timer != null) {
				timer.cancel();
			}
		}
		syncTimer = null;
		reconnectTimer = null;
	}

}
