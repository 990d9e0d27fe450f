/*
 * Keeps connectionState up to date with whether the device has a connected active network. start
 * stores the context, reads the current state, subscribes to RxBus and registers
 * NetworkChangeReceiver for connectivity broadcasts; each broadcast publishes EmptyHolder on the
 * bus, and the subscriber re-reads the state. stop unregisters the receiver, drops the context and
 * disposes the subscription.
 */
package tv.branerex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import tv.branerex.utils.bus.EmptyHolder
import tv.branerex.utils.bus.RxBus

class NetworkMonitor {

    companion object {
        private const val CONNECTION_DOWN = 0
        private var CONNECTION_UP = 1
    }

    private var context: Context? = null
    private var eventSubscription: Disposable? = null

    /**
     * Reads as up until start performs the first check.
     */
    val connectionState = MutableLiveData<Int>(CONNECTION_UP)

    private val networkReceiver = NetworkChangeReceiver()

    /**
     * A null context, no active network or a disconnected one all yield CONNECTION_DOWN.
     */
    private fun updateConnectionState() {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if ((connectivityManager?.activeNetworkInfo)?.isConnected == true) {
            connectionState.setValue(CONNECTION_UP)
        } else {
            connectionState.setValue(CONNECTION_DOWN)
        }
    }

    private fun subscribeToBus() {
        eventSubscription = RxBus.events.subscribe(object: Consumer<Any> {
            override fun accept(event: Any) {
                // Any EmptyHolder on the bus, from this receiver or elsewhere, triggers a recheck.
                if (event is EmptyHolder) {
                    updateConnectionState()
                }
            }
        })
    }

    fun start(ctx: Context) {
        context = ctx

        // initial value
        updateConnectionState()

        subscribeToBus()

        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context?.registerReceiver(networkReceiver, filter)
    }

    /**
     * Before start the context is null, so the unregister is skipped.
     */
    fun stop() {
        context?.unregisterReceiver(networkReceiver)
        context = null
        eventSubscription?.dispose()
    }
}

/**
 * Connectivity broadcasts ask NetworkMonitor, through the bus, to check the connection again.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        RxBus.publish(EmptyHolder)
    }
}
