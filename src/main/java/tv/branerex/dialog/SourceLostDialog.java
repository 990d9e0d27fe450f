/*
 * Shows a prompt that cannot be cancelled, offering to restart playback after the source is lost.
 * It can add a second, lower restart button and a ten-second countdown that restarts on its own.
 * The layout is set in the constructor, so the buttons exist before show. Both flags must be set
 * before show, which reads them to start or stop the Timer and to show or hide the low button. The
 * countdown, the buttons and hide all leave through dismiss, which cancels the timer.
 */
package tv.branerex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import tv.branerex.R;

public class SourceLostDialog extends Dialog implements View.OnClickListener {

    public interface SourceLostListener {
        public void onRestart();
        public void onLowRestart();
    }

    SourceLostListener listener;
    Activity activity;
    Button restartButton;
    Button lowRestartButton;
    boolean countdownEnabled = false;
    boolean lowRestartVisible = false;
    Timer countdownTimer = null;
    /**
     * Seconds left; reset to 10 on each show.
     */
    private int countdown = 10;
    String restartText = "Повтор";

    public SourceLostDialog(Context mContext) {
        super(mContext);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context must be an Activity, because its runOnUiThread carries timer-driven listener
        // calls and label updates to the UI thread.
        activity = (Activity) mContext;
        setContentView(R.layout.dialog_source_lost);

        restartButton = findViewById(R.id.sourcelost_restart_button);
        lowRestartButton = findViewById(R.id.sourcelost_low_restart_button);
        restartButton.setOnClickListener(this);
        lowRestartButton.setOnClickListener(this);

        restartButton.setText(restartText);
    }

    private void startCountdown() {
        // Cancelling any earlier timer first keeps a single countdown running.
        stopCountdown();
        countdownTimer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms, on the Timer's own thread; a
        // tick while the dialog is not showing changes nothing.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                countdown--;
                // Counting from 10, ticks one to nine label the button with 9 down to 1; the tenth
                // tick, about ten seconds after show, calls onRestart on the UI thread and closes
                // the dialog.
                if (countdown == 0) {
                    stopCountdown();
                    if (listener != null) {
                        activity.runOnUiThread(() -> listener.onRestart());
                    }
                    dismiss();
                } else {
                    restartText = "Повтор (" + countdown + ")";
                    activity.runOnUiThread(() -> restartButton.setText(restartText));
                }
            }
        }, 1000, 1000);
    }

    private void stopCountdown() {
        // Does nothing when no timer runs, and leaves the field null, so repeated calls do no
        // harm.
        if (countdownTimer == null) {
            return;
        }
        countdownTimer.cancel();
        countdownTimer = null;
    }

    public void setCountdownEnabled(boolean state) {
        countdownEnabled = state;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopCountdown();
    }

    public void setListener(SourceLostListener listener) {
        this.listener = listener;
    }

    public void setLowRestartVisible(boolean state) {
        lowRestartVisible = state;
    }

    @Override
    public void hide() {
        // Hiding also dismisses, so the countdown does not keep running behind a hidden dialog.
        super.hide();
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Dismisses before notifying, so the timer has stopped before the listener acts; with no
        // listener, a click only closes the dialog.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.sourcelost_low_restart_button:
                listener.onLowRestart();
                break;
            case R.id.sourcelost_restart_button:
                listener.onRestart();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches cannot close it; only the buttons or the countdown do.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();

        // Label and counter are reset on each show, so every showing counts again from 10.
        countdown = 10;
        restartText = "Повтор";
        restartButton.setText(restartText);
        if (countdownEnabled) {
            startCountdown();
        } else {
            stopCountdown();
        }
        if (lowRestartVisible) {
            lowRestartButton.setVisibility(View.VISIBLE);
        } else {
            lowRestartButton.setVisibility(View.GONE);
        }
    }
}
