/*
 * Dispatches device and upgrade messages for the main screen by their what code. Selected codes
 * are first copied to the settings page if that page exists, then every message is handled by the
 * second switch. Upgrade results clear the shared sync flag, dismiss the global progress dialog
 * and show a toast. Connection events cancel or restart the activity's timer and update the
 * disconnect tip through static helpers on MainActivity. Codes with no case are ignored.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.Timer;

public class MainActivityHandler extends Handler {
	
    /**
     * The main screen whose timer, fragments and handlers every case reads and writes through
     * MainActivity's static helpers.
     */
    final MainActivity activity;

    public MainActivityHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
	
    @Override
	public void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        // device callbacks are also passed on to the settings page
        if(MainActivity.getSettingFragment(activity) != null) {
	        // Only the codes listed here reach the settings page, and they are forwarded before
	        // the second switch runs. So 13 and 20 are both forwarded and then handled below,
	        // while codes such as 33 or 38 are handled here only.
	        switch (msg.what) {
	    		case 13:
				case 20:
	    		case 31:
	    		case 11:
	    		case 10:
	    		case 41:
	    		case 12:
	    		case 42:
	    		case 39:
	    		case 40:
	    		case 43:
	    		case 44:
	    			MainActivity.getSettingFragment(activity).forwardMessage(msg);
	    			break;
	    	}
        }
        
        // Each case ends in break, so exactly one branch runs per message.
        switch (msg.what) {
    	    case 29 : {
                // Opens the next screen through an implicit intent action rather than a named
                // class.
                Intent intent = new Intent("one.intent.action.BLUE_FW_UPDATE");
                activity.startActivity(intent);
                break;
            }
    	    
            // Cases 25 to 28 share one pattern. They clear the sync flag, which the dialog
            // listeners check before accepting a new request. They dismiss the shared progress
            // dialog if it is shown and toast a result string. Unlike 13 and 20, they leave
            // MyApp.globalProgressDialog set.
            case 28 : {
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                }
                AppUtils.showToast(activity, R.string.donotupgrade);
                break;
            }
            case 26 : {
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                }
                AppUtils.showToast(activity, R.string.upgrade_fail);
                break;
            }
            case 27: {
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null)
                    MyApp.globalProgressDialog.dismiss();
                AppUtils.showToast(activity, R.string.earlynew);
                break;
            }
            case 25: { 

                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                }
                AppUtils.showToast(activity, R.string.upgrade_success);
                break;
            }
            case 30: {
                AppUtils.showToast(activity, R.string.device_error);
                break;
            }
            // Restarts the sync timer through the activity; case 18 does the same.
            case 9:
                Log2.log("获取设备数据失败");
                MainActivity.startSyncTimerFor(activity);
                break;
            // Replaces any running timer with a fresh one. The old Timer is cancelled and cleared
            // first, then AppUtils.startTimedSend schedules command 12 through the Bluetooth
            // controller on the new timer.
            case 4: {
                Log2.log("打开服务成功返回Main");
                MainActivity.updateDisconnectTipFor(activity, false, false);
                MyApp.bluetoothSupported = true;
                if (MainActivity.getTimer(activity) != null) {
                    MainActivity.getTimer(activity).cancel();
                    MainActivity.setTimer(activity, null);
                }
                MainActivity.setTimer(activity, new Timer());
                AppUtils.startTimedSend(MainActivity.getConnHandler(activity), MainActivity.getTimer(activity), MyApp.bluetoothController, new int[]{12});
                break;
            }
            // Cases 13 and 20 are identical. They stop the timer, clear the sync flag, dismiss and
            // null the global progress dialog, and show the disconnect tip with both flags true.
            case 13: {
                if (MainActivity.getTimer(activity) != null) {
                    MainActivity.getTimer(activity).cancel();
                    MainActivity.setTimer(activity, null);
                }
                
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                    MyApp.globalProgressDialog = null;
                }
                MainActivity.updateDisconnectTipFor(activity, true, true);
                break;
            }
            case 14: {
                MainActivity.updateDisconnectTipFor(activity, false, false);
            	break;
            }
            case 18: {
            	Log2.log("正常回应");
                MainActivity.startSyncTimerFor(activity);
                break;
            }
            case 20: {
                if (MainActivity.getTimer(activity) != null) {
                    MainActivity.getTimer(activity).cancel();
                    MainActivity.setTimer(activity, null);
                }
                
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                    MyApp.globalProgressDialog = null;
                }
                MainActivity.updateDisconnectTipFor(activity, true, true);
                break;
            }
            // The payload is a date String handed to the personal page; nothing happens when that
            // page is absent.
            case 38: {
                if (MainActivity.getPersonalFragment(activity) != null) {
                    String date = (String)msg.obj;
                    MainActivity.getPersonalFragment(activity).onDayDataChanged(date);
                }
                break;
            }
            // After Log2.sleep(500L), this case sends command 12 directly. It then removes any
            // pending MSG_BT_START and MSG_BT_START + 1 messages before posting one MSG_BT_START
            // 500 ms later. As a result, repeated reconnects leave a single pending start.
            case 37: {
                Log2.log("重连成功，打开服务成功返回Main================>");
                MainActivity.updateDisconnectTipFor(activity, false, false);
                Log2.sleep(500L);
                MyApp.bluetoothController.sendData(new int[]{12});
                MainActivity.getUiHandler(activity).removeMessages(MainHandler.MSG_BT_START);
                MainActivity.getUiHandler(activity).removeMessages(MainHandler.MSG_BT_START + 1);
                MainActivity.getUiHandler(activity).sendEmptyMessageDelayed(MainHandler.MSG_BT_START, 500L);
                break;
            }
            // The timer is stopped before the version bytes are processed; the payload must be a
            // byte array or the cast throws ClassCastException.
            case 33: {
                
                if (MainActivity.getTimer(activity) != null) {
                    MainActivity.getTimer(activity).cancel();
                    MainActivity.setTimer(activity, null);
                }
                
                byte[] versionBytes = (byte[])msg.obj;
                MainActivity.handleVersionBytesFor(activity, versionBytes);
                break;
            }
            // Only stops the timer.
            case 34: {
                
                if (MainActivity.getTimer(activity) != null) {
                    MainActivity.getTimer(activity).cancel();
                    MainActivity.setTimer(activity, null);
                }
                break;
            }
            default:
                break;
    	}
    }
    
}
