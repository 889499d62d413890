/*
 * Applies one fixed colour set to a banner holder: a background colour for its root, and a single
 * text colour for both its title and its loading indicator.
 */
package com.syvolor.vs.app

import ads.interstitial.AdBannerHolder
import com.syvolor.haryanvisongs.R

class AdTheme {
    companion object {
        fun applyTheme(itemAd: AdBannerHolder) {
            itemAd.setRootColor(R.color.c_sheet_ad_background_1)
            itemAd.setTitleColor(R.color.c_sheet_ad_text_1)
            itemAd.setLoadingColor(R.color.c_sheet_ad_text_1)
        }
    }
}
