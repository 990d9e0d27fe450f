/*
 * An alert dialog titled with the app name, whose message is the version name read from DeviceInfo
 * when it is built.
 */
package tv.branerex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import tv.branerex.DeviceInfo;
import tv.branerex.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends AlertDialog {

    public AboutDialog(Context context) {
        super(context);
        setTitle(R.string.app_name);
        setMessage(DeviceInfo.getVersionName());
        // With a null listener, clicking OK only closes the dialog.
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
