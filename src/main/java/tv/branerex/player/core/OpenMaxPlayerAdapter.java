/*
 * Adapts the native OpenMaxPlayer, which pulls its stream from a VideoDataThread rather than from
 * a URL. The constructor creates, initialises and binds the native player. It reroutes the
 * player's size and playing callbacks through a Handler, so the listener runs on the thread that
 * built the adapter. release only stops the play task, so play can restart it. stop also destroys
 * the native player, and after that play and setSurface do nothing.
 */
package tv.branerex.player.core;

import android.os.Handler;
import android.view.SurfaceView;

import timber.log.Timber;
import tv.elvelio.VideoDataThread;
import tv.elvelio.video.OpenMaxPlayer;
import tv.elvelio.video.PlayerCallbacks;
import tv.elvelio.video.PlayerStatusListener;

public class OpenMaxPlayerAdapter implements Player {
    private OpenMaxPlayer player;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * adapter.
     */
    private Handler handler = new Handler();
    private PlayerListener listener;

    public OpenMaxPlayerAdapter(VideoDataThread videoDataThread){
        player = new OpenMaxPlayer();
        player.init();
        player.setDataGettingObject(videoDataThread.getNativeHandle());

        player.setListeners(new PlayerCallbacks() {
            @Override
            public void onVideoSizeChanged(int width, int height, int sarNum, float aspectRatio) {
                handler.post(() -> {
                    if (listener != null)
                        listener.onVideoSizeChanged(width, height);
                });
            }

            @Override
            public void onPlaying() {
                handler.post(() -> {
                    if (listener != null)
                        listener.onStarted();
                });
            }
        }, new PlayerStatusListener() {
            @Override
            public void onStatusChanged(int newStatus) {

            }
        });
    }

    @Override
    public void setSurface(SurfaceView surface) {
        // A null surface is ignored, and the native player keeps any holder it already has.
        if (player != null && surface != null)
            player.setSurfaceHolder(surface.getHolder());
    }

    @Override
    public void stop() {
        // Releasing first makes onReleased fire and the play task stop before the native player is
        // destroyed. The destroyed player is dropped, so later calls do not reach its freed state.
        release();
        if (player != null)
            player.destroy();
        player = null;
    }

    @Override
    public void release() {
        if (listener != null)
            listener.onReleased();
        if (player != null)
            player.stopPlayTask();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(String url) {
        // The url is not used: the stream comes from the data thread bound in the constructor, and
        // restarting means stopping the old play task first.
        release();
        Timber.tag("player").d("playUrl " + player);
        if (player != null)
            player.startPlayTask();
    }
}
