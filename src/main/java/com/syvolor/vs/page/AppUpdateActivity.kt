/*
 * Shows an update page driven by AppPrefs, in which the installed version is the fixed string
 * "1.00c" and the latest version is appData.updateVersion. When the two strings are equal, the
 * page acts as a changes view: its title is s_changes and its button cancels and goes back.
 * Otherwise it offers an update button that opens the store listing for com.syvolor.haryanvisongs.
 * onCreate loads AppPrefs, starts the first timer for updateSmall1Ad, then sets up the toolbar,
 * version views and button in that order. cancelPendingAd builds a compact banner holder, which
 * onFirstTimerFinished fills or hides. When mandatoryUpdate is set and the versions differ, the
 * back key is blocked.
 */
package com.syvolor.vs.page

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.NotesViewHolder
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd

import lib.core.ads.factory.AdFactory
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import lib.core.ui.animation.AnimationHelper
import lib.core.ui.util.StoreLauncher
import lib.core.ui.toolbar.ActivityToolbar

/**
 * No interstitial is created here, because both create hooks return null and the pause and stop
 * hooks do nothing. Only the banner holder is released.
 */
class AppUpdateActivity :
                TimedInterstitialActivity() {

    /**
     * The three NotesViewHolder fields are all assigned in setupVersionViews, so reading any of
     * them earlier throws.
     */
    private lateinit var installedVersion:
        NotesViewHolder

    private lateinit var latestVersion:
        NotesViewHolder

    private lateinit var changes:
        NotesViewHolder

    private lateinit var btn:
        Button

    /**
     * Assigned in setupToolbar, and onOptionsItemSelected depends on it being set.
     */
    private lateinit var toolbarContent: ActivityToolbar

    private lateinit var appData: AppPrefs

    /**
     * Stays null until cancelPendingAd runs, and onFirstTimerFinished unwraps it with !!.
     */
    private var adHelper: AdBannerHolder? = null

    override fun applyLocale(
        context:Context,
        adLocaleEnabled:Boolean
    ) {
    }

    override fun createFirstAd()
            : InterstitialAd? = null

    override fun createSecondAd()
            : InterstitialAd? = null

    override fun pauseAds() = Unit

    override fun stopAds() = Unit

    override fun releaseAds() {
        // The safe call skips the destroy step when the holder was never built.
        adHelper?.destroyAd()
    }

    override fun cancelPendingAd() {
        // Builds a compact banner holder around x_ad_body_1 with its loading view hidden, then
        // applies AdTheme.
        adHelper =
            AdBannerHolder(
                findViewById((R.id.x_ad_body_1)),
                tracker
            ).apply {
                showCompactBanner(true, false)
                setLoadingHidden(true)
                AdTheme
                    .applyTheme(this)
            }
    }

    override fun onFirstTimerFinished() {
        if (appData.updateSmall1Ad.canShow()) {
            // Loads a 50-high banner into the holder body. The placement label follows the page
            // mode: with updateVersion "1.00c" it is "Changes", otherwise "Update".
            adHelper!!.adView =
                AdFactory.load(
                    appData.updateSmall1Ad.adId,
                    getString(R.string.s_ad_qa_or_prod),
                    this,
                    AdSize.BANNER_HEIGHT_50,
                    object : AdListener {
                        override fun onShow() = Unit
                        override fun onHide() {
                            appData.updateSmall1Ad.saveCurrentTime()
                        }

                        override fun onEvent(errorCode:String,errorMessage:String) {
                            appData.updateSmall1Ad.saveCurrentTime()
                        }

                        override fun onFail() {
                            // A failed load hides the whole ad root.
                            adHelper?.setRootHidden(true)
                        }
                    },
                    adHelper!!.body,
                    if (appData.updateVersion == "1.00c") {
                        "Changes"
                    } else "Update",
                    "update_s_1"
                )
        } else {
            adHelper?.setRootHidden(true)
        }
    }

    private fun setupToolbar() {
        toolbarContent = ActivityToolbar(
            this,
            true
        ).also {
            // The title uses the same equality test as the button and the ad label, so all three
            // always agree on the mode.
            it.setToolbarTitle(
                if (appData.updateVersion == "1.00c") {
                    R.string.s_changes
                } else R.string.s_app_update_available
            )
        }
    }

    private fun setupVersionViews() {
        installedVersion =
            NotesViewHolder(
                findViewById(R.id.x_installed_version),
                tracker
            )
        latestVersion =
            NotesViewHolder(
                findViewById(R.id.x_latest_version),
                tracker
            )
        changes =
            NotesViewHolder(
                findViewById(R.id.x_changes),
                tracker
            )
        installedVersion.title.setText(
            R.string.s_installed_version
        )
        // The installed version is hard-coded, and comparing updateVersion against this same
        // string is what selects the changes mode everywhere.
        installedVersion.content.setText("1.00c")
        latestVersion.title.setText(
            R.string.s_new_version
        )
        latestVersion.content
            .setText(appData.updateVersion)
        // Unbounded max lines let the full change notes show without clipping.
        tracker.setMaxLines(
            changes.content,
            Int.MAX_VALUE
        )
        // All three content fields are made read-only, so they display values only.
        tracker.setEditable(
            installedVersion.content,
            false
        )
        tracker.setEditable(
            latestVersion.content,
            false
        )
        tracker.setEditable(
            changes.content,
            false
        )
        tracker.setMaxLines(
            changes.content,
            Int.MAX_VALUE
        )
        // Empty hints clear any placeholder text from the layout before the change notes are
        // applied below.
        installedVersion.content.setHint("")
        latestVersion.content.setHint("")
        changes.content.setHint("")
        changes.title.setText(
            R.string.s_changes
        )
        // multi-line text input
        changes.content.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        )
        // The change notes are passed to tracker.setHintText rather than set as the field's text,
        // and the field's content is never filled.
        tracker.setHintText(
            changes.content,
            appData.updateChanges
        )
    }

    private fun setupUpdateButton() {
        val animationHelper =
            AnimationHelper()
        btn =
            findViewById(R.id.x_btn) as Button
        btn.setBackgroundResource(
            R.drawable.d_button_2
        )
        // The ripple uses the sheet button foreground color over the same d_button_2 background
        // set just above.
        animationHelper.applyRipple(
            btn,
0,
            ContextCompat.getColor(
                this,
                R.color
                    .c_sheet_btn_foreground_1
            ),
            R.drawable.d_button_2
        )
        if (appData.updateVersion == "1.00c") {
            btn.setText(getString(R.string.s_cancel))
        } else btn.setText(getString(R.string.s_update))
        btn.setOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(v:View?) {
                    // Cancel goes through onBackPressed, so it is subject to the same mandatory
                    // check, which passes because the versions are equal in this mode.
                    if (appData.updateVersion == "1.00c") {
                        onBackPressed()
                    } else {
                        StoreLauncher().openPlayStore(
                            this@AppUpdateActivity,
                            "com.syvolor.haryanvisongs"
                        )
                    }
                }
            }
        )
    }

    override fun onSecondTimerFinished() = Unit

    override fun onBackPressed() {
        // Example: with mandatoryUpdate true and updateVersion "1.01", a toast appears and the
        // return keeps the page open. With updateVersion "1.00c", the activity goes back normally.
        if (appData.mandatoryUpdate) {
            if (appData.updateVersion != "1.00c") {
                Toast.makeText(
                    this@AppUpdateActivity,
                    R.string
                        .s_this_update_is_mandatory_please_click_update,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.l_app_update_page
        )
        appData =
            AppPrefs
                .getInstance(this)
        // The timer is started before the ad holder and views exist, and the ad is only loaded
        // when the timer finishes.
        startFirstTimer(
            appData.updateSmall1Ad
                .getSavedTimer(),
            appData.updateSmall1Ad
                .timerInterval
        )
        // setupToolbar needs appData, which is already loaded by this point.
        setupToolbar()
        setupVersionViews()
        setupUpdateButton()
    }

    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        return toolbarContent.handleMenuItem(item)
    }
}
