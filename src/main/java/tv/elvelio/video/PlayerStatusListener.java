/*
 * Status codes passed on by OpenMaxPlayer.changeStatus; only PLAYING also triggers
 * PlayerCallbacks.onPlaying.
 */
package tv.elvelio.video;

public interface PlayerStatusListener {
    int STOPED = 0;
    int BUFFERING = 1;
    int PLAYING = 2;
    int STOPING = 5;

    int STOP_DONE = 6;
    int DESTROY = 7;
    void onStatusChanged(int status);
}
