/*
 * Configures and runs one VideoDataThread for the whole life of the service. start() sets device
 * and app parameters, chooses how data is delivered, starts the thread and installs the listener.
 * The other methods pass straight through to that thread, and getDataThread() hands out the same
 * instance, which is the type PlayerController.attach() takes.
 */
package tv.branerex.player.core

import android.content.Context
import android.os.Build
import android.util.Log

import tv.elvelio.VideoDataThread
import tv.branerex.DeviceInfo
import tv.branerex.BranerexApp

class VideoDataService {

    private val dataThread: VideoDataThread = VideoDataThread()

    fun start(context: Context, mode: Int, listener: VideoDataThread.VideoDataThreadListener) {
        dataThread.init(context)

        dataThread.setParam("app-mac", DeviceInfo.getMacAddress())
        dataThread.setParam("app-board", DeviceInfo.getDeviceModel())
        dataThread.setParam("app-version_code", DeviceInfo.getVersionCode().toString())
        dataThread.setParam("app-android_version", Build.VERSION.RELEASE)
        dataThread.setParam("app-manufacturer", Build.MANUFACTURER)
        dataThread.setParam("app-info", DeviceInfo.getSignaturePrefix())
        dataThread.setParam("app-package", BranerexApp.instance.packageName)
        dataThread.setParam("brand", "branerex")
        Log.e("BranerexService", " createDataThread $mode")
        // OPEN_MAX_PLAYER mode puts data in a buffer; every other mode serves it through the
        // thread's HTTP server, whose port getHttpPort() reports.
        if (mode == Player.OPEN_MAX_PLAYER)
            dataThread.setTypeOfDataGetting(VideoDataThread.PUT_DATA_IN_BUFFER, 0)
        else
            dataThread.setTypeOfDataGetting(VideoDataThread.PUT_DATA_IN_HTTP_SERVER, 0)

        dataThread.runThread()
        dataThread.setListener(listener)

    }

    fun stop() {
        this.dataThread.stopThreadAndDestroy()
    }

    fun getDataThread(): VideoDataThread {
        return dataThread
    }

    fun getHttpPort(): Int {
        return dataThread.httpPort
    }

    fun requestData(url: String) {
        dataThread.loadDataFromUrl(url)
    }

    /**
     * Unlike stop(), this calls the thread's own stop() and does not destroy it.
     */
    fun pause() {
        dataThread.stop()
    }

}
