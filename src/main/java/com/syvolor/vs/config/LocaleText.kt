/*
 * Holds one language's title and description; both stay null until set.
 */
package com.syvolor.vs.config

class LocaleText {

    var title: String? = null
    var description: String? = null
}
