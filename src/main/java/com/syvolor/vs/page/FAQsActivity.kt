/*
 * Shows a static about screen. onCreate starts the first ad timer from aboutMedium1Ad's stored
 * timer and interval, sets the toolbar title and a tinted progress bar, then styles one TextView.
 * It fills that view with the name, short description and full description strings joined without
 * separators. A banner holder is built in cancelPendingAd and loaded in onFirstTimerFinished under
 * the "About" placement. Both interstitial factories return null, and the remaining ad hooks are
 * empty.
 */
package com.syvolor.vs.page

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.facebook.ads.AdSize
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import lib.core.ads.factory.AdFactory
import lib.core.ui.toolbar.ActivityToolbar
import lib.core.ui.toolbar.ToolbarItemFactory

class FAQsActivity : TimedInterstitialActivity() {

    /**
     * Created in cancelPendingAd and dereferenced with !! in onFirstTimerFinished, so the holder
     * has to exist before the timer finishes.
     */
    private var bannerAd: AdBannerHolder? = null
    private lateinit var appData: AppPrefs
    private lateinit var actionBar: ActivityToolbar
    private var progressBar: ProgressBar? = null

    public override fun applyLocale(context: Context, isLast: Boolean) {}

    override fun pauseAds() {
    }

    override fun createFirstAd(): com.facebook.ads.InterstitialAd?{
        return null
    }

    override fun createSecondAd(): com.facebook.ads.InterstitialAd?{
        return null
    }

    override fun cancelPendingAd() {
        // Wraps x_ad_body_1 with showBanner rather than the compact style the contact screen uses,
        // and hides the loading indicator. The ad itself is loaded later.
        bannerAd = AdBannerHolder(
            this.findViewById(R.id.x_ad_body_1),
            tracker
        )
        bannerAd?.showBanner(true, false)
        bannerAd?.setLoadingHidden(true)
        AdTheme.applyTheme(bannerAd!!)

    }

    override fun releaseAds() {
        bannerAd?.destroyAd()
    }

    override fun onFirstTimerFinished() {
        // When ads are disabled, or when loading fails, the banner area is hidden.
        if (appData.aboutMedium1Ad.canShow()){
            val bannerAdId = appData.aboutMedium1Ad.adId
            // Requests a 250-high rectangle for aboutMedium1Ad. onEvent and onHide record the
            // current time, and onShow does nothing.
            bannerAd!!.adView =
                AdFactory.load(bannerAdId, this.getString(R.string.s_ad_qa_or_prod), this, AdSize.RECTANGLE_HEIGHT_250, object : AdListener {
                    override fun onEvent(errorCode: String, errorMessage: String) { appData.aboutMedium1Ad.saveCurrentTime() }
                    override fun onHide() { appData.aboutMedium1Ad.saveCurrentTime() }
                    override fun onFail() { bannerAd?.setRootHidden(true) }
                    override fun onShow() {}
                },
                    bannerAd!!.body, "About", "about_m_1")
        }
        else{
            bannerAd?.setRootHidden(true)
        }
    }

    override fun stopAds() {
    }

    override fun onSecondTimerFinished() {

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.l_faq)
        appData = AppPrefs.getInstance(this)

        startFirstTimer(appData.aboutMedium1Ad.getSavedTimer(), appData.aboutMedium1Ad.timerInterval)

        actionBar = ActivityToolbar(this, true)
        actionBar.setToolbarTitle(R.string.s_about)
        // The progress bar is created through ToolbarItemFactory for this toolbar, and the
        // non-null assertion below relies on that call returning a bar.
        progressBar = ToolbarItemFactory(tracker).createProgressBar(this, actionBar)
        tracker.tintProgress(progressBar!!, R.color.c_sheet_progress_1)

        val textView = findViewById<TextView>(R.id.x_faq_holder)
        tracker.setTextColorRes(textView, R.color.c_sheet_text_1)
        tracker.setBackgroundColorRes(textView, R.color.c_sheet_faq_txt_background_1)
        // Both dimension resources are converted to pixels for the current display before being
        // passed as the text view's padding values.
        val margin: Int = tracker.getDimenPx(this, R.dimen.dimen_20_dp)
        val padding: Int = tracker.getDimenPx(this, R.dimen.dimen_50_dp)
        tracker.setPadding(textView, margin, padding, margin, padding)

        // The three strings are appended with no separator, so any spacing or line breaks between
        // them must come from the resources themselves.
        tracker.setTextValue(textView, StringBuilder().also { builder ->
            builder
                .append(this.getString(R.string.s_name))
                .append(this.getString(R.string.s_short_desc))
                .append(this.getString(R.string.s_full_desc))
        }.toString())

        tracker.setTextValue(textView, StringBuilder().also { builder ->
            builder
                .append(this.getString(R.string.s_name))
                .append(this.getString(R.string.s_short_desc))
                .append(this.getString(R.string.s_full_desc))
        }.toString())
    }

    /**
     * Menu selections are handed to ActivityToolbar, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { return actionBar.handleMenuItem(item) }

}
