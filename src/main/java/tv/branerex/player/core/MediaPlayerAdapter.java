/*
 * Wraps Android's MediaPlayer behind the Player interface and passes its events on to one
 * PlayerListener. Each play call tears down the previous instance and builds a fresh MediaPlayer.
 * It wires the prepared, error and video-size callbacks, opens the URL and prepares it
 * asynchronously. Playback starts only in the prepared callback, where the stored surface is
 * attached. stop and release share one teardown path, and both report onReleased to the listener.
 */
package tv.branerex.player.core;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.IOException;

public class MediaPlayerAdapter implements Player {
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    /**
     * Read when preparation completes, so a surface set after play but before preparation is still
     * used.
     */
    private SurfaceView surface;

    @Override
    public void setSurface(SurfaceView surface) {
        this.surface = surface;
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void release() {
        // Stops, releases and clears the field in that order; the cleared field tells the prepared
        // callback that no player is active.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Fires even when no player existed, so every play call also reports onReleased before the
        // new stream starts.
        if (listener != null)
            listener.onReleased();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(String url) {
        release();
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                try {
                    // Checks the field rather than the callback argument: after a release the
                    // field is null and nothing starts.
                    if (mediaPlayer != null) {
                        if (surface != null)
                            mediaPlayer.setDisplay(surface.getHolder());
                        mediaPlayer.start();
                        if (listener != null)
                            listener.onStarted();
                    }
                } catch (Exception e) {
                    if (listener != null)
                        listener.onError(MediaPlayerAdapter.this, "Ошибка воспроизведения");
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (listener != null)
                    listener.onError(MediaPlayerAdapter.this, "Ошибка воспроизведения");
                // Returning false tells MediaPlayer the error was not handled here.
                return false;
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                if (listener != null)
                    listener.onVideoSizeChanged(width, height);
            }
        });

        // A source that cannot be opened is reported as an error, and nothing is prepared.
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError(this, "Ошибка воспроизведения");
            return;
        }
        mediaPlayer.prepareAsync();
    }
}
