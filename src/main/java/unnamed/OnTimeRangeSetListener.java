package unnamed;

import android.app.AlertDialog;

public interface OnDateSetListener {
    void onDateSet(AlertDialog dialog, int month, int day, int hour, int minute);
}
