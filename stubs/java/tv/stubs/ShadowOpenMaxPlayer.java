package tv.stubs;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import tv.elvelio.video.OpenMaxPlayer;
import tv.elvelio.video.PlayerStatusListener;

/**
 * Robolectric shadow standing in for the absent OpenMax renderer tv_lib behind OpenMaxPlayer. It
 * renders nothing: play reports a 1280x720 frame size and PLAYING, stop reports STOP_DONE.
 */
@Implements(OpenMaxPlayer.class)
public class ShadowOpenMaxPlayer {
    /** The frame size reported on play. */
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private static final AtomicLong counter = new AtomicLong();

    @RealObject
    private OpenMaxPlayer realPlayer;

    private volatile long dataHandle;
    private volatile boolean playing;

    /** Replaces the library load, so that OpenMaxPlayer takes its native branches. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(OpenMaxPlayer.class, "libraryLoaded", true);
        ReflectionHelpers.setStaticField(OpenMaxPlayer.class, "logTag", "OpenMaxPlayer");
    }

    /** The host's surfaces never become valid, so this renderer keeps no holder and plays without one. */
    @Implementation
    protected void setSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Implementation
    protected long nInit() {
        return counter.incrementAndGet();
    }

    @Implementation
    protected void nSetDataGettingObject(long dataGetting, long handle) {
        dataHandle = dataGetting;
    }

    @Implementation
    protected void ndestroy(long handle) {
        playing = false;
    }

    @Implementation
    protected void nsetSurface(Surface surface, long handle) {
    }

    @Implementation
    protected void nplay(long handle) {
        playing = true;
        realPlayer.updateTextureSize(WIDTH, HEIGHT);
        realPlayer.changeStatus(PlayerStatusListener.PLAYING);
    }

    @Implementation
    protected void nstop(long handle) {
        playing = false;
        realPlayer.changeStatus(PlayerStatusListener.STOP_DONE);
    }

    @Implementation
    protected long nConnectCallbacks(long handle) {
        return 0;
    }

    @Implementation
    protected long nDisConnectCallbacks(long handle) {
        return 0;
    }

    /** True between play and stop or destroy. */
    public boolean isPlaying() {
        return playing;
    }

    /** The data thread handle given through setDataGettingObject. */
    public long getDataHandle() {
        return dataHandle;
    }
}
