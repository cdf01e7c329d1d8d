package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the gallery to pick an image, then closes the dialog. The picked image comes back to
 * onActivityResult with request code 2.
 */
class GalleryClickListener implements View.OnClickListener {

	private final Activity activity;
	private final Dialog dialog;

	GalleryClickListener(Activity activity, Dialog dialog) {

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {

		Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intentFromGallery, 2);
		dialog.dismiss();
	}
}
