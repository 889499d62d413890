/*
 * Holds a titled video list; data-class equality ignores adView and loaded.
 */
package com.syvolor.vs.model

import com.facebook.ads.AdView

data class ExtraModel(val title: String, val list: ArrayList<VideoListModel>) {
    var adView: AdView? = null
    var loaded = false
}
