package tv.branerex.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationManagerCompat

import tv.branerex.BranerexApp
import tv.branerex.R
import tv.branerex.main.MainActivity
import tv.branerex.player.core.VideoDataService
import tv.elvelio.VideoDataThread

/**
 * Foreground playback service. It runs the data thread in the mode of the chosen player, hands it
 * each new stream, and turns the thread's states into "tv.branerex.service" broadcasts:
 * 0 play the url in "branerex_service_data", 1 source lost, 2 pause, 3 pause while connecting.
 */
class BranerexMediaService : Service() {

    companion object {
        const val NOTIFICATION_ID = 1
        const val ACTION_CLOSE = "tv.branerex.service.close"

        /**
         * getState values: nothing started, connecting to a stream, the stream is playing.
         */
        const val STATE_IDLE = 0
        const val STATE_CONNECTING = 1
        const val STATE_PLAYING = 2
    }

    private val dataService = VideoDataService()
    private val handler = Handler(Looper.getMainLooper())
    private var state = STATE_IDLE
    private var streamUrl = ""
    private var channel = ""
    private var epg = ""
    private var logo = ""

    private val dataListener = object : VideoDataThread.VideoDataThreadListener {
        override fun onNeedRest() {
        }

        override fun onBufferDone() {
        }

        // The thread reports from its own thread, so the state is handled on the main looper.
        override fun onStateChanged(newState: Int) {
            handler.post { handleState(newState) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        NotificationHelper.createChannel(this)
        startForeground(NOTIFICATION_ID, NotificationHelper.buildSimpleNotification(this, getString(R.string.app_name), null))
        dataService.start(this, BranerexApp.instance.userPreferences.playerType, dataListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_CLOSE) {
            stopForeground(true)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = MediaBinder(this)

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        dataService.stop()
        super.onDestroy()
    }

    fun getVideoThread(): VideoDataThread = dataService.getDataThread()

    fun getState(): Int = state

    fun getStreamUrl(): String = streamUrl

    /**
     * The player pauses while the thread connects to the new url; its first data starts playback.
     */
    fun startNewStream(url: String, channel: String, epg: String, logo: String) {
        this.channel = channel
        this.epg = epg
        this.logo = logo
        state = STATE_CONNECTING
        broadcast(3, null)
        notifyUser(NotificationHelper.buildNotification(this, channel, epg, logo, openAppIntent(), closeIntent()))
        dataService.requestData(url)
    }

    private fun handleState(newState: Int) {
        when (newState) {
            VideoDataThread.FIRST_DATA -> {
                // In HTTP mode the players read the stream from the thread's local port.
                streamUrl = "http://127.0.0.1:" + dataService.getHttpPort() + "/"
                state = STATE_PLAYING
                broadcast(0, streamUrl)
                notifyUser(NotificationHelper.buildPlayingNotification(this, channel, epg, logo, true,
                        openAppIntent(), openAppIntent(), closeIntent()))
            }
            VideoDataThread.SOURCE_LOST_STATE -> {
                state = STATE_IDLE
                broadcast(1, null)
                notifyUser(NotificationHelper.buildSourceLostNotification(this, channel, epg, logo,
                        openAppIntent(), "", closeIntent()))
            }
            VideoDataThread.PAUSE_STATE -> broadcast(2, null)
        }
    }

    private fun broadcast(status: Int, url: String?) {
        val intent = Intent("tv.branerex.service").setPackage(packageName)
        intent.putExtra("branerex_service_status", status)
        intent.putExtra("branerex_service_data", url)
        sendBroadcast(intent)
    }

    private fun notifyUser(notification: android.app.Notification) {
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
    }

    private fun openAppIntent(): PendingIntent = PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java).putExtra("notification", true),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    private fun closeIntent(): PendingIntent = PendingIntent.getService(this, 1,
            Intent(this, BranerexMediaService::class.java).setAction(ACTION_CLOSE),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
