/*
 * Holds the views of one banner ad slot: a RelativeLayout root, a title label, a loading label and
 * a FrameLayout body that hosts the ad, plus an optional AdView. Callers size the body with
 * showBanner or showCompactBanner, then show, hide and recolour the pieces. destroyAd releases
 * whatever AdView was assigned.
 */
package ads.interstitial

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.ads.AdView
import com.syvolor.haryanvisongs.R
import lib.core.ui.view.ViewTools

class AdBannerHolder(
    v: View,
    private val tools: ViewTools
) {

    /**
     * The cast throws ClassCastException if the given view is not a RelativeLayout, and the
     * private setter keeps the root from being swapped later.
     */
    var rootLayout: RelativeLayout = v as RelativeLayout
        private set
    private val titleText: TextView = v.findViewById(R.id.x_text)
    private val loadingText: TextView = v.findViewById(R.id.x_text_loading)
    val body: FrameLayout = v.findViewById(R.id.x_ad)

    var adView: AdView? = null

    init {
        tools.configureView(body, View.LAYER_TYPE_SOFTWARE)
        tools.configureLayout(body, ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS)
    }

    fun destroyAd() {
        adView?.destroy()
    }

    fun showBanner(hideTitle: Boolean, largeHeight: Boolean) {
        // Hiding only goes one way: passing false leaves the title as it was, so a title hidden
        // earlier stays hidden.
        if (hideTitle) titleText.visibility = View.GONE
        tools.setSize(tools.getDimenPx(body.context, if (largeHeight) R.dimen.dimen_260_dp else R.dimen.dimen_250_dp), -1, body)
    }

    fun showCompactBanner(hideTitle: Boolean, largeHeight: Boolean) {
        if (hideTitle) titleText.visibility = View.GONE
        tools.setSize(tools.getDimenPx(body.context, if (largeHeight) R.dimen.dimen_60_dp else R.dimen.dimen_50_dp), -1, body)
    }

    fun setRootHidden(hidden: Boolean) {
        rootLayout.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    fun setLoadingHidden(hidden: Boolean) {
        loadingText.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * color is a color resource id resolved through ContextCompat.getColor, not a packed ARGB
     * value.
     */
    fun setRootColor(color: Int) {
        rootLayout.setBackgroundColor(ContextCompat.getColor(rootLayout.context, color))
    }

    fun setTitleColor(color: Int) {
        tools.setTextColorRes(titleText, color)
    }

    fun setLoadingColor(color: Int) {
        tools.setTextColorRes(loadingText, color)
    }
}
