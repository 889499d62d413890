/*
 * Builds the settings screen, whose buttons open links, the store, language switching and a cache
 * clean, and manages two kinds of ads around it. onCreate loads the preferences, starts the first
 * timer from the banner config and wires every button through one helper. The banner holder is
 * made in cancelPendingAd. When the first timer ends, onFirstTimerFinished either loads a
 * rectangle banner into that holder or hides it. The clean-junk button calls loadFirstAd with the
 * clean config. createFirstAd then either cleans at once or loads an interstitial, and the
 * cleaning waits for that ad's hide or error callback.
 */
package com.syvolor.vs.page

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.Navigator
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import ads.listener.ExtendedAdListener
import app.base.LocaleActivity
import app.storage.FileUtils
import lib.core.ads.factory.AdFactory
import lib.core.ui.toolbar.ActivityToolbar
import lib.core.ui.animation.AnimationHelper
import lib.core.ui.util.StoreLauncher

class SettingsActivity : TimedInterstitialActivity() {

    /**
     * Wraps the x_ad_body_1 view in a holder, shows the banner with its loading indicator hidden,
     * and applies the app theme. This is the only place banner is assigned, so the !! dereferences
     * in onFirstTimerFinished need this to have run first.
     */
    override fun cancelPendingAd() {
        val adBody = findViewById<View>(R.id.x_ad_body_1)
        banner = AdBannerHolder(adBody, tracker)
        banner!!.showBanner(true, false)
        banner!!.setLoadingHidden(true)
        AdTheme.applyTheme(banner!!)
    }

    /**
     * Stays null until cancelPendingAd runs. releaseAds uses a safe call, so it does nothing while
     * the field is null.
     */
    private var banner: AdBannerHolder? = null
    private lateinit var appData: AppPrefs
    /**
     * Passed to shouldLoad so the config can see any ad already held. Both ad callbacks destroy it
     * and reset it to null.
     */
    private var interstitialAd: InterstitialAd? = null
    private var toolbar: ActivityToolbar? = null
    private val rating = StoreLauncher()
    private val links = Navigator()
    private val styler = AnimationHelper()


    override fun applyLocale(context: Context, load: Boolean) {}
    override fun releaseAds() { banner?.destroyAd() }

    override fun pauseAds() {
        interstitialAd?.destroy()
    }
    override fun stopAds() {}

    override fun createFirstAd(): InterstitialAd? {
        // When the config declines, cleaning runs right away and null is returned, so no ad comes
        // before the result.
        if (!appData.cleanIcon1Ad.shouldLoad(interstitialAd)) {
            clearJunk(); return null
        }

        // The wait toast appears only on the ad path, because here cleaning is deferred to the
        // listener below.
        Toast.makeText(this, R.string.s_please_wait_cleaning, Toast.LENGTH_SHORT).show()
        interstitialAd = AdFactory
            .loadInterstitial(
                appData.cleanIcon1Ad.adId,
                getString(R.string.s_ad_qa_or_prod),
                this,
                object : ExtendedAdListener {
                    override fun onLoad() {}
                    override fun onShow() {}
                    override fun onClick() {}
                    override fun onHide() {
                        // Marks the ad as shown before cleaning, so the config can use this result
                        // on the next shouldLoad check. The shown ad is released once hidden.
                        appData.cleanIcon1Ad.updateCounters(true); clearJunk()
                        if (interstitialAd != null) {
                            interstitialAd!!.destroy(); interstitialAd = null
                        }
                    }
                    // An error counts as not shown. The ad is released and nulled so a later tap
                    // starts a fresh load, and cleaning still runs.
                    override fun onEvent(errorCode: String, errorMessage: String) {
                        appData.cleanIcon1Ad.updateCounters(false)
                        if (interstitialAd != null) {
                            interstitialAd!!.destroy(); interstitialAd = null
                        }
                        clearJunk()
                    }
                    override fun onFail() {}
                }, "Settings", "clean_i_1"
            )
        // Returns the instance just stored. The callbacks may null the field later, but they do
        // not change what is returned here.
        return interstitialAd
    }

    private fun clearJunk() {
        // FileUtils is built from this activity and its package name. The success toast follows
        // clearCache unconditionally.
        val fileUtils = FileUtils(this, packageName)
        fileUtils.clearCache(this)
        Toast.makeText(this, R.string.s_junk_successfully_cleared, Toast.LENGTH_SHORT).show()
    }

    override fun createSecondAd(): InterstitialAd? = null

    /**
     * With banners disabled, the banner root is hidden.
     */
    override fun onFirstTimerFinished() {
        // The banner loads only when canShow allows it. It goes into the holder's body at 250
        // height, and both onEvent and onHide record the current time on this same config.
        val m = appData.settingsMedium1Ad
        if (m.canShow()) {
            banner!!.adView =
                AdFactory.load(
                    m.adId, getString(R.string.s_ad_qa_or_prod), this,
                    AdSize.RECTANGLE_HEIGHT_250,
                    object : AdListener {
                        override fun onShow() {}
                        override fun onEvent(errorCode: String, errorMessage: String) {
                            appData.settingsMedium1Ad.saveCurrentTime()
                        }
                        override fun onHide() {
                            appData.settingsMedium1Ad.saveCurrentTime()
                        }
                        // A failed banner load hides the root, as the disabled path does.
                        override fun onFail() {
                            banner?.setRootHidden(true)
                        }
                    },
                    banner!!.body, "Settings", "settings_m_1"
                )
        } else banner?.setRootHidden(true)
    }

    override fun onSecondTimerFinished() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // appData is lateinit and is assigned before startFirstTimer and before any click or ad
        // callback reads it. Reading it earlier would throw.
        setContentView(R.layout.l_setting); appData = AppPrefs.getInstance(this)
        val cfg = appData.settingsMedium1Ad
        // The saved last-shown time and the interval come from the banner config. The second
        // timer has no work, since createSecondAd returns null and onSecondTimerFinished is empty.
        startFirstTimer(cfg.getSavedTimer(), cfg.timerInterval)
        // onOptionsItemSelected dereferences toolbar with !!, so it relies on this assignment.
        toolbar = ActivityToolbar(this, true); toolbar!!.setToolbarTitle(R.string.s_settings)

        wire(findViewById(R.id.x_clean_junk), R.drawable.d_button_2, R.string.s_clean_junk)
            { view -> loadFirstAd(appData.cleanIcon1Ad) }
        wire(findViewById(R.id.x_send_link), R.drawable.d_button_2, R.string.s_add_your_favourite_video_in_app)
            { view -> links.openContact(this, true) }
        wire(findViewById(R.id.x_language), R.drawable.d_button_2, R.string.s_switch_language)
            { view -> switchLanguage(if (language == "en") "hi" else "en", false, LaunchActivity::class.java) }
        wire(findViewById(R.id.x_about), R.drawable.d_button_2, R.string.s_about)
            { view -> links.openFaqs(this) }
        wire(findViewById(R.id.x_rating), R.drawable.d_button_2, R.string.s_rating_and_review)
            { view -> rating.openPlayStoreDirect(this, "com.syvolor.haryanvisongs") }
        // Version 1.00c labels this button as the changelog instead of an update
        wire(findViewById(R.id.x_update), R.drawable.d_button_2,
            if (appData.updateVersion == "1.00c") R.string.s_changes else R.string.s_update)
            { view -> links.openAppUpdate(this) }

        // Kept in a variable so it can be hidden after wiring. GONE also frees its layout space.
        val contact = findViewById<Button>(R.id.x_contact)
        wire(contact, R.drawable.d_button_2, R.string.s_contact)
            { view -> links.openContactScreen(this) }
        if (!appData.contactEnabled) contact.visibility = View.GONE

        wire(findViewById(R.id.x_more_apps), R.drawable.d_button_2, R.string.s_all_apps)
            { view -> links.openAllApps(this) }
        wire(findViewById(R.id.x_privacy), R.drawable.d_button_2, R.string.s_privacy_policy)
            { view -> (application as App).downloadHelper.viewUrl(appData.privacyUrl) }
        wire(findViewById(R.id.x_terms), R.drawable.d_button_2, R.string.s_terms_and_conditions)
            { view -> (application as App).downloadHelper.viewUrl(appData.termsUrl) }
    }

    /**
     * Sets the background and label, then applies a ripple using the foreground colour and the
     * same background resource. Every call in onCreate passes d_button_2. The return value allows
     * chaining, but no caller uses it.
     */
    private fun wire(btn: Button, bg: Int, text: Int, action: View.OnClickListener): Button {
        btn.setBackgroundResource(bg); btn.setText(text)
        styler.applyRipple(btn, 0, ContextCompat.getColor(this, R.color.c_sheet_btn_foreground_1), bg)
        btn.setOnClickListener { v -> action.onClick(v) }
        return btn
    }

    /**
     * Menu handling is delegated to the toolbar, whose result decides whether the item counts as
     * consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = toolbar!!.handleMenuItem(item)
}
