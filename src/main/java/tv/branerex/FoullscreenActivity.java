/*
 * Activity base that keeps the app in immersive fullscreen. It hides the status and navigation
 * bars on create, hides them again whenever the system reports them visible, and schedules a
 * delayed re-hide after volume key presses and when window focus returns. The activity itself is
 * the Runnable posted to its Handler, so removeCallbacks(this) cancels any pending re-hide before
 * a new one is queued. With fullscreenEnabled false, hideSystemUi returns without touching the
 * window.
 */
package tv.branerex;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class FoullscreenActivity extends AppCompatActivity implements Runnable {

    private Handler handler;

    /**
     * Public and read on every hide, so clearing it stops all later re-hides, including ones
     * already posted.
     */
    public boolean fullscreenEnabled;

    public FoullscreenActivity() {
        // Handler() binds to the looper of the thread that constructs the activity, the main
        // thread, so run executes there.
        this.handler = new Handler();
        this.fullscreenEnabled = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.hideSystemUi();

        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(final int visibility) {
                // Hides again whenever the reported visibility lacks the fullscreen flag.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    FoullscreenActivity.this.hideSystemUi();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // For the volume keys, removing first collapses repeated presses into a single
        // re-hide, 500 ms after the last press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, 500L);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus) {
            this.handler.removeCallbacks(this);
            // Waits 300 ms after focus returns before hiding. Losing focus only cancels the
            // pending re-hide, so the bars stay as they are while another window has focus.
            this.handler.postDelayed(this, 300L);
        } else {
            this.handler.removeCallbacks(this);
        }
    }

    public void hideSystemUi() {
        if (!this.fullscreenEnabled) {

            return;
        }

        // IMMERSIVE_STICKY lets a swipe show the bars for a while without clearing these flags.
        // The LAYOUT_ flags lay content out as if the bars were hidden, so it does not shift when
        // they appear.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Window-level FLAG_FULLSCREEN is set too, alongside the view flags above.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void run() {
        this.hideSystemUi();
    }

}
