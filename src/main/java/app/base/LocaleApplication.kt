/*
 * Creates the process-wide LocaleManager in attachBaseContext, before any activity reads it, from
 * the base context or from the application itself when that is null. On configuration changes the
 * manager rewraps the application context.
 */
package app.base

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.helper.locale.LocaleManager

abstract class LocaleApplication : Application() {

    companion object {
        lateinit var localeManager: LocaleManager
    }

    override fun attachBaseContext(base: Context?) {

        localeManager = base?.let { LocaleManager(it) } ?: LocaleManager(this)

        super.attachBaseContext(base)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeManager.wrapContext(this)
    }
}
