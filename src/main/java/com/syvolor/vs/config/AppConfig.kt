/*
 * Holds an app entry's icon, package and flags. Callers fill the live map returned by
 * getLocalizedTexts; getTextFor tries the given language, then "en", then an empty LocaleText.
 */
package com.syvolor.vs.config

class AppConfig {

    var iconUrl: String? = null
    var packageName: String? = null
    var enabled: Boolean? = null
    var tagged: Boolean? = null

    private val localizedTexts: HashMap<String, LocaleText> = HashMap()

    fun getLocalizedTexts(): HashMap<String, LocaleText> {
        return localizedTexts
    }

    // Falls back to English, then to an empty text.
    fun getTextFor(language: String): LocaleText {
        return localizedTexts[language] ?: localizedTexts["en"] ?: LocaleText()
    }
}
