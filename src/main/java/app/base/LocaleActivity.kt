/*
 * Base activity that makes every screen use the language held by the app-wide LocaleManager, which
 * LocaleApplication sets up before any activity attaches. The manager wraps the base context, and
 * the language getters read through to it on each access.
 */
package app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import lib.core.ui.view.ViewTools

abstract class LocaleActivity : AppCompatActivity() {

    public val language: String
        get() {
            return LocaleApplication.localeManager.getLanguage()
        }

    public val defaultLanguage: String
        get() {
            return LocaleApplication.localeManager.getDefaultLanguage()
        }

    override fun attachBaseContext(newBase: Context?) {

        newBase?.let {
            super.attachBaseContext(LocaleApplication.localeManager.wrapContext(newBase))
        } ?: super.attachBaseContext(newBase)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewTools.setupScreen(this)
    }

    /**
     * Saves the new language, then starts cls with CLEAR_TASK and NEW_TASK so the old back stack
     * is dropped. With isExitApp the process exits right after, and the result is always true.
     */
    public fun switchLanguage(
        language: String = defaultLanguage, isExitApp: Boolean, cls: Class<*>, ): Boolean {

        LocaleApplication.localeManager.setLanguage(this, language)

        val intent = Intent(this, cls).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        startActivity(intent)

        if (isExitApp) {
            System.exit(0)
        }

        return true

    }

}
