/*
 * Logs a value at error level, tagged with the error name plus "-1" when basic, else "-2", so
 * ("net", false) tags "net-2".
 */
package app.util

import android.util.Log

object ErrorLogger {
    fun logError(error: String, isBasic: Boolean, value: String?) {
        Log.e(tagFor(error, isBasic), value)
    }

    fun tagFor(error: String, isBasic: Boolean): String = error + if (isBasic) "-1" else "-2"
}
