/*
 * Click handler that starts an unbind on SettingFragment. With no network it only shows a toast.
 * Otherwise it replaces any spinner with a new one, sets the fragment's flags and calls
 * requestUnbind, and the spinner is still up when this returns.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.R;

class UnbindDeviceClickListener implements View.OnClickListener {
    final SettingFragment owner;

    UnbindDeviceClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Same as log off except that searchMode is set to true. Both set uploading before
        // requestUnbind so the request is marked in progress.
        if (!HttpUtils.isNetworkAvailable(owner.getActivity())) {
            AppUtils.showToast(owner.getActivity(), R.string.pleaseCheckNetwork);
        } else {
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }
            // Any earlier spinner is dismissed first so that only one stays on screen.
            owner.progressDialog = AppUtils.createSpinnerDialog(owner.getActivity(),
                    R.string.cancle_loading);
            owner.progressDialog.show();
            owner.searchMode = true;
            owner.uploading = true;
            owner.requestUnbind();
        }
    }
}
