/*
 * Base for preference helpers that never throw. Getters fall back to 0 when the key is missing or
 * reading fails, and each putter writes one value and saves it, swallowing any exception.
 */
package app.prefs

import android.content.SharedPreferences

open class SharedPrefsHelper: PrefsHolder() {

    protected fun getInt(sharedPreferences: SharedPreferences, tag: String): Int {
        // A key stored with another type makes getInt throw ClassCastException, which also yields
        // 0.
        return try { sharedPreferences.getInt(tag, 0) } catch (e: Exception) { 0 }
    }

    protected fun getLong(sharedPreferences: SharedPreferences, tag: String): Long {
        return try { sharedPreferences.getLong(tag, 0) } catch (e: Exception) { 0 }
    }

    protected fun putInt(editor: SharedPreferences.Editor, tag: String, value: Int) {
        try {
            editor.putInt(tag, value)
            // apply queues an asynchronous write, then commit writes to disk synchronously; its
            // boolean result is dropped.
            editor.apply()
            editor.commit()
        }
        catch (e: Exception) { }
    }

    protected fun putLong(editor: SharedPreferences.Editor, tag: String, value: Long) {
        try {
            editor.putLong(tag, value)
            editor.apply()
            editor.commit()
        }
        catch (e: Exception) { }
    }

    protected fun putString(editor: SharedPreferences.Editor, tag: String, value: String) {
        try {
            editor.putString(tag, value)
            editor.apply()
            editor.commit()
        }
        catch (e: Exception) { }
    }

}
