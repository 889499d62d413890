/*
 * Reports connectivity through the older NetworkInfo API, which is why the deprecation is
 * suppressed.
 */
package com.syvolor.common.net.state

import android.content.Context
import android.net.ConnectivityManager

object NetworkState {

    /**
     * True while the active network is connected; false when there is none.
     */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        // A missing service or no active network gives false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
