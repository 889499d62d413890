/*
 * Tells whether a string, with surrounding whitespace ignored, is a web URL according to Android's
 * Patterns.WEB_URL.
 */
package lib.kit.net.validation

import android.util.Patterns

object UrlValidator {

    /**
     * True when the trimmed text is not empty and is a web URL as Patterns.WEB_URL reads it.
     */
    fun isValid(url: String): Boolean {
        val text = url.trim()
        return text.isNotEmpty() && Patterns.WEB_URL.matcher(text).matches()
    }
}
