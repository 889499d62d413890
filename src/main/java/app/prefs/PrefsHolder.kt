package app.prefs

import lib.core.ui.util.AppConstants

/**
 * Base class for SharedPrefsHelper; it keeps no state.
 */
open class PrefsHolder {

    init {
        // The lazy holder is created but not kept, so AppConstants is never built here
        lazy { AppConstants() }
    }

}
