/*
 * Base activity that keeps subclasses informed of connectivity. It creates a NetworkStateReceiver
 * in onCreate and passes itself as the listener. It registers the receiver on every resume and
 * unregisters it in both onPause and onStop. On resume it also reports the current online state
 * itself, unless skipNextResume was called just before. Each report goes through
 * onNetworkStateChanged, which on the UI thread hands the state to the subclass's applyLocale and,
 * when offline, opens the network screen.
 */
package app.base

import android.content.Context
import android.os.Bundle
import lib.core.ui.util.NetworkScreenLauncher
import lib.core.ui.view.ViewTools
import com.syvolor.common.net.state.NetworkState
import com.syvolor.common.net.state.NetworkStateListener
import com.syvolor.common.net.state.NetworkStateReceiver

abstract class BaseActivity : LocaleActivity(), NetworkStateListener {

    val tracker = ViewTools()

    private var stateHelper: NetworkStateReceiver? = null
    private var intentOpen: NetworkScreenLauncher? = null
    // Set to false by skipNextResume(): the next resume then skips the network check once
    private var skipResume = true

    /**
     * Registers first, then consumes the skip flag. After skipNextResume(), one resume passes
     * without a check and the flag is reset, so the following resume checks again.
     */
    private fun handleResume() {

        stateHelper?.register(this)

        if (skipResume) {
            onNetworkStateChanged(this, NetworkState.isOnline(this))
        } else {
            skipResume = true
        }

    }

    private fun initStateHelper() {
        stateHelper = NetworkStateReceiver(this)
    }

    private fun requireIntentOpen(): NetworkScreenLauncher =
        intentOpen
            ?: throw UninitializedPropertyAccessException("intentOpen")

    fun skipNextResume() {
        skipResume = false
    }

    override fun onNetworkStateChanged(mContext: Context, isNetworkAvailable: Boolean) {
        if (!isFinishing) {
            runOnUiThread {
                applyLocale(mContext, isNetworkAvailable)
                if (!isNetworkAvailable) {
                    if (intentOpen == null)
                        intentOpen = NetworkScreenLauncher()
                    requireIntentOpen().openNetworkScreen(this@BaseActivity)
                }
            }
        }
    }

    abstract fun applyLocale(mContext: Context, isNetworkAvailable: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStateHelper()
    }

    override fun onPause() {
        stateHelper?.unregister()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    override fun onStop() {
        stateHelper?.unregister()
        super.onStop()
    }

}
