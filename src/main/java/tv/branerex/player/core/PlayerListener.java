/*
 * Callbacks a Player sends for errors, video size, start and release.
 */
package tv.branerex.player.core;

public interface PlayerListener {
    void onError(Player player, String message);
    void onVideoSizeChanged(int width, int height);
    void onStarted();
    void onReleased();
}
