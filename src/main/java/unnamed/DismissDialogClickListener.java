/*
 * Click listener that dismisses the dialog it was given.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	
	private final Dialog dialog;
	
	DismissDialogClickListener(Dialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		dialog.dismiss();
	}
}
