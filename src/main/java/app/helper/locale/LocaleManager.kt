/*
 * Stores a language tag in private SharedPreferences and builds locale-specific contexts from it.
 * getLanguage falls back to the default when nothing is stored. wrapContext reads the stored value
 * each time it runs, so a new setLanguage affects only contexts wrapped afterwards.
 */
package app.helper.locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the chosen language ("en" or "hi") in SharedPreferences and applies it to contexts.
 */
class LocaleManager(private val context: Context) {

    /**
     * Opened on first use, so a context whose base is attached later still works.
     */
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    fun getLanguage(): String {
        return prefs.getString(KEY_LANGUAGE, null) ?: getDefaultLanguage()
    }

    fun getDefaultLanguage(): String {
        return DEFAULT_LANGUAGE
    }

    /**
     * Written synchronously, since callers may restart or exit the process right after.
     */
    fun setLanguage(context: Context, lang: String) {
        // This uses the passed context, not the constructor's, but both open the same named file.
        // Any instance's getLanguage therefore sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LANGUAGE, lang)
            .commit()
    }

    /**
     * Returns a context whose configuration carries the stored language; it also becomes the
     * default Locale.
     */
    fun wrapContext(context: Context): Context {
        val locale = Locale.forLanguageTag(getLanguage())
        // This changes the process-wide default Locale, which affects formatting everywhere and
        // not only in the returned context.
        Locale.setDefault(locale)
        // The configuration is copied, so the given context's own resources keep their
        // configuration.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    companion object {
        private const val PREFS_NAME = "locale_manager"
        private const val KEY_LANGUAGE = "language"
        private const val DEFAULT_LANGUAGE = "en"
    }
}
