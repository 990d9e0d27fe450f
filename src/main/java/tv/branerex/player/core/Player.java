/*
 * Common contract for the player back ends, with ids for the player kinds and for the video
 * scaling modes.
 */
package tv.branerex.player.core;

import android.view.SurfaceView;

public interface Player {
    int OPEN_MAX_PLAYER = 1;
    int STANDART_PLAYER = 2;
    int EXO_PLAYER = 3;

    int NORMAL_VIDEO = 0;
    int FIT_VIDEO = 1;
    int CROP_VIDEO = 2;


    void setSurface(SurfaceView surface);
    void stop();
    void release();
    void setListener(PlayerListener listener);
    void play(String url);
}
