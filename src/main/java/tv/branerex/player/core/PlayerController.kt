/*
 * Builds one Player implementation per attach() and relays that player's listener events to the
 * settable callback, renaming onStarted to onFirstFrame.
 */
package tv.branerex.player.core

import android.util.Log
import android.view.SurfaceView

import tv.elvelio.VideoDataThread

class PlayerController {

    fun attach(dataThread: VideoDataThread, playerType: Int, surface: SurfaceView?) {

        // STANDART_PLAYER and EXO_PLAYER pick their adapters; any other type value falls back to
        // OpenMaxPlayerAdapter, the only one built with the data thread.
        this.player = when (playerType) {
            Player.STANDART_PLAYER -> MediaPlayerAdapter()
            Player.EXO_PLAYER -> ExoMediaPlayer()
            else -> OpenMaxPlayerAdapter(dataThread)
        }
        this.player?.setSurface(surface)
        this.player!!.setListener(object : PlayerListener {

            override fun onError(source: Player, message: String) {
                callback?.onError(source, message)
            }

            override fun onReleased() {
                callback?.onReleased()
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                callback?.onVideoSizeChanged(width, height)
            }

            override fun onStarted() {
                callback?.onFirstFrame()
            }

        })
    }

    fun detach() {
        this.player?.stop()
    }

    var callback: PlayerCallback? = null
    private var player: Player? = null

    fun stop() {
        this.player?.release()
        Log.e("BranerexService", "stopPlay " + this.player)
    }

    fun play(url: String) {
        // The current player is released before each new URL, and onPlayRequested is sent even
        // when no player is attached and nothing was played.
        stop()
        this.player?.play(url)
        this.callback?.onPlayRequested()
    }

}
