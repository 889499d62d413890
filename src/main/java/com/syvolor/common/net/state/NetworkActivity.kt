/*
 * Shows an offline notice that watches connectivity only while in the foreground. The receiver is
 * registered in onResume and unregistered in onPause. Resuming while already online closes the
 * notice at once.
 */
package com.syvolor.common.net.state

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.syvolor.haryanvisongs.R

/**
 * Says there is no internet connection. Closes on its button, and by itself once the network is
 * back.
 */
class NetworkActivity : AppCompatActivity(), NetworkStateListener {

    private var receiver: NetworkStateReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_network)
        findViewById<Button>(R.id.x_network_close).setOnClickListener { finish() }
        receiver = NetworkStateReceiver(this)
    }

    override fun onResume() {
        super.onResume()
        receiver?.register(this)
        // The check comes after registering, so a change just before registration is still caught.
        if (NetworkState.isOnline(this)) finish()
    }

    override fun onPause() {
        receiver?.unregister()
        super.onPause()
    }

    override fun onNetworkStateChanged(context: Context, isNetworkAvailable: Boolean) {
        // isFinishing stops repeated finish calls when several broadcasts arrive.
        if (isNetworkAvailable && !isFinishing) finish()
    }
}
