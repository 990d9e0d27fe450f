/*
 * Shows a one-time full-screen notice with the app version name, only for one particular version
 * code. show checks the version and a per-id flag in UserPreferences. It records that flag on
 * every call, whether or not the dialog appeared.
 */
package tv.branerex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tv.branerex.DeviceInfo;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.UserPreferences;

public class VersionDialog extends Dialog {

    private UserPreferences settings;
    /**
     * Compared with DeviceInfo.getVersionCode in show, and used as the key for the shown flag.
     */
    private int dialogId = 93;


    public VersionDialog(Context context) {
        super(context);
        settings = BranerexApp.instance.getUserPreferences();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dilaog_hi);
        findViewById(R.id.config_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)findViewById(R.id.ver)).setText(((TextView)findViewById(R.id.ver)).getText() + " " + DeviceInfo.getVersionName());
        // Close gets focus so the d-pad can dismiss the dialog at once.
        findViewById(R.id.config_close_button).requestFocus();
    }


    @Override
    public void show() {
        // Displays only when the installed version code equals dialogId and no flag is stored for
        // that id.
        if(dialogId == DeviceInfo.getVersionCode() && !settings.isHiDialogShown(dialogId)){
            super.show();
        }

        // Runs even when the dialog was not displayed.
        settings.setHiDialogShown(dialogId);

    }
}
