/*
 * Callback for connectivity changes; NetworkStateReceiver supplies the context and online state.
 */
package com.syvolor.common.net.state

import android.content.Context

interface NetworkStateListener {
    fun onNetworkStateChanged(context: Context, isNetworkAvailable: Boolean)
}
