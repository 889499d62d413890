/*
 * Runs the launch screen: it loads remote config, passes through an optional license check and an
 * optional consent step, then shows the logo, a marker image, an app list and two rectangle ad
 * slots. onCreate binds views, creates both ad holders and hides everything, then asks DataLoader
 * to load config behind the progress bar; success enters runStartFlow, and the other callback only
 * reveals the proceed button. The two timers inherited from TimedInterstitialActivity drive the ad
 * slots. Those timers start in refreshContent, and each slot stores its last hide time in
 * AppPrefs.
 */
package com.syvolor.vs.page

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.common.net.state.NetworkState
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.adapter.ItemListAdapter
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.Navigator
import com.syvolor.vs.config.DataLoader
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.google.android.vending.licensing.usage.LicenseChecker
import lib.core.ads.factory.AdFactory
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import kit.base.analytics.event.Analytics
import lib.core.ui.animation.AnimationHelper
import kit.base.app.dialog.LicenseDialog
import app.listener.Callback
import app.listener.StateListener
import app.listener.VisibilityListener
import kit.base.app.util.ConsentHelper
import lib.core.ui.util.StoreLauncher

/**
 * Only the two banner slots are used here; the interstitial hooks of the base class are left empty
 * or return null.
 */
class LaunchActivity : TimedInterstitialActivity() {
    /**
     * Stays null until runLicenseCheck builds it; onDestroy destroys it only if a check was
     * started.
     */
    private var licenseChecker: LicenseChecker? = null
    private val launchPresenter: DataLoader = DataLoader()
    /**
     * Assigned only in setupMainContent, so refreshContent must not run before it.
     */
    private lateinit var adp: ItemListAdapter
    private lateinit var progress: ProgressBar
    private lateinit var logo: ImageView
    private lateinit var marker: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var proceed: Button
    private lateinit var moreApps: TextView
    /**
     * Both holders stay null until cancelPendingAd runs from bindViews; loadAd1 and loadAd2
     * dereference them with !!, so the timers must not fire before bindViews.
     */
    private var adBody1: AdBannerHolder? = null
    private var adBody2: AdBannerHolder? = null
    private val routeHelper: Navigator = Navigator()
    override fun stopAds() {
    }

    override fun pauseAds() {
    }

    override fun applyLocale(context: Context, recreate: Boolean) {}
    /**
     * Returns null, so the base class receives no first interstitial object from this screen.
     */
    override fun createFirstAd(): InterstitialAd? {
        return null
    }

    override fun createSecondAd(): InterstitialAd? {
        return null
    }

    /**
     * Destroys whichever holders exist; holders never created are skipped.
     */
    override fun releaseAds() {
        if (adBody1 != null) {
            adBody1!!.destroyAd()
        }
        if (adBody2 != null) {
            adBody2!!.destroyAd()
        }
    }

    /**
     * Each holder is created only while its field is null, so repeated calls keep the existing
     * holders and their loaded ads instead of replacing them.
     */
    override fun cancelPendingAd() {
        if (adBody1 == null) {
            adBody1 = AdBannerHolder(findViewById(R.id.x_ad_body_1), tracker)
            // The holder is styled through AdTheme after its banner and loading flags are set.
            adBody1!!.showBanner(true, false)
            adBody1!!.setLoadingHidden(true)
            AdTheme.applyTheme(adBody1!!)
        }
        if (adBody2 == null) {
            adBody2 = AdBannerHolder(findViewById(R.id.x_ad_body_2), tracker)
            adBody2!!.showBanner(true, false)
            adBody2!!.setLoadingHidden(true)
            AdTheme.applyTheme(adBody2!!)
        }
    }

    override fun onFirstTimerFinished() {
        loadAd1()
    }

    /**
     * Loads the first rectangle slot only when its AppPrefs slot allows showing; otherwise the
     * slot's root is collapsed.
     */
    private fun loadAd1() {
        if (AppPrefs.getInstance(this).launchMedium1Ad.canShow()) {
            adBody1!!.adView =
                AdFactory.load(
                    AppPrefs.getInstance(this).launchMedium1Ad.adId,
                    getString(R.string.s_ad_qa_or_prod),
                    this,
                    AdSize.RECTANGLE_HEIGHT_250,
                    object : AdListener {
                        override fun onShow() {
                        }

                        // Recording the time on hide (not on show) lets the slot's next canShow
                        // and saved timer measure from when the ad went away.
                        override fun onHide() {
                            // The slot saves the current time as its last-shown time.
                            AppPrefs.getInstance(this@LaunchActivity).launchMedium1Ad
                                .saveCurrentTime()
                        }

                        // A failed load collapses the whole slot so no empty frame stays on
                        // screen.
                        override fun onFail() {
                            adBody1!!.rootLayout.visibility = View.GONE
                        }

                        override fun onEvent(errorCode: String, errorMessage: String) {}
                    },
                    adBody1!!.body,
                    "App_Launch",
                    "launch_m_1"
                )
        } else {
            // The null check guards the case where this runs before cancelPendingAd created the
            // holder.
            if (adBody1 != null) {
                adBody1!!.rootLayout.visibility = View.GONE
            }
        }
    }

    override fun onSecondTimerFinished() {
        loadAd2()
    }

    /**
     * Mirrors loadAd1 for the second slot, with its own AppPrefs slot and the "launch_m_2" tag, so
     * the two slots keep separate show times.
     */
    private fun loadAd2() {
        if (AppPrefs.getInstance(this).launchMedium2Ad.canShow()) {
            adBody2!!.adView =
                AdFactory.load(
                    AppPrefs.getInstance(this).launchMedium2Ad.adId,
                    getString(R.string.s_ad_qa_or_prod),
                    this,
                    AdSize.RECTANGLE_HEIGHT_250,
                    object : AdListener {
                        override fun onShow() {}
                        override fun onHide() {
                            AppPrefs.getInstance(this@LaunchActivity).launchMedium2Ad
                                .saveCurrentTime()
                        }

                        override fun onFail() {
                            adBody2!!.rootLayout.visibility = View.GONE
                        }

                        override fun onEvent(errorCode: String, errorMessage: String) {}
                    },
                    adBody2!!.body,
                    "App_Launch",
                    "launch_m_2"
                )
        } else {
            if (adBody2 != null) {
                adBody2!!.rootLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Back is swallowed while the progress bar is visible, so the user cannot leave mid-load.
     */
    override fun onBackPressed() {
        if (progress.visibility != View.VISIBLE) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_launch)
        bindViews()
        // The first callback starts the flow without opening main afterwards; the second only
        // reveals the proceed button, from which the user can trigger a new load.
        launchPresenter.loadConfig(progress, AppPrefs.getInstance(this), object : Callback {
            override fun onComplete() {
                runStartFlow(false)
            }
        }, object : Callback {
            override fun onComplete() {
                proceed.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The shared AppPrefs and Analytics instances are cleared here; any later getInstance or get
     * call builds them again.
     */
    override fun onDestroy() {
        AppPrefs.getInstance(this).clearInstance()
        Analytics.get(this).clear()
        if (licenseChecker != null) {
            licenseChecker!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Order matters: the proceed button and ad holders must exist before setViewsVisibility
     * touches them. Everything starts hidden until a start path calls setViewsVisibility(true).
     */
    private fun bindViews() {
        logo = findViewById(R.id.x_logo)
        marker = findViewById(R.id.x_marker)
        progress = findViewById(R.id.x_progress)
        tracker.tintProgress(progress, R.color.c_sheet_progress_1)
        setupProceedButton()
        moreApps = findViewById(R.id.x_more_apps)
        recyclerView = findViewById(R.id.x_listview)
        cancelPendingAd()
        setViewsVisibility(false)
    }

    private fun setViewsVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden views take no layout space while loading.
        val visibility = if (visible) View.VISIBLE else View.GONE
        logo.visibility = visibility
        marker.visibility = visibility
        proceed.visibility = visibility
        moreApps.visibility = visibility
        recyclerView.visibility = visibility
        if (adBody1 != null) {
            adBody1!!.rootLayout.visibility = visibility
        }
        if (adBody2 != null) {
            adBody2!!.rootLayout.visibility = visibility
        }
    }

    /**
     * The three lambdas handle allow, dontAllow and error results. Each posts its work with
     * runOnUiThread, because the checker may call back off the main thread.
     */
    private fun runLicenseCheck(openMainOnDone: Boolean) {
        val dialog = LicenseDialog(this, tracker)
        licenseChecker = LicenseChecker(this, "YOUR_LICENSE_PUBLIC_KEY", { reason: Int ->
            runOnUiThread {
                Analytics.get(this).trackRetry(reason.toString())
                // After a license pass, the consent step follows only when storeCheck is set;
                // otherwise the main content shows directly.
                if (AppPrefs.getInstance(this).storeCheck) {
                    showAdConsent(openMainOnDone)
                } else {
                    setViewsVisibility(true)
                    setupMainContent(openMainOnDone)
                }
                // The dialog is dismissed only on success; both failure paths keep it open with a
                // message.
                dialog.progressView().visibility = View.INVISIBLE
                dialog.dismiss()
            }
        }, { reason: Int, _: Boolean ->
            runOnUiThread {
                Analytics.get(this).trackLicenseFailure(reason.toString())
                dialog.progressView().visibility = View.INVISIBLE
                // The message is the retry text plus the formatted application-error string
                // carrying the numeric reason, for example reason 291 fills that string's
                // placeholder with "291".
                val message = StringBuilder()
                message.append(getString(R.string.s_unlicensed_dialog_retry_body))
                    .append("\n").append(
                        String.format(
                            getString(R.string.s_application_error),
                            reason.toString()
                        )
                    )
                dialog.messageView().text = message.toString()
            }
        }) { reason: Int ->
            runOnUiThread {
                Analytics.get(this).trackLicenseError(reason.toString())
                dialog.progressView().visibility = View.INVISIBLE
                val message = StringBuilder()
                message.append(getString(R.string.s_unlicensed_dialog_retry_body))
                    .append("\n")
                    .append(
                        String.format(
                            getString(R.string.s_application_error),
                            reason.toString()
                        )
                    )
                dialog.messageView().text = message.toString()
            }
        }
        // The check itself starts only in onAttach, once the dialog is attached. onRemoved
        // restarts it with a fresh "checking" message, and onDetach finishes the activity.
        dialog.setListener(object : StateListener {
            override fun onAttach(p: LicenseDialog) {
                p.progressView().visibility = View.VISIBLE
                licenseChecker?.startCheck()
            }

            override fun onDetach(p: LicenseDialog) {
                p.progressView().visibility = View.INVISIBLE
                p.dismiss()
                finish()
            }

            override fun onSelected(p: LicenseDialog) {
                StoreLauncher().openPlayStore(this@LaunchActivity, "com.syvolor.haryanvisongs")
            }

            override fun onRemoved(p: LicenseDialog) {
                p.progressView().visibility = View.VISIBLE
                p.messageView().text = getString(R.string.s_checking_license)
                licenseChecker?.startCheck()
            }
        })
        // The dialog cannot be closed by the user, so it ends only through success or one of the
        // listener callbacks.
        dialog.setClosable(false)
        dialog.show()
        tracker.tintProgress(dialog.progressView(), R.color.c_sheet_progress_1)
        tracker.setTextColorRes(dialog.primaryButton(), R.color.c_p_button_text_2)
        tracker.setTextColorRes(dialog.secondaryButton(), R.color.c_p_button_text_1)
        tracker.setTextColorRes(dialog.closeButton(), R.color.c_p_button_text_2)
        tracker.setBackgroundRes(dialog.secondaryButton(), R.drawable.d_button_2)
        tracker.setCornerRadius(
            dialog.closeButton(),
            tracker.getDimenPx(this, R.dimen.dimen_25_dp)
        )
    }

    /**
     * Opens the player with the last path segment of the launching link; for ".../watch/abc123",
     * lastIndexOf gives the last slash, and +1 yields "abc123".
     */
    private fun handleIntentData() {
        val intent = intent
        if (intent != null) {
            val sharedUri = intent.data
            if (sharedUri != null) {
                try {
                    // The last path segment of the incoming link is handed to the player
                    val urlStr = sharedUri.toString()
                    // With no slash, lastIndexOf returns -1, so index is 0 and the whole link
                    // becomes the id; a trailing slash gives an empty id.
                    val index = urlStr.lastIndexOf("/") + 1
                    val videoId = urlStr.substring(index)
                    routeHelper.openPlayer(this, videoId, "", "", "")
                } catch (ignore: Exception) {
                }
            }
        }
    }

    private fun loadMarkerImage() {
        val appPrefs = AppPrefs.getInstance(this)
        val markerUrl = appPrefs.markerImage
        // An empty URL falls back to the bundled marker drawable; any other value goes to the App
        // image loader.
        if (markerUrl == "") {
            marker.setImageResource(R.drawable.i_marker)
        } else {
            (application as App).imageLoader.load(marker, markerUrl)
        }
    }

    private fun refreshContent() {
        // Each timer resumes from the slot's saved timer value with its configured interval; when
        // they finish, onFirstTimerFinished and onSecondTimerFinished load the ads.
        startFirstTimer(
            AppPrefs.getInstance(this).launchMedium1Ad.getSavedTimer(),
            AppPrefs.getInstance(this).launchMedium1Ad.timerInterval
        )
        startSecondTimer(
            AppPrefs.getInstance(this).launchMedium2Ad.getSavedTimer(),
            AppPrefs.getInstance(this).launchMedium2Ad.timerInterval
        )
        loadMarkerImage()
        // Uses adp, so this must follow the adapter creation in setupMainContent.
        adp.addItems(AppPrefs.getInstance(this).apps)
    }

    private fun runStartFlow(openMainOnDone: Boolean) {
        // All AppPrefs reads and writes here go through the same getInstance accessor, so they
        // share one stored state.
        if (!AppPrefs.getInstance(this).firstLaunch) {
            AppPrefs.getInstance(this).adsLoaded = false
            AppPrefs.getInstance(this).firstLaunch = false
        }
        // License check takes priority over consent; both paths end in setupMainContent with the
        // same openMainOnDone flag.
        if (AppPrefs.getInstance(this).licenseCheck) {
            runLicenseCheck(openMainOnDone)
        } else if (AppPrefs.getInstance(this).storeCheck) {
            showAdConsent(openMainOnDone)
        } else {
            setViewsVisibility(true)
            setupMainContent(openMainOnDone)
        }
    }

    /**
     * Accepting consent goes straight to main. Declining opens the retry dialog, and its retry
     * action loops back here.
     */
    private fun showAdConsent(openMainOnDone: Boolean) {
        val url = AppPrefs.getInstance(this).privacyUrl
        ConsentHelper.show(this, url, object : VisibilityListener {
            override fun onShow() {
                Analytics.get(this@LaunchActivity).logConsentAccepted()
                setViewsVisibility(true)
                setupMainContent(openMainOnDone)
            }

            override fun onHide() {
                Analytics.get(this@LaunchActivity).logConsentDeclined()
                showRetryDialog(openMainOnDone)
            }
        })
    }

    /**
     * Looks up the proceed button itself, so it must run before any code reads the proceed field.
     */
    private fun setupProceedButton() {
        proceed = findViewById(R.id.x_proceed)
        proceed.setText(R.string.s_proceed)
        val animationHelper = AnimationHelper()
        animationHelper.playViewAnimation(logo, R.anim.a_fade_in)
        animationHelper.playViewAnimation(proceed, R.anim.a_fade_in)
        proceed.setBackgroundResource(R.drawable.d_button_2)
        animationHelper.applyRipple(
            proceed,
            0,
            ContextCompat.getColor(
                this,
                R.color.c_sheet_btn_foreground_1
            ),
            R.drawable.d_button_2
        )
        // Taps do nothing while offline or while a load is showing progress.
        proceed.setOnClickListener {
            if (NetworkState.isOnline(this)) {
                if (progress.visibility == View.VISIBLE) {
                    return@setOnClickListener
                }
                // With both a last-played id and at least one favorite saved, the user goes
                // straight to main without reloading config.
                if (AppPrefs.getInstance(this).lastPlayedId != "" && !AppPrefs.getInstance(this)
                        .favoriteIds.isEmpty()
                ) {
                    routeHelper.openMain(this@LaunchActivity)
                } else {
                    // The reload passes openMainOnDone=true and no second callback, so a
                    // successful run ends by opening main.
                    launchPresenter.loadConfig(progress, AppPrefs.getInstance(this), object : Callback {
                        override fun onComplete() {
                            runStartFlow(true)
                        }
                    }, null)
                }
            }
        }
    }

    /**
     * Builds a fresh adapter each call, so a second run after proceed replaces the list rather
     * than appending to the old adapter.
     */
    private fun setupMainContent(openMainOnDone: Boolean) {
        logo.setImageResource(R.drawable.i_large_2)
        tracker.setHasFixedSize(recyclerView, false)
        adp = ItemListAdapter(this)
        recyclerView.adapter = adp
        val animator: RecyclerView.ItemAnimator = DefaultItemAnimator()
        recyclerView.itemAnimator = animator
        val divider: Drawable? = ContextCompat.getDrawable(
            this,
            R.drawable.d_line_1
        )
        val itemDecoration: DividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        if (divider != null) {
            itemDecoration.setDrawable(divider)
        }
        // A second run, after proceed, keeps the one divider.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(itemDecoration)
        marker.scaleType = ImageView.ScaleType.FIT_CENTER
        loadMarkerImage()
        tracker.setTextColorRes(moreApps, R.color.c_sheet_text_1)
        tracker.setTextSizeRes(moreApps, R.dimen.dimen_14_sp)
        tracker.applyDefaultStyle(moreApps)
        moreApps.setText(R.string.s_our_more_apps_you_might_be_interested_in)
        tracker.setTextStyle(moreApps, Typeface.BOLD)
        // refreshContent needs adp, which is set a few lines above.
        refreshContent()
        findViewById<TextView>(R.id.x_faq_holder).also { faq ->
            tracker.setTextColorRes(faq, R.color.c_sheet_text_1)
            tracker.setBackgroundColorRes(faq, R.color.c_sheet_faq_txt_background_1)
            val hp = tracker.getDimenPx(this, R.dimen.dimen_20_dp)
            val vp = tracker.getDimenPx(this, R.dimen.dimen_50_dp)
            tracker.setPadding(faq, hp, vp, hp, vp)
        }
        // The content description joins the name, short and full description strings with no
        // separators.
        tracker.setContentDescription(
            findViewById<TextView>(R.id.x_faq_holder),
            getString(R.string.s_name) + getString(R.string.s_short_desc) + getString(R.string.s_full_desc)
        )
        // Main opens only on the proceed path; the contact route and intent link are still handled
        // either way.
        if (openMainOnDone) {
            routeHelper.openMain(this@LaunchActivity)
        }
        routeHelper.openContact(this, false)
        handleIntentData()
    }

    /**
     * Used when consent is declined. onAttach shows the retry text, onDetach finishes the
     * activity, and onSelected opens the store page. onRemoved dismisses the dialog and shows
     * consent again.
     */
    private fun showRetryDialog(openMainOnDone: Boolean) {
        val dialog = LicenseDialog(this, tracker)
        dialog.setListener(object : StateListener {
            override fun onAttach(p: LicenseDialog) {
                p.messageView().text = getString(R.string.s_unlicensed_dialog_retry_body)
            }

            override fun onDetach(p: LicenseDialog) {
                p.progressView().visibility = View.INVISIBLE
                p.dismiss()
                finish()
            }

            override fun onSelected(p: LicenseDialog) {
                StoreLauncher().openPlayStore(this@LaunchActivity, "com.syvolor.haryanvisongs")
            }

            override fun onRemoved(p: LicenseDialog) {
                p.progressView().visibility = View.VISIBLE
                p.messageView().text = getString(R.string.s_checking_license)
                p.dismiss()
                showAdConsent(openMainOnDone)
            }
        })
        dialog.setClosable(false)
        dialog.show()
        // The dialog is styled after show(), using the same tracker helpers as the license dialog
        // but different button colors.
        tracker.tintProgress(dialog.progressView(), R.color.c_sheet_progress_1)
        tracker.setTextColorRes(
            dialog.primaryButton(),
            R.color.c_sheet_dialog_btn_text_2
        )
        tracker.setTextColorRes(
            dialog.secondaryButton(),
            R.color.c_sheet_dialog_btn_text_1
        )
        tracker.setTextColorRes(
            dialog.closeButton(),
            R.color.c_sheet_dialog_btn_text_2
        )
        tracker.setBackgroundRes(dialog.secondaryButton(), R.drawable.d_button_2)
    }
}
