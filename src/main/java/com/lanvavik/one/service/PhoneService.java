/*
 * Watches call-state changes while the service is alive. onCreate registers a PhoneStateListener
 * with the TelephonyManager, and onDestroy unregisters it and clears the handler created alongside
 * it.
 */
package com.lanvavik.one.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import unnamed.PhoneServiceCallListener;
import unnamed.IncomingCallHandler;

/**
 * Listens to the call state while it runs and alerts the band on ringing through
 * PhoneServiceCallListener. Nothing starts it: the manifest's PhoneBroadcastReceiver is the call-alert
 * path in use, so a call alerts once.
 */
public class PhoneService extends Service {
	private Handler handler;
	private PhoneStateListener listener;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new IncomingCallHandler(this);
		listener = new PhoneServiceCallListener(this, null);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,
				PhoneStateListener.LISTEN_NONE);
		// Unregistering with LISTEN_NONE stops new call-state callbacks first; then any messages
		// still queued on the handler are dropped, so none run after the service is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
}
