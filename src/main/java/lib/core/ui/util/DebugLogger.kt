package lib.core.ui.util

import android.util.Log

/**
 * Logging is off by default. Nothing is logged until setDebugEnabled(true).
 */
object DebugLogger {

    private var enabled: Boolean = false

    val debugEnabled: Boolean
        get() = enabled

    fun logError(param1: Any, param2: Any) {
        if (enabled)
            android.util.Log.e(param1.toString(), param2.toString())
    }

    fun setDebugEnabled(debugEnabled: Boolean) {
        enabled = debugEnabled;
    }

}
