/*
 * Events that PlayerController passes on to its owner, plus onPlayRequested after each play().
 */
package tv.branerex.player.core

interface PlayerCallback {

    fun onError(source: Player, message: String)

    fun onReleased()

    fun onVideoSizeChanged(width: Int, height: Int)

    fun onFirstFrame()

    fun onPlayRequested()
}
