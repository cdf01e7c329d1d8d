/*
 * A single Robolectric test that boots the app as a device would. It starts a ServiceAppServer on
 * a free port, points serviceApp.url at it and marks Bluetooth LE as present. It then launches the
 * manifest's launcher activity and follows every activity each screen starts until none is
 * pending. The last screen's visible texts are printed, and its decor view is drawn into a 480 by
 * 800 bitmap and saved as PNG. The server is stopped in finally, even when a step throws.
 */
package com.lanvavik.one;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ServiceAppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the web service stand-in on this machine, then the manifest's launcher
 * activity under Robolectric on a phone with Bluetooth LE, past the splash; prints the screen it lands
 * on and saves target/start.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

	@Test
	public void start() throws Exception {
		ServiceAppServer server = new ServiceAppServer(0);
		server.start();
		// Set before getApplication below creates the app under the lazy setting.
		System.setProperty("serviceApp.url", server.baseUrl());
		try {
			// The phone the app is made for has Bluetooth LE: declared before the app is created (lazily, below).
			Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
			shadowOf(system.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity shown = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class), launch).setup().get();
			// Advances the looper clock 1600 ms so the first screen's delayed messages come due
			// before its started activities are read.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			Intent next;
			// getNextStartedActivity removes the intent it returns, so the loop ends once the
			// newest screen has started nothing.
			while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(cls, next).setup().get();
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			System.out.println("Screen: " + shown.getClass().getName());
			View root = shown.getWindow().getDecorView();
			printTexts(root);
			// Exact specs fix the size; without measure and layout the views have zero size and
			// draw nothing.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree, and empty
	 * texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
