/*
 * Shows the stored app list in a non-scrolling RecyclerView, with divider lines, under a one-line
 * header, and manages one timed banner slot. onCreate loads AppPrefs, starts the first timer from
 * the saved timer and interval of appsMedium1Ad, then builds the toolbar, header and list.
 * cancelPendingAd builds the banner holder, and onFirstTimerFinished later either loads an ad into
 * that holder or hides it. The banner listener records the current time in appsMedium1Ad whenever
 * the ad hides or reports an event.
 */
package com.syvolor.vs.page

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.ItemListAdapter
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd

import lib.core.ads.factory.AdFactory
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import lib.core.ui.toolbar.ActivityToolbar

/**
 * Lists the apps from the stored app list, with one 250-high rectangle banner that loads only
 * after the first timer finishes. Both interstitial hooks return null, so no full-screen ad is
 * created here.
 */
class AllAppsActivity :
                TimedInterstitialActivity() {

    /**
     * Set in onCreate, and onOptionsItemSelected unwraps it with !!, so menu handling relies on
     * onCreate having run.
     */
    private var toolbar: ActivityToolbar? = null

    /**
     * Stays null until cancelPendingAd runs, and onFirstTimerFinished dereferences it with !!, so
     * cancelPendingAd must run before the first timer finishes.
     */
    private var adHelper: AdBannerHolder? = null

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appData: AppPrefs

    /**
     * This page applies no locale, so the hook is left empty.
     */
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
        // The safe call makes release a no-op when the holder was never built.
        adHelper?.destroyAd()
    }

    override fun cancelPendingAd() {
        // Wraps the x_ad_body_1 view in a full-size banner holder with its loading view hidden,
        // then styles it with AdTheme.
        adHelper =
            AdBannerHolder(
                findViewById((R.id.x_ad_body_1)),
                tracker
            ).apply {
                showBanner(true, false)
                setLoadingHidden(true)
                AdTheme
                    .applyTheme(this)
            }
    }

    /**
     * With the ad config disabled, the banner root is hidden. Otherwise the
     * rectangle loads into the holder's container.
     */
    override fun onFirstTimerFinished() {
        if (appData.appsMedium1Ad.canShow()) {
            // Loads a 250-high rectangle into the holder's body, tagged "App_List" and "apps_m_1",
            // and keeps the returned view so releaseAds can destroy it.
            adHelper!!.adView =
                AdFactory.load(
                    appData.appsMedium1Ad.adId,
                    getString(R.string.s_ad_qa_or_prod),
                    this,
                    AdSize.RECTANGLE_HEIGHT_250,
                    object : AdListener {
                        override fun onShow() = Unit
                        override fun onHide() {
                            appData.appsMedium1Ad.saveCurrentTime()
                        }

                        override fun onEvent(errorCode:String,errorMessage:String) {
                            appData.appsMedium1Ad.saveCurrentTime()
                        }

                        // On a failed load the whole ad root is hidden, so no empty slot stays on
                        // screen.
                        override fun onFail() {
                            adHelper?.setRootHidden(true)
                        }
                    },
                    adHelper!!.body,
                    "App_List",
                    "apps_m_1"
                )
        } else {
            adHelper?.setRootHidden(true)
        }
    }

    override fun onSecondTimerFinished() {
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_all_apps)
        appData = AppPrefs
            .getInstance(this)
        // The timer starts before any views exist, which is safe only while setContentView has
        // already run and cancelPendingAd fires before the timer ends.
        startFirstTimer(
            appData.appsMedium1Ad.getSavedTimer(),
            appData.appsMedium1Ad.timerInterval
        )
        toolbar = ActivityToolbar(
            this,
            true
        ).also { it.setToolbarTitle(R.string.s_all_apps) }
        val moreApps = findViewById<TextView>(R.id.x_more_apps)
        tracker.setTextColorRes(
            moreApps,
            R.color.c_sheet_text_1
        )
        tracker.setTextSizeRes(
            moreApps,
            R.dimen.dimen_14_sp
        )
        tracker.applyDefaultStyle(moreApps)
        moreApps.setText(R.string.s_our_more_apps_you_might_be_interested_in)
        tracker.setMaxLines(
            moreApps,
            1
        )
        val recyclerView =
            findViewById(R.id.x_listview) as RecyclerView
        // Scrolling is turned off for the list.
        tracker.setScrollEnabled(
            recyclerView,
            false
        )
        val itemListAdapter = ItemListAdapter(this)
        recyclerView.setAdapter(itemListAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        val drawable = ContextCompat.getDrawable(
            this,
            R.drawable.d_line_1
        )
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If getDrawable returns null, the divider keeps its default drawable instead of failing.
        if (drawable != null) divider.setDrawable(drawable)
        recyclerView.addItemDecoration(divider)
        // The list is filled once from the apps stored in AppPrefs. No refresh happens while the
        // page is open.
        itemListAdapter.addItems(AppPrefs.getInstance(this).apps)
    }

    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        return toolbar!!.handleMenuItem(item)
    }
}
