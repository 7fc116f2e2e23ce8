/*
 * Button callback that closes its dialog and, from Android M on, opens the system screen for
 * granting this package write-settings access; the result returns to the activity's
 * onActivityResult with requestCode.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class WriteSettingsListener implements MaterialDialog.SingleButtonCallback {

    public final Activity activity;

    public final int requestCode;

    public WriteSettingsListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // When no activity handles the screen, the click only dismisses the dialog.
            if (AppUtils.isIntentResolvable(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
