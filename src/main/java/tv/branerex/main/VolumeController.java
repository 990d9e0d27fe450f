/*
 * Turns vertical swipes over the middle of the video into volume steps on the music stream and
 * shows a volume overlay for one second after each change. The observable currentVolume is the
 * single path to the system: adjustVolume clamps and sets it, and its change callback writes the
 * stream volume and schedules the overlay hide. onTouch consumes only the lift that ends a swipe,
 * so taps still reach click listeners. setTouchDisabled turns swipe handling off.
 */
package tv.branerex.main;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import java.lang.reflect.Method;

public class VolumeController implements View.OnTouchListener {
    /**
     * Real display size in pixels, read in the constructor; the swipe zone is derived from it. If
     * reading fails, the size stays 0 and the zone is empty.
     */
    float screenWidth = 0;
    float screenHeight = 0;

    /**
     * Minimum vertical travel in pixels for one step. The constructor replaces it with 25 dp, for
     * example 50 px at density 2.0.
     */
    float swipeThreshold = 100;

    Activity activity;

    public final ObservableBoolean overlayVisible = new ObservableBoolean(false);
    public final ObservableInt maxVolume = new ObservableInt(100);
    public final ObservableInt currentVolume = new ObservableInt(0);

    AudioManager audioManager;


    /**
     * How many changes to currentVolume after its callback is attached neither set the stream
     * volume nor show the overlay. None: the binding writes nothing back into currentVolume.
     */
    int ignoreCount = 0;


    Handler handler = new Handler();

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            overlayVisible.set(false);
        }
    };

    boolean touchDisabled = false;


    public VolumeController(Activity activity) {
        this.activity = activity;

        swipeThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume.set(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Set before the callback is attached, so this initial value neither writes to the system
        // nor shows the overlay.
        currentVolume.set(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        currentVolume.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (ignoreCount > 0) {
                    ignoreCount--;
                    return;
                }
                ObservableInt vol = (ObservableInt) sender;
                try {
                    // Flags of 0 ask for no system volume UI. A failure is ignored, and the
                    // overlay still appears.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol.get(), 0);
                } catch (Exception e) {
                }
                scheduleHide();
                overlayVisible.set(true);
            }
        });

        updateScreenSize();
    }

    private boolean isInSwipeZone(float x, float y) {
        // The zone is the middle 60% of the width and the band from 30% to 90% of the height. On a
        // 1920x1080 screen that is x between 384 and 1536 and y between 324 and 972.
        return y > screenHeight * 0.3f && y < screenHeight - screenHeight * 0.1f &&
                x > screenWidth * 0.2f && x < screenWidth - screenWidth * 0.2f;
    }

    private void scheduleHide() {
        // Each change pushes the hide back to a full second.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1000);
    }

    public void adjustVolume(int direction) {
        // Starts from the system's current volume rather than currentVolume, so changes made
        // outside this class are included. Example: with a maximum of 15, 15 + 1 is clamped to 15.
        // If currentVolume already holds 15, ObservableInt does not notify, so nothing is written
        // and no overlay shows.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + direction;
        if (volume > maxVolume.get())
            volume = maxVolume.get();

        if (volume < 0)
            volume = 0;

        currentVolume.set(volume);
    }

    /**
     * Returns whether the overlay was showing; the pending hide is cancelled either way.
     */
    public boolean hideOverlay() {
        handler.removeCallbacks(hideRunnable);
        if (overlayVisible.get()) {
            overlayVisible.set(false);
            return true;
        }
        return false;
    }

    public void updateScreenSize() {
        Display dis = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        try {
            // Real metrics cover the whole display. On older versions, the raw size getters are
            // looked up by reflection. Any exception leaves the previous values in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dis.getRealMetrics(outMetrics);

                screenWidth = outMetrics.widthPixels;
                screenHeight = outMetrics.heightPixels;
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(dis);
                screenHeight = (Integer) mGetRawH.invoke(dis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTouchDisabled(boolean disabled) {
        touchDisabled = disabled;
    }

    private float lastTouchY = 0;
    private boolean swiping = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When disabled, every event passes through, so taps still produce clicks.
        if (touchDisabled) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Baseline for measuring vertical travel.
            lastTouchY = event.getY();
        }

        if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
            // One step per threshold of travel. The baseline moves only after a step, so a long
            // swipe gives several steps. Moving down lowers the volume and moving up raises it.
            // Example with a 50 px threshold: from y 500 to 560 is 60 px down, which gives one
            // step down, and the baseline becomes 560.
            if (Math.abs(event.getY() - lastTouchY) > swipeThreshold) {
                if (isInSwipeZone(event.getX(), event.getY())) {
                    if (event.getY() - lastTouchY > 0) {
                        adjustVolume(-1);
                    }
                    else {
                        adjustVolume(1);
                    }
                    lastTouchY = event.getY();
                }
                // Set even outside the zone, so the lift is still swallowed and no click fires.
                swiping = true;
            }
        }

        //swallow event
        if (event.getAction() == MotionEvent.ACTION_UP && swiping) {
            // Consuming the lift after a swipe keeps the view from reporting a click, which on the
            // video area would toggle the menu.
            swiping = false;
            lastTouchY = 0;
            return true;
        }

        //hand over event for onClick
        return false;
    }
}
