/*
 * On confirming the unbind dialog, checks for a network and replaces any progress dialog with an
 * unbind spinner. When the owner has a non-empty openId, it also sets uploading and starts
 * UnBindThread to send the request.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanvavik.one.activity.R;

class UnBindConfirmListener implements DialogInterface.OnClickListener {
    final SettingFragment owner;

    UnBindConfirmListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!HttpUtils.isNetworkAvailable(owner.getActivity())) {
            AppUtils.showToast(owner.getActivity(), R.string.pleaseCheckNetwork);
        } else {
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }
            owner.progressDialog = AppUtils.createSpinnerDialog(owner.getActivity(),
                    R.string.unBind_loading);
            owner.progressDialog.show();

            // With a null or empty openId, the spinner stays shown, no request is sent and
            // uploading is left as it was.
            if (!TextUtils.isEmpty(owner.openId)) {
                owner.uploading = true;
                new UnBindThread(this).start();
            }

        }
    }
}
