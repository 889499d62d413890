/*
 * Holds a title and a subtitle, both empty until set.
 */
package com.syvolor.vs.model

@Suppress("PropertyName")
class Caption {
    var title: String = ""
    var subtitle: String = ""
}
