/*
 * Handles a logout click. When a network is available, it swaps any open progress dialog for a
 * fresh spinner, clears searchMode, marks the owner as uploading and calls requestUnbind.
 */
package unnamed;

import android.view.View;

import com.lanvavik.one.activity.R;

class LogOffClickListener implements View.OnClickListener {
    final SettingFragment owner;

    LogOffClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Same as unbind except that searchMode is set to false. With no network, nothing else runs
        // besides the toast.
        if (!HttpUtils.isNetworkAvailable(owner.getActivity())) {
            AppUtils.showToast(owner.getActivity(), R.string.pleaseCheckNetwork);
        } else {
            // The old dialog is dismissed first so only one spinner stays on screen, and its
            // reference is then replaced by the new one.
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }
            owner.progressDialog = AppUtils.createSpinnerDialog(owner.getActivity(),
                    R.string.cancle_loading);
            owner.progressDialog.show();
            owner.searchMode = false;
            owner.uploading = true;
            owner.requestUnbind();
        }
    }
}
