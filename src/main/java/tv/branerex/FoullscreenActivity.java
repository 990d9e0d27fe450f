package tv.branerex;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Keeps the system bars hidden. run() is the delayed re-hide posted on the handler.
 */
public class FoullscreenActivity extends AppCompatActivity implements Runnable {

    private Handler handler;

    public boolean fullscreenEnabled;

    public FoullscreenActivity() {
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
                // Hides again whenever bit 0x4 of the reported visibility is clear.
                if ((visibility & 0x4) == 0x0) {
                    FoullscreenActivity.this.hideSystemUi();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // For key codes 24 and 25, removing first collapses repeated presses into a single
        // re-hide, 500 ms after the last press.
        if (keyCode == 25 || keyCode == 24) {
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

    /**
     * Gaining focus schedules a re-hide 300 ms later; losing focus cancels any pending one.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus) {
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, 300L);
        } else {
            this.handler.removeCallbacks(this);
        }
    }

    /**
     * With fullscreenEnabled false, neither the visibility listener nor the delayed task changes
     * the window.
     */
    public void hideSystemUi() {
        if (!this.fullscreenEnabled) {

            return;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(0x0 | 0x100 | 0x200 | 0x400 | 0x2 | 0x4 | 0x1000);
        // The same value is used as flag and mask, so only that bit is set and the others are left
        // alone.
        this.getWindow().setFlags(1024, 1024);
    }

    @Override
    public void run() {
        this.hideSystemUi();
    }

}
