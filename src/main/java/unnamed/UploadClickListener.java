package unnamed;

import android.view.View;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

class UploadClickListener implements View.OnClickListener {
    final SettingFragment owner;

    UploadClickListener(SettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.updateSubmenu.setVisibility(View.GONE);
        if (!HttpUtils.isNetworkAvailable(owner.getActivity())) {
            AppUtils.showToast(owner.getActivity(), R.string.pleaseCheckNetwork);
        } else {
            // During a sync, both flags are set so that later handler codes act on them. Otherwise
            // busy is set before triggerUpload.
            if (MyApp.syncEnabled) {
                owner.pending = true;
                owner.busy = true;
                AppUtils.showToast(owner.getActivity(), R.string.syncing_wait);
            } else {
                if (MyApp.bluetoothController != null) {
                    owner.busy = true;
                    MyApp.bluetoothController.triggerUpload();
                }
            }
        }
    }
}
