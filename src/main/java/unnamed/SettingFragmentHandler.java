/*
 * Routes the setting fragment's replies into changes of its shared fields. The timer and
 * progressDialog serve single requests, pending and pendingDialog serve a sync shown with a
 * horizontal bar, and busy serves uploads. The app-wide syncEnabled flag and global dialog are
 * also changed here. Reconnect codes 4 and 37 decide who receives the Bluetooth controller's
 * callbacks: MyApp.mainHandler when it exists, otherwise this fragment. The pending and busy flags
 * work as guards, so only replies to a request the fragment started change its dialogs or show
 * toasts.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.Timer;

/**
 * Handles the setting screen's device and server replies, keyed by message code. Most branches
 * first cancel the fragment's resend timer and dismiss its dialog, so no retry fires after the
 * reply arrives.
 */
class SettingFragmentHandler extends Handler {
    /**
     * The fragment whose timer, dialogs and flags every branch reads and writes. getActivity()
     * returns null once it is detached, and that value is what the toasts receive.
     */
    final SettingFragment owner;

    /**
     * It is built without a Looper argument, so it binds to the creating thread's looper. That
     * thread must have one, such as the main thread.
     */
    SettingFragmentHandler(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            // If a main handler exists, the controller's callbacks are handed back to it and code
            // 4 is forwarded there. Otherwise this fragment keeps the callbacks and resends
            // command 12 on a timer.
            case 4:
                if (MyApp.mainHandler != null) {
                    // The controller's handler is switched before code 4 is posted, so later
                    // replies go to the main handler instead of here.
                    MyApp.bluetoothController.setHandler(MyApp.mainHandler);
                    MyApp.mainHandler.sendEmptyMessage(4);
                } else {
                    MyApp.bluetoothSupported = true;

                    // A new Timer is stored so that any later reply branch can cancel it. Without
                    // that reference, the timed resends could not be stopped; an earlier one is
                    // cancelled first.
                    if (owner.timer != null) {
                        owner.timer.cancel();
                    }
                    owner.timer = new Timer();
                    AppUtils.startTimedSend(owner.handler, owner.timer, MyApp.bluetoothController,
                            new int[]{12});
                }
                break;
            // Codes 34 and 9 end a waiting request. The order is: stop the timer, close the
            // dialog, then show the result toast.
            case 34:
                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                Log2.log("version ------------------------");
                AppUtils.showToast(owner.getActivity(), R.string.ver_notres);
                break;
            case 9:
                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                AppUtils.showToast(owner.getActivity(), R.string.cleanfail);
                break;

            // Code 33 carries the reply as a byte array in obj. Only the timer is stopped here;
            // the dialog is left for handleVersion.
            case 33:
                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
                // obj must be a byte[]; any other type makes the cast throw ClassCastException.
                owner.handleVersion((byte[]) message.obj);

                break;
            // Codes 13 and 20 end the sync. Both the fragment dialog and the app-wide dialog are
            // closed, and syncEnabled is cleared.
            case 13:

                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                // Clearing syncEnabled also lets PhoneServiceCallListener send its ringing command
                // again.
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                    MyApp.globalProgressDialog = null;
                }
                break;
            // Code 20 repeats exactly what 13 does.
            case 20:
                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                    MyApp.globalProgressDialog = null;
                }
                break;
            // The first progress message creates the bar with max from arg1. Later messages only
            // move progress (arg2), so a changed arg1 is ignored until code 10 arrives.
            case 41:
                // Progress messages that arrive while not pending are dropped, so no bar appears
                // for a sync this fragment did not start. Example: 41 with arg1 100 and arg2 30
                // creates a bar of max 100 at 30. A later 41 with arg1 200 and arg2 60 keeps max
                // 100 and shows 60.
                if (owner.pending) {
                    int max = message.arg1;
                    int progress = message.arg2;
                    if (owner.pendingDialog == null) {
                        owner.pendingDialog = AppUtils.createHorizontalProgressDialog(owner.getActivity(),
                                R.string.syn_loading);
                        owner.pendingDialog.setMax(max);
                        owner.pendingDialog.show();
                    }
                    owner.pendingDialog.setProgress(progress);
                }
                break;
            // Code 10 always rebuilds the bar so that the new total in arg1 takes effect.
            case 10:
                // Example: a bar at max 100 followed by code 10 with arg1 250 is replaced by a
                // fresh bar of max 250 at zero progress.
                if (owner.pending) {
                    int total = message.arg1;
                    if (owner.pendingDialog != null) {
                        owner.pendingDialog.dismiss();
                        owner.pendingDialog = null;
                    }
                    owner.pendingDialog = AppUtils.createHorizontalProgressDialog(owner.getActivity(),
                            R.string.syn_loading);
                    owner.pendingDialog.setMax(total);
                    owner.pendingDialog.show();
                }
                break;
            // Codes 12, 11 and 31 always close the bar, but the toast shows only while pending.
            // Clearing pending makes a repeated code toast once at most.
            case 12:
                // The bar is closed even when pending is already false, so a stray code still
                // removes a leftover bar.
                if (owner.pendingDialog != null) {
                    owner.pendingDialog.dismiss();
                    owner.pendingDialog = null;
                }
                if (owner.pending) {
                    owner.pending = false;
                    AppUtils.showToast(owner.getActivity(), R.string.syn_fail);
                }
                break;
            case 11:
                if (owner.pendingDialog != null) {
                    owner.pendingDialog.dismiss();
                    owner.pendingDialog = null;
                }
                if (owner.pending) {
                    owner.pending = false;
                    AppUtils.showToast(owner.getActivity(), R.string.syn_success);
                }
                break;
            case 31:
                if (owner.pendingDialog != null) {
                    owner.pendingDialog.dismiss();
                    owner.pendingDialog = null;
                }
                if (owner.pending) {
                    owner.pending = false;
                    AppUtils.showToast(owner.getActivity(), R.string.earlysyn);
                }
                break;
            // Code 18 ends the wait silently: there is no toast and no flag changes.
            case 18:
                if (owner.timer != null) {
                    owner.timer.cancel();
                    owner.timer = null;
                }
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }
                break;
            case 29:
                // The firmware update screen is found by action string. If no activity matches,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent("one.intent.action.BLUE_FW_UPDATE");
                owner.startActivity(intent);
                break;
            // Codes 25 to 28 end an upgrade. They clear syncEnabled and close the global dialog
            // without setting it to null.
            case 25:

                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    // The dismissed dialog stays referenced in MyApp.globalProgressDialog, so a
                    // later 13 or 20 dismisses it again before clearing it.
                    MyApp.globalProgressDialog.dismiss();
                }
                AppUtils.showToast(owner.getActivity(), R.string.upgrade_success);
                break;
            case 26:

                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                }
                // Code 26 also closes the fragment's own spinner; 25, 27 and 28 leave it open.
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                    owner.progressDialog = null;
                }

                AppUtils.showToast(owner.getActivity(), R.string.upgrade_fail);
                break;

            case 27:
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                }
                AppUtils.showToast(owner.getActivity(), R.string.earlynew);
                break;
            case 28:
                MyApp.syncEnabled = false;
                if (MyApp.globalProgressDialog != null) {
                    MyApp.globalProgressDialog.dismiss();
                }
                AppUtils.showToast(owner.getActivity(), R.string.donotupgrade);
                break;
            case 30:
                // Code 30 only shows a toast; any timer or dialog is left as it was.
                AppUtils.showToast(owner.getActivity(), R.string.device_error);
                break;
            // Codes 42 and 44 swap in a new spinner only while busy. The old one is dismissed
            // first so that two dialogs never stack.
            case 42:
                // Outside busy, 42 does nothing, so a late 42 after an upload has finished opens
                // no spinner.
                if (owner.busy) {
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                        owner.progressDialog = null;
                    }
                    owner.progressDialog = AppUtils.createSpinnerDialog(owner.getActivity(),
                            R.string.upload);
                    owner.progressDialog.show();
                }
                break;

            // Codes 39, 40 and 43 finish an upload. Clearing busy means only the first of them
            // shows a toast.
            case 39:

                if (owner.busy) {
                    owner.busy = false;
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                        owner.progressDialog = null;
                    }
                    AppUtils.showToast(owner.getActivity(), R.string.upload_suc);
                }
                break;

            case 40:

                if (owner.busy) {
                    owner.busy = false;
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                        owner.progressDialog = null;
                    }
                    AppUtils.showToast(owner.getActivity(), R.string.upload_fail);
                }
                break;
            case 43:
                if (owner.busy) {
                    owner.busy = false;
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                        owner.progressDialog = null;
                    }
                    AppUtils.showToast(owner.getActivity(), R.string.notfound);
                }
                break;
            case 44:
                if (owner.busy) {
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                        owner.progressDialog = null;
                    }
                    owner.progressDialog = AppUtils.createSpinnerDialog(owner.getActivity(), R.string.uprequest);
                    owner.progressDialog.show();
                }
                break;

            case 45:
                // Delegates to the fragment, with no change to the timer or dialogs.
                owner.updateBindVisibility();
                break;

            case 23:
                owner.scrollView.fullScroll(View.FOCUS_DOWN);
                break;

            // Same hand-off as code 4. Without a main handler, this fragment sends command 12 and
            // then the user's height.
            case 37:
                if (MyApp.mainHandler != null) {
                    MyApp.bluetoothController.setHandler(MyApp.mainHandler);
                    // The main handler receives 37 rather than 4 and can tell the two hand-offs
                    // apart.
                    MyApp.mainHandler.sendEmptyMessage(37);

                } else {
                    Log2.log("\u91cd\u8fde\u6210\u529f\uff0c\u6253\u5f00\u670d\u52a1\u6210\u529f\u8fd4\u56deMain================>");
                    // Pauses between the commands sent to the device.
                    Log2.sleep(500);
                    // Unlike code 4, command 12 is sent once directly, with no timer that could
                    // resend or be cancelled.
                    MyApp.bluetoothController.sendData(new int[]{12});
                    int height;
                    // Example: "5.5" feet gives 5.5 × 0.3048 × 100 = 167.64, which truncates to
                    // 167. A non-numeric height makes Float.parseFloat throw.
                    if (MyApp.myInfo.heightType == 2) {
                        // height is given in feet
                        height = (int) (Float.parseFloat(MyApp.myInfo.height) * 0.3048f * 100.0);
                    } else {
                        // The value is otherwise read as metres: "1.75" gives 175.
                        height = (int) (Float.parseFloat(MyApp.myInfo.height) * 100);
                    }
                    // A zero or negative height is never sent to the device.
                    if (height > 0) {
                        Log2.sleep(500);
                        // Command 3 is paired with the height in centimetres, because both
                        // branches above scale to centimetres.
                        MyApp.bluetoothController.sendData(new int[]{3, height});
                    }
                }
                break;
            // Any other code is ignored.
            default:
                break;
        }
    }
}
