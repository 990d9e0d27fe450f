/*
 * Lets the user pick the player engine, step text and menu size by ten percent, and choose what
 * playback does when the app is hidden. Each choice goes straight to the UserPreferences or
 * InterfaceSize held by the application instance. A player change asks for a restart, which
 * relaunches SplashActivity and ends the process. While sizes change, the window background turns
 * transparent, and a Handler restores white five seconds after the last press. onCreate runs on
 * the first show, and show resyncs the player radios with the stored type each time the dialog
 * opens.
 */
package tv.branerex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;

import java.util.Locale;

import tv.branerex.InterfaceSize;
import tv.branerex.BranerexApp;
import tv.branerex.R;
import tv.branerex.SplashActivity;
import tv.branerex.UserPreferences;
import tv.branerex.binding.SettingsBinding;
import tv.branerex.events.MenuTimerEvent;
import tv.branerex.player.core.Player;

public class SettingsDialog extends Dialog {

    private SettingsBinding binding;
    private UserPreferences settings;
    private InterfaceSize interfaceSize;
    /**
     * Bound to the looper of the thread that builds the dialog; it only runs
     * restoreBackgroundTask.
     */
    private Handler handler = new Handler();
    /**
     * Puts the white window background back; dismiss removes it if it is still pending.
     */
    private Runnable restoreBackgroundTask = new Runnable() {
        @Override
        public void run() {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    };

    public SettingsDialog(Context context) {
        super(context);
    }

    private void makeBackgroundTransparent() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Removing the pending restore before posting again makes white return 5000 ms after the
        // last press: presses at 0 s and 3 s restore at 8 s.
        handler.removeCallbacks(restoreBackgroundTask);
        handler.postDelayed(restoreBackgroundTask, 5000);
    }

    private void showRestartDialog() {
        new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.app_name))
                .setMessage("Изменения вступят в силу после перезапуска приложения.\nПерезапустить приложение?")
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // manually restart app
                        Context mContext = getContext();
                        // "Yes" starts SplashActivity in a new task, finishes the hosting activity
                        // when there is one, then exits the process with status 0; the launch is
                        // requested before the exit.
                        Intent restartIntent = new Intent(mContext, SplashActivity.class);
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialog.dismiss();
                        mContext.startActivity(restartIntent);
                        if (mContext instanceof Activity) {
                            // only an activity context has a finish method
                            ((Activity) mContext).finish();
                        }
                        Runtime.getRuntime().exit(0);
                    }
                })
                .show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacks(restoreBackgroundTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preference and size objects the application instance holds, so changes made
        // here go to those shared objects.
        settings = BranerexApp.instance.getUserPreferences();
        interfaceSize = BranerexApp.instance.getInterfaceSize();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_settings, null, false);

        setContentView(binding.getRoot());
        // Tapping the outer layout closes the dialog.
        binding.configLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each player handler unchecks the other two radios by hand so only one stays checked,
        // saves the type at once, then asks about restarting, even when the already checked radio
        // is clicked again.
        binding.openMaxPlayerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.standardPlayerRadio.setChecked(false);
                binding.exoPlayerRadio.setChecked(false);
                settings.setPlayerType(Player.OPEN_MAX_PLAYER);
                showRestartDialog();
            }
        });
        binding.standardPlayerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.openMaxPlayerRadio.setChecked(false);
                binding.exoPlayerRadio.setChecked(false);
                settings.setPlayerType(Player.STANDART_PLAYER);
                showRestartDialog();
            }
        });
        binding.exoPlayerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.openMaxPlayerRadio.setChecked(false);
                binding.standardPlayerRadio.setChecked(false);
                settings.setPlayerType(Player.EXO_PLAYER);
                showRestartDialog();
            }
        });

        // The field always holds a number followed by " %", such as "120 %"; the steppers parse
        // this text back instead of reading InterfaceSize.
        binding.textSizeInput.setText(String.format(Locale.US, "%d %%", interfaceSize.textSize.get()));
        binding.textSizeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranerexApp.instance.getEventBus().post(new MenuTimerEvent());
                makeBackgroundTransparent();
                String curValue = binding.textSizeInput.getText().toString();
                // Dropping the last two characters strips " %", so "120 %" parses as 120; after
                // subtracting 10, anything below 10 is raised to 10, so 15 becomes 10 and 10 stays
                // 10.
                int val = Integer.parseInt(curValue.substring(0, curValue.length()-2));
                val -= 10;
                if (val < 10) {
                    val = 10;
                }
                binding.textSizeInput.setText(String.format(Locale.US, "%d %%", val));
                // The new value goes both to the field and to InterfaceSize, keeping the two in
                // step.
                interfaceSize.setTextSize(val);
            }
        });
        binding.textSizeAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press posts MenuTimerEvent on the app bus and starts the
                // transparent-background period before changing the value.
                BranerexApp.instance.getEventBus().post(new MenuTimerEvent());
                makeBackgroundTransparent();
                String curValue = binding.textSizeInput.getText().toString();
                int val = Integer.parseInt(curValue.substring(0, curValue.length()-2));
                // Adds 10, so 120 becomes 130; only the minus buttons apply a lower limit.
                val += 10;
                binding.textSizeInput.setText(String.format(Locale.US, "%d %%", val));
                interfaceSize.setTextSize(val);
            }
        });
        // Menu size uses the same " %" format and parsing, but reads its starting value through
        // getMenuSize rather than the textSize field.
        binding.menuSizeInput.setText(String.format(Locale.US, "%d %%", interfaceSize.getMenuSize()));
        binding.menuSizeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranerexApp.instance.getEventBus().post(new MenuTimerEvent());
                makeBackgroundTransparent();
                String curValue = binding.menuSizeInput.getText().toString();
                // Same step and floor as text size: "30 %" gives 20, and "10 %" stays 10.
                int val = Integer.parseInt(curValue.substring(0, curValue.length()-2));
                val -= 10;
                if (val < 10) {
                    val = 10;
                }
                binding.menuSizeInput.setText(String.format(Locale.US, "%d %%", val));
                interfaceSize.setMenuSize(val);
            }
        });
        binding.menuSizePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranerexApp.instance.getEventBus().post(new MenuTimerEvent());
                makeBackgroundTransparent();
                String curValue = binding.menuSizeInput.getText().toString();
                int val = Integer.parseInt(curValue.substring(0, curValue.length()-2));
                val += 10;
                binding.menuSizeInput.setText(String.format(Locale.US, "%d %%", val));
                interfaceSize.setMenuSize(val);
            }
        });
        // Picture-in-picture needs Android 8.0 (API 26), so its option is hidden on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.pictureInPictureRadio.setVisibility(View.GONE);
        }

        // The group is set from the stored mode before the listener is attached, so this first
        // check writes nothing back; an unknown stored value leaves no option checked.
        switch (settings.getPlayingTypeAfterHideApp()) {
            case UserPreferences.AFTER_HIDE_APP_STOP_PLAY:
                binding.videoAfterStopGroup.check(R.id.stop_playing);
                break;
            case UserPreferences.AFTER_HIDE_APP_PICTURE_IN_PICTURE:
                binding.videoAfterStopGroup.check(R.id.play_picture_in_picture);
                break;
            case UserPreferences.AFTER_HIDE_APP_PLAY_AUDIO:
                binding.videoAfterStopGroup.check(R.id.play_audio);
                break;
        }

        binding.videoAfterStopGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked option id back to its stored constant.
                switch (checkedId) {
                    case R.id.play_audio:
                        settings.setPlayingTypeAfterHideApp(UserPreferences.AFTER_HIDE_APP_PLAY_AUDIO);
                        break;
                    case R.id.stop_playing:
                        settings.setPlayingTypeAfterHideApp(UserPreferences.AFTER_HIDE_APP_STOP_PLAY);
                        break;
                    case R.id.play_picture_in_picture:
                        settings.setPlayingTypeAfterHideApp(UserPreferences.AFTER_HIDE_APP_PICTURE_IN_PICTURE);
                        break;

                }
            }
        });
    }

    @Override
    public void show() {
        super.show();

        settings.getBitrate();

        // Refreshed on every opening, so exactly one radio is checked when the stored type equals
        // one of the three constants, and none otherwise.
        int playerType = settings.getPlayerType();
        binding.openMaxPlayerRadio.setChecked(playerType == Player.OPEN_MAX_PLAYER);
        binding.standardPlayerRadio.setChecked(playerType == Player.STANDART_PLAYER);
        binding.exoPlayerRadio.setChecked(playerType == Player.EXO_PLAYER);
    }
}
