/*
 * Wraps an ExoPlayer instance behind the Player interface and plays one progressive stream from a
 * URL. The player is built lazily on the first play() after construction or after release(). At
 * that point it attaches whatever surface setSurface() stored, so the surface has to be set before
 * that play() to be used. Size, first-frame and error events go to the one PlayerListener. stop()
 * drops that listener before releasing, while release() alone still reports onReleased to a
 * listener that is set.
 */
package tv.branerex.player.core

import android.net.Uri
import android.view.SurfaceView

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener

import tv.branerex.BranerexApp

class ExoMediaPlayer : Player {

    private var player: SimpleExoPlayer? = null
    private var listener: PlayerListener? = null
    private var surfaceView: SurfaceView? = null

    private fun initPlayer() {
        val context = BranerexApp.instance.applicationContext

        val player = SimpleExoPlayer.Builder(context).build()
        player.setVideoSurfaceView(this.surfaceView)
        this.player = player

        player.addVideoListener(object : VideoListener {
            // The scaled width is truncated to an Int: for example, width 720 with a ratio of 1.5
            // is reported as 1080 with the height unchanged.
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                // width is scaled by the pixel aspect ratio
                this@ExoMediaPlayer.listener?.onVideoSizeChanged((width * pixelWidthHeightRatio).toInt(), height)
            }

            // The first rendered frame is what the listener receives as onStarted.
            override fun onRenderedFirstFrame() {
                this@ExoMediaPlayer.listener?.onStarted()
            }
        })

        player.addListener(object : com.google.android.exoplayer2.Player.EventListener {
            // Playback errors raised after prepare() reach the listener here, with ExoPlayer's
            // message appended.
            override fun onPlayerError(error: ExoPlaybackException) {
                listener?.onError(this@ExoMediaPlayer, "Не удалось найти видео кодек! ${error.message}")
            }
        })
    }

    override fun setSurface(view: SurfaceView?) {
        this.surfaceView = view
    }

    override fun stop() {
        this.listener = null
        release()
    }

    override fun release() {
        this.player?.stop()
        this.player?.release()
        this.player = null
        this.listener?.onReleased()
    }

    override fun setListener(listener: PlayerListener?) {
        this.listener = listener
    }

    override fun play(url: String) {
        if (this.player == null)
            initPlayer()

        val context = BranerexApp.instance.applicationContext

        val dataSourceFactory = DefaultDataSourceFactory(context, "branerex")
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))

        // Setting this before prepare() makes playback begin on its own once enough data is
        // buffered.
        this.player!!.setPlayWhenReady(true)
        try {
            this.player!!.prepare(videoSource)
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onError(this, "Error play Url")
        }
    }

}
