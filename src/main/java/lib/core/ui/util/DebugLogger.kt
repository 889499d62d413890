/*
 * Process-wide switch, off by default, that gates error logging. logError converts the tag and
 * message with toString only when the switch is enabled.
 */
package lib.core.ui.util

import android.util.Log

object DebugLogger {

    private var enabled: Boolean = false

    val debugEnabled: Boolean
        get() = enabled

    fun logError(tag: Any, message: Any) {
        if (enabled)
            android.util.Log.e(tag.toString(), message.toString())
    }

    fun setDebugEnabled(debugEnabled: Boolean) {
        enabled = debugEnabled;
    }

}
