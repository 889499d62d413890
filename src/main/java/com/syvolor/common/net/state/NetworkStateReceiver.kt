/*
 * Wraps a BroadcastReceiver for the connectivity-change action and remembers the context it was
 * registered with, because unregistering has to use that same context. register and unregister can
 * be called in any order, any number of times.
 */
package com.syvolor.common.net.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Reports every connectivity broadcast to the listener, with the current online state, between
 * register and unregister.
 */
class NetworkStateReceiver(private val listener: NetworkStateListener) {

    /**
     * This is non-null exactly while the receiver is registered.
     */
    private var registeredContext: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The state is re-read on each broadcast, so the listener can get the same value twice
            // in a row.
            listener.onNetworkStateChanged(context, NetworkState.isOnline(context))
        }
    }

    /**
     * Registering again while registered does nothing.
     */
    @Suppress("DEPRECATION")
    fun register(context: Context) {
        if (registeredContext != null) return
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registeredContext = context
    }

    /**
     * Safe to call when not registered, or twice.
     */
    fun unregister() {
        val context = registeredContext ?: return
        // It is cleared before unregistering, so a failure still leaves the wrapper marked
        // unregistered.
        registeredContext = null
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
        }
    }
}
