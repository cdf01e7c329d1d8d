/*
 * Click handler for a dialog's camera option. It picks a new file name, starts the system camera
 * with an output file of that name, then closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lanvavik.one.activity.MyApp;

import java.io.File;

class CameraCaptureClickListener implements View.OnClickListener {

	private final Activity activity;
	private final Dialog dialog;

	CameraCaptureClickListener(Activity activity, Dialog dialog) {

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {

		// ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT asks the camera app to write the full image to
		// the given file.
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is kept in MyApp.captureFileName; the millisecond timestamp gives each capture
		// its own name.
		MyApp.captureFileName = "temp"+System.currentTimeMillis()+".png";
		// 照片存储到外部存储根目录
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/"+MyApp.captureFileName)));
		// The result comes back to this activity's onActivityResult with request code 1. The
		// dialog is dismissed only after the camera has been launched.
		activity.startActivityForResult(intentFromCapture, 1);
		dialog.dismiss();
	}
}
