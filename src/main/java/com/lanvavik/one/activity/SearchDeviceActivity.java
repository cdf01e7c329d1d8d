/*
 * Scans for Bluetooth devices, lists them, connects to the one the user taps, and then runs the
 * server-driven bind handshake before opening MainActivity. onResume points MyApp.activeHandler at
 * connectHandler and starts a scan. During the scan, connectHandler is also given to
 * MyApp.bluetoothController, and found devices come back through callAddDevice. A tap stops the
 * scan, shows a spinner, arms a 20-second ConnectTimeoutTask and connects. Server replies arrive
 * in onResult, and bindDevice persists the result. The static accessors at the end let the outside
 * handlers, tasks and listeners read and drive the activity's private state, which they share with
 * it.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.one.R;
import com.lanvavik.one.bean.State;
import com.lanvavik.one.view.XListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SearchDeviceHandler;
import unnamed.SearchConnectHandler;
import unnamed.ConnectTimeoutTask;
import unnamed.ProductBindThread;
import unnamed.DismissErrorDialogListener;
import unnamed.FirmwareUpdateDialogListener;
import unnamed.BindConfirmListener;
import unnamed.CancelConnectListener;
import unnamed.DeviceListAdapter;
import unnamed.OnResultListener;
import unnamed.ResultHandler;
import unnamed.HttpUtils;
import unnamed.AppUtils;
import unnamed.XListViewListener;
import unnamed.Log2;

public class SearchDeviceActivity extends Activity implements AdapterView.OnItemClickListener,
		OnResultListener, XListViewListener, View.OnClickListener {
	private ImageView quitImage;
	private ImageView animImage1;
	private ImageView animImage2;
	private ImageView animImage3;
	private ImageView animImage4;
	private ImageView searchImage;
	private XListView deviceList;
	private ProgressDialog progressDialog;
	private Animation animation1 = null;
	private Animation animation2 = null;
	private Animation animation3 = null;
	private Animation animation4 = null;

	/**
	 * Guards setScanning so repeated start or stop calls do nothing, and makes addDevice drop
	 * results that arrive after the scan has stopped.
	 */
	private boolean scanning = false;
	/**
	 * Read once from the "isBind" preference in onCreate and only exposed through isBound.
	 */
	private boolean bound = false;

	/**
	 * Empty until set from outside through setMacAddress; bindDevice saves whatever value it holds
	 * then.
	 */
	private String macAddress = "";
	/**
	 * Rebuilt by processProductBytes as 24 lowercase hex characters, and cleared first on each
	 * call.
	 */
	private String productNumber = "";
	private String email;
	private ResultHandler connectHelper;

	/**
	 * A single timer serves both the connect timeout and the timed height send, so each starter
	 * cancels the previous one first; onPause cancels it too.
	 */
	private Timer timer;
	private Dialog errorDialog;
	/**
	 * Backs the adapter; a list position maps to index position minus 1 because of the header row.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	private DeviceListAdapter deviceAdapter;
	/**
	 * -1 means no device is selected; it is reset on every scan start.
	 */
	private int selectedIndex = -1;
	private AlertDialog bindDialog;
	private Handler handler = new SearchDeviceHandler(this);
	/**
	 * Given to the Bluetooth controller while scanning and set as MyApp.activeHandler in onResume,
	 * so scan and connection events are delivered through it.
	 */
	private Handler connectHandler = new SearchConnectHandler(this);
	private BluetoothDevice selectedDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_devices);

		email = MyApp.prefs.getString("email", "");
		bound = MyApp.prefs.getBoolean("isBind", false);

		connectHelper = new ResultHandler(this);
		initViews();
	}

	private void initViews() {
		quitImage = (ImageView) findViewById(R.id.search_quit_image);
		animImage1 = (ImageView) findViewById(R.id.search_anim_image1);
		animImage2 = (ImageView) findViewById(R.id.search_anim_image2);
		animImage3 = (ImageView) findViewById(R.id.search_anim_image3);
		animImage4 = (ImageView) findViewById(R.id.search_anim_image4);
		searchImage = (ImageView) findViewById(R.id.search_image);
		deviceList = (XListView) findViewById(R.id.search_device_list);

		// Four separate Animation objects are loaded from the same resource; each is handed out
		// through its own getter.
		animation1 = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);
		animation2 = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);
		animation3 = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.alpha_scale);

		quitImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		deviceAdapter = new DeviceListAdapter(this, this, devices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(this);
		deviceList.setListener(this);
		deviceAdapter.notifyDataSetChanged();
	}

	private void setScanning(boolean scan) {
		if (scan) {
			// Starting requires that no scan is running and that AppUtils.checkBleReady passes;
			// otherwise the call does nothing.
			if (scanning == false && AppUtils.checkBleReady(this)) {
				scanning = true;
				MyApp.bluetoothController.setHandler(connectHandler);
				MyApp.bluetoothController.setScanning(true);
				// Messages 1 to 4 are staggered at 0, 800, 1300 and 1800 ms, and message 5 is sent
				// when scanning stops.
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessageDelayed(2, 800);
				handler.sendEmptyMessageDelayed(3, 1300);
				handler.sendEmptyMessageDelayed(4, 1800);
				selectedIndex = -1;
				// Clearing the list here means results from an earlier scan never mix with the new
				// one.
				devices.clear();
				deviceAdapter.notifyDataSetChanged();
			}
		} else {
			if (scanning) {
				scanning = false;
				MyApp.bluetoothController.setScanning(false);
				handler.sendEmptyMessage(5);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_quit_image:
			// The editor is obtained first, but the separate clear().commit() wipes every
			// preference before it. Only isLogin and email, written afterwards, survive the
			// log-out.
			SharedPreferences.Editor editor = MyApp.prefs.edit();
			MyApp.dayDataStore.clearData();
			MyApp.prefs.edit().clear().commit();
			MyApp.session = null;
			editor.putBoolean("isLogin", true);
			editor.putString("email", MyApp.myInfo.accountNumber);
			editor.commit();
			Intent intent = new Intent(SearchDeviceActivity.this,
					LoginActivity.class);
			// CLEAR_TOP removes activities above an existing LoginActivity instead of stacking a
			// new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			setScanning(false);
			finish();
			break;
		case R.id.search_image:
			setScanning(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header row, so positions are shifted by one
		selectedIndex = (position - 1);
		// Tapping the first device, at position 1, selects index 0.
		selectedDevice = devices.get(selectedIndex);
		deviceAdapter.notifyDataSetChanged();

		// The scan is stopped before connecting; setScanning(false) also sends message 5.
		setScanning(false);

		// Any earlier spinner is dismissed so that only one is ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = AppUtils.createSpinnerDialog(this,
				R.string.conn_loading);
		progressDialog.show();
		startConnectTimer();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(6);
	}

	@Override
	public void onResult(int what, String resultStr) {
		Log2.log("resour = " + resultStr);

		switch (what) {
		// -1 is the failure path: it unbinds, closes the spinner, marks BLE idle again,
		// disconnects the selected device and shows the connection-failed toast.
		case -1:
			AppUtils.startUnbind(connectHelper);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			MyApp.bleIdle = true;
			MyApp.bluetoothController.disconnect(selectedDevice);
			AppUtils.showToast(this, R.string.connfail);
			break;

		// 100 carries the server state as JSON; the "status" field picks the branch.
		case 100:
			State state = new State();
			AppUtils.fillFromJson(resultStr,state);
			switch(state.status) {
			// Status 1 sends command {23, 8}, then blocks the calling thread for 500 ms before
			// starting the timed height send.
			case 1:
				MyApp.bluetoothController.sendData(new int[]{23, 8});
				try {
					Thread.sleep(500);
				} catch (Exception e) {

				}
				sendHeightData();
				return;
			// Status 3 means the device is bound to someone else. If "bindUser" is missing, empty
			// or the JSON fails to parse, bindUser stays null or empty and the message without a
			// user name is shown.
			case 3:
			String bindUser = null;
				try {
					JSONObject data = new JSONObject(resultStr);
					bindUser = data.getString("bindUser");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String msg;
				if (bindUser == null || bindUser.length() == 0) {
					msg = getString(R.string.ble_binding_no_user);
				} else {
					// Locale.US keeps the formatting independent of the device language.
					msg = String.format(Locale.US,
							getString(R.string.ble_binding), bindUser);
				}
				AppUtils.startUnbind(connectHelper);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				MyApp.bleIdle = true;
				MyApp.bluetoothController.disconnect(selectedDevice);
				AppUtils.showToast(this, msg);
				return;
			// Any other status is ignored.
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Arms a 20000 ms ConnectTimeoutTask and marks BLE busy before calling connect; the timer is
	 * canceled in onPause and replaced by sendHeightData.
	 */
	private void startConnectTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		timer.schedule(new ConnectTimeoutTask(this), 20000);
		MyApp.bleIdle = false;
		MyApp.bluetoothController.connect(selectedDevice);
	}

	private void addDevice(BluetoothDevice device) {
		// Duplicates are detected with BluetoothDevice.equals through ArrayList.contains.
		if (scanning == false || devices.contains(device))
			return;
		// The list becomes visible with the first device found.
		deviceList.setVisibility(View.VISIBLE);
		devices.add(device);
		deviceAdapter.notifyDataSetChanged();
	}

	private void processProductBytes(byte[] scanResult) {
		// Without a network nothing is parsed and the bind thread never starts: the spinner closes
		// and the band is released.
		if (HttpUtils.isNetworkAvailable(this) == false) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			MyApp.bleIdle = true;
			MyApp.bluetoothController.disconnect(selectedDevice);
			AppUtils.showToast(this, R.string.pleaseCheckNetwork);
			return;
		}

		// The scan record must hold at least 16 bytes, because indexes 4 to 15 are read.
		productNumber = "";

		// bytes 4..15 hold the product number, written as hex
		for (int i = 4; i < 16; i++) {
			// Masking with 0xFF turns a signed byte such as -1 into 255, giving "ff"; a byte of 10
			// gives "a", which is padded to "0a".
			String temp = Integer.toHexString(scanResult[i] & 0xFF);
			productNumber += (temp.length() == 1 ? "0" + temp : temp);
		}

		// The bind thread reads productNumber, so it must start only after the loop has finished.
		new ProductBindThread(this).start();
	}

	/**
	 * Marks the device bound in memory and in preferences, sends command {0, 6} to the device,
	 * then replaces this screen with MainActivity.
	 */
	private void bindDevice() {
		MyApp.deviceBound = true;

		MyApp.myInfo.productNumber = productNumber;
		MyApp.myInfo.macAddress = macAddress;

		SharedPreferences.Editor editor = MyApp.prefs.edit();
		editor.putString("productNumber", productNumber);
		editor.putString("macAddress", macAddress);
		editor.putBoolean("isBind", true);
		editor.commit();

		MyApp.bluetoothController.sendData(new int[]{0, 6});

		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void sendHeightData() {
		int height;
		// height type 2 is given in feet, the device takes centimetres
		if(MyApp.myInfo.heightType == 2) {
			// For example, a height of "5.5" gives 5.5 × 0.3048 × 100 = 167.64, truncated to 167.
			// For any other type, "1.75" gives 175. A value that is not a number throws
			// NumberFormatException.
			height =  (int) (Float.parseFloat(MyApp.myInfo.height) * 0.3048f * 100.0);
		} else {
			height =  (int) (Float.parseFloat(MyApp.myInfo.height) * 100.0f);
		}

		// This cancels the pending connect timeout, so it no longer fires once the height send
		// begins.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		int[] heightCommand = { 3, height };
		// The timed send reports through connectHandler, using the fresh timer created just above.
		AppUtils.startTimedSend(connectHandler, timer, MyApp.bluetoothController, heightCommand);
	}

	private void showErrorDialog() {
		errorDialog = AppUtils.createRequestDialog(this);
		// The dialog cannot be dismissed by back or by an outside touch, so one of its two buttons
		// must close it.
		errorDialog.setCancelable(false);
		errorDialog.setCanceledOnTouchOutside(false);
		TextView messageText = (TextView) errorDialog.findViewById(R.id.mydiatv);
		messageText.setText(R.string.blue_error);
		messageText.setTypeface(MyApp.cnTypeface);
		((Button) errorDialog.findViewById(R.id.req_cancle))
				.setTypeface(MyApp.cnTypeface);
		((Button) errorDialog.findViewById(R.id.req_sure)).setTypeface(MyApp.cnTypeface);
		errorDialog.findViewById(R.id.req_cancle).setOnClickListener(
				new DismissErrorDialogListener(this));
		errorDialog.findViewById(R.id.req_sure).setOnClickListener(
				new FirmwareUpdateDialogListener(this));
		errorDialog.show();
	}

	private void showBindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = this.getString(R.string.tip_str);

		String msg = this.getString(R.string.req_bind);

		// The positive button goes to BindConfirmListener and the negative button to
		// CancelConnectListener.
		builder.setPositiveButton(R.string.app_yes, new BindConfirmListener(this));

		builder.setNegativeButton(R.string.app_no, new CancelConnectListener(this));

		// Dismissing the earlier dialog ensures that repeated calls never stack two bind prompts.
		if (bindDialog != null) {
			bindDialog.dismiss();
			bindDialog = null;
		}

		bindDialog = builder.create();
		bindDialog.setTitle(title);
		bindDialog.setCancelable(false);
		bindDialog.setCanceledOnTouchOutside(false);
		bindDialog.setMessage(msg);
		// Passing 0 shows no icon.
		bindDialog.setIcon(0);
		bindDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Canceling here also drops a pending connect timeout or height send when the screen
		// leaves the foreground.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		setScanning(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered before scanning starts, so the first scan events already reach
		// connectHandler.
		MyApp.activeHandler = connectHandler;
		setScanning(true);
	}

	// accessors for the handlers, tasks and listeners outside this class

	public static ImageView getAnimImage1(SearchDeviceActivity activity) {
		return activity.animImage1;
	}

	/**
	 * Replaces the field without dismissing the dialog that was there before.
	 */
	public static void setErrorDialog(SearchDeviceActivity activity, Dialog dialog) {
		activity.errorDialog = dialog;
	}

	public static void setProgressDialog(SearchDeviceActivity activity, ProgressDialog dialog) {
		activity.progressDialog = dialog;
	}

	/**
	 * Goes through addDevice, so its scanning and duplicate checks still apply.
	 */
	public static void callAddDevice(SearchDeviceActivity activity, BluetoothDevice device) {
		activity.addDevice(device);
	}

	public static void setMacAddress(SearchDeviceActivity activity, String macAddress) {
		activity.macAddress = macAddress;
	}

	/**
	 * The caller's timer replaces the field; the old timer is not canceled.
	 */
	public static void setTimer(SearchDeviceActivity activity, Timer timer) {
		activity.timer = timer;
	}

	public static void callSetScanning(SearchDeviceActivity activity, boolean scan) {
		activity.setScanning(scan);
	}

	public static void callProcessProductBytes(SearchDeviceActivity activity, byte[] scanResult) {
		activity.processProductBytes(scanResult);
	}

	public static Animation getAnimation1(SearchDeviceActivity activity) {
		return activity.animation1;
	}

	public static ImageView getAnimImage2(SearchDeviceActivity activity) {
		return activity.animImage2;
	}

	public static Animation getAnimation2(SearchDeviceActivity activity) {
		return activity.animation2;
	}

	public static ImageView getAnimImage3(SearchDeviceActivity activity) {
		return activity.animImage3;
	}

	public static Animation getAnimation3(SearchDeviceActivity activity) {
		return activity.animation3;
	}

	public static ImageView getAnimImage4(SearchDeviceActivity activity) {
		return activity.animImage4;
	}

	public static Animation getAnimation4(SearchDeviceActivity activity) {
		return activity.animation4;
	}

	public static Handler getHandler(SearchDeviceActivity activity) {
		return activity.handler;
	}

	public static XListView getDeviceList(SearchDeviceActivity activity) {
		return activity.deviceList;
	}

	public static Timer getTimer(SearchDeviceActivity activity) {
		return activity.timer;
	}

	public static ProgressDialog getProgressDialog(SearchDeviceActivity activity) {
		return activity.progressDialog;
	}

	public static boolean isBound(SearchDeviceActivity activity) {
		return activity.bound;
	}

	public static void callShowBindDialog(SearchDeviceActivity activity) {
		activity.showBindDialog();
	}

	public static ResultHandler getConnectHelper(SearchDeviceActivity activity) {
		return activity.connectHelper;
	}

	public static BluetoothDevice getSelectedDevice(SearchDeviceActivity activity) {
		return activity.selectedDevice;
	}

	/**
	 * Cancels the current timer before starting the timed height send.
	 */
	public static void callSendHeightData(SearchDeviceActivity activity) {
		activity.sendHeightData();
	}

	public static void callBindDevice(SearchDeviceActivity activity) {
		activity.bindDevice();
	}

	public static void callShowErrorDialog(SearchDeviceActivity activity) {
		activity.showErrorDialog();
	}

	/**
	 * Returns -1 when nothing has been tapped since the last scan started.
	 */
	public static int getSelectedIndex(SearchDeviceActivity activity) {
		return activity.selectedIndex;
	}

	public static Handler getConnectHandler(SearchDeviceActivity activity) {
		return activity.connectHandler;
	}

	public static String getProductNumber(SearchDeviceActivity activity) {
		return activity.productNumber;
	}

	public static String getEmail(SearchDeviceActivity activity) {
		return activity.email;
	}

	public static String getMacAddress(SearchDeviceActivity activity) {
		return activity.macAddress;
	}

	public static Dialog getErrorDialog(SearchDeviceActivity activity) {
		return activity.errorDialog;
	}
}
