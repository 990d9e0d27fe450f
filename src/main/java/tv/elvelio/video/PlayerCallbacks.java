/*
 * Callbacks OpenMaxPlayer raises when playback starts and when the video size changes.
 */
package tv.elvelio.video;

public interface PlayerCallbacks {

	void onPlaying();

	void onVideoSizeChanged(int width, int height, int sar_num, float aspectRatio);

}
