/*
 * Shows the starred videos in a list whose rows can be swiped away or dragged to a new order, and
 * saves each change through FavoritesStore half a second later. onCreate reads AppPrefs and starts
 * the banner timer, then builds the toolbar and the list, which refreshVideoList fills from
 * FavoritesStore.loadStarred. SwipeTouchCallback reports gestures back through the SwipeListener
 * methods here, and those methods edit VideoAdapter2 and save its items. The
 * TimedInterstitialActivity hooks build the banner holder, load a banner when the first timer
 * finishes and create one interstitial, while back navigation clears the playback queue and the
 * list before finishing.
 */
package com.syvolor.vs.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.SwipeTouchCallback
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.FavoritesStore
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.model.VideoModel
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import lib.core.ads.factory.AdFactory
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import ads.listener.ExtendedAdListener
import lib.core.ui.util.ScrollActionHelper
import app.storage.FileUtils
import lib.core.ui.toolbar.ActivityToolbar
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class StarredActivity : TimedInterstitialActivity(), SwipeTouchCallback.SwipeListener {
    /**
     * The callback gets this activity as its listener, so swipe and drag events come back to
     * onItemSwiped, onItemMoved and the other SwipeListener methods below.
     */
    private val itemTouchHelper = ItemTouchHelper(SwipeTouchCallback(this))
    private val listAnimator = ScrollActionHelper()

    private var adBody: AdBannerHolder? = null
    private var toolbar: ActivityToolbar? = null
    private lateinit var appData: AppPrefs
    private lateinit var videoList: RecyclerView
    private lateinit var videoFooterView: ProgressBar
    private lateinit var videoAdapter: VideoAdapter2
    private lateinit var txt1: TextView
    private lateinit var fileUtil: FileUtils

    /**
     * Holds the current interstitial. Its listener sets this back to null on hide or error, so the
     * next shouldLoad check sees that no ad is held.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_starred)
        // This must run first, because the timer call below and setupViews both read appData.
        appData = AppPrefs.getInstance(this)
        // The saved last-shown time and the interval come from the banner preferences. When
        // the first timer finishes, onFirstTimerFinished loads the banner.
        startFirstTimer(
            appData.starredSmall1Ad.getSavedTimer(),
            appData.starredSmall1Ad.timerInterval
        )
        setupToolbar()
        setupViews()
        // This is created after the views, which is still in time for onResume, the first place
        // that reads it.
        fileUtil = FileUtils(this, packageName)
    }

    /**
     * Left empty, so this hook does nothing in this activity.
     */
    override fun applyLocale(base: Context, enabled: Boolean) {}

    override fun onResume() {
        // The cache is cleared before super.onResume, so the base class resumes only after the
        // clear.
        if (appData.autoJunkClear) fileUtil.clearCache(this)
        super.onResume()
    }

    override fun releaseAds() {
        adBody?.destroyAd()
    }

    override fun pauseAds() {
        interstitialAd?.destroy()
    }

    override fun stopAds() {
    }

    override fun cancelPendingAd() {
        // The banner holder is created here. onFirstTimerFinished dereferences adBody with !!, so
        // this must have run before that timer ends.
        adBody = AdBannerHolder(findViewById(R.id.x_ad_body_1), tracker).apply {
            showCompactBanner(true, false)
            setLoadingHidden(true)
        }
        AdTheme.applyTheme(adBody!!)
    }

    override fun createFirstAd(): InterstitialAd? {
        // A new interstitial is built only when the preference allows it for the ad currently
        // held. Otherwise null is returned and no ad is created.
        if (appData.starredIcon1Ad.shouldLoad(interstitialAd)) {
            interstitialAd = AdFactory.loadInterstitial(
                appData.starredIcon1Ad.adId, getString(R.string.s_ad_qa_or_prod), this,
                object : ExtendedAdListener {
                    // On a load error the ad is counted as not shown and dropped, so the next
                    // shouldLoad check sees null.
                    override fun onEvent(errorCode: String, errorMessage: String) {
                        appData.starredIcon1Ad.updateCounters(false)
                        interstitialAd?.destroy()
                        interstitialAd = null
                    }

                    override fun onHide() {
                        // A hidden ad counts as shown (true), while a load error counts as not
                        // shown (false).
                        appData.starredIcon1Ad.updateCounters(true)
                        interstitialAd?.destroy()
                        interstitialAd = null
                    }

                    override fun onLoad() {}

                    override fun onClick() {}

                    override fun onShow() {}

                    override fun onFail() {}
                }, "Starred", "starred_i_1", true
            )
            return interstitialAd
        }
        return null
    }

    /**
     * Only one interstitial is used on this screen.
     */
    override fun createSecondAd(): InterstitialAd? {
        return null
    }

    override fun onFirstTimerFinished() {
        // With banners disabled, the ad root is hidden.
        if (appData.starredSmall1Ad.canShow()) {
            // The loaded view is stored on the holder and shown inside adBody.body. Both an error
            // and a hide save the current time, and that saved time is the timer start that
            // onCreate reads.
            adBody!!.adView =
                AdFactory.load(
                    appData.starredSmall1Ad.adId, getString(R.string.s_ad_qa_or_prod), this,
                    AdSize.BANNER_HEIGHT_50, object : AdListener {
                        override fun onEvent(errorCode: String, errorMessage: String) {
                            appData.starredSmall1Ad.saveCurrentTime()
                        }

                        override fun onHide() {
                            appData.starredSmall1Ad.saveCurrentTime()
                        }

                        override fun onFail() {
                            adBody?.setRootHidden(true)
                        }

                        override fun onShow() {}
                    },
                    adBody!!.body, "Starred", "starred_s_1"
                )
        } else adBody?.setRootHidden(true)
    }

    override fun onSecondTimerFinished() {}

    override fun onItemSwiped(position: Int) {
        // The row leaves the adapter at once. The save runs 500 ms later and reads
        // videoAdapter.items at that moment, so any other removals made during the delay are saved
        // too.
        videoAdapter.removeItem(position)
        videoList.postDelayed(object : Runnable {
            override fun run() {
                FavoritesStore.saveStarred(this@StarredActivity, videoAdapter.items)
                // When the last row is swiped away, the empty-list message replaces the text in
                // txt1.
                if (videoAdapter.items.isEmpty()) {
                    txt1.setText(R.string.s_you_havent_added_any_videos_in_fav_yet)
                }
            }
        }, 500L)
    }

    override fun onItemSelected(holder: RecyclerView.ViewHolder) {
        if (holder is VideoAdapter2.BaseHolder) {
            // Only rows whose container has exactly two children are changed. The second child is
            // shown while the row is selected for a gesture and hidden again in onItemCleared.
            if (holder.container.childCount == 2) {
                val background = holder.container.getChildAt(1)
                if (background.visibility != View.VISIBLE) {
                    background.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onItemCleared(holder: RecyclerView.ViewHolder?) {
        if (holder is VideoAdapter2.BaseHolder) {
            if (holder.container.childCount == 2) {
                val background = holder.container.getChildAt(1)
                if (background.visibility != View.GONE) {
                    background.visibility = View.GONE
                }
            }
        }
    }

    override fun onItemMoved(oldPosition: Int, newPosition: Int) {
        // Like a swipe, a move updates the adapter now and saves the whole list order 500 ms
        // later.
        videoAdapter.moveItem(oldPosition, newPosition)
        videoList.postDelayed(object : Runnable {
            override fun run() {
                FavoritesStore.saveStarred(this@StarredActivity, videoAdapter.items)
            }
        }, 500L)
    }

    override fun onItemRecycled(holder: RecyclerView.ViewHolder?) {
        // Starts a drag on the holder it is given. A null holder is ignored.
        holder?.let { itemTouchHelper.startDrag(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 501 with RESULT_OK reloads the interstitial through the base class,
        // using the same preference as createFirstAd.
        if (requestCode == 501 && resultCode == Activity.RESULT_OK)
            loadFirstAd(appData.starredIcon1Ad)
    }

    override fun onBackPressed() {
        // Back is ignored while the progress bar is visible.
        if (::videoFooterView.isInitialized && videoFooterView.visibility == View.VISIBLE) return
        PlaybackQueue.getInstance().clearAll()
        if (appData.autoJunkClear) fileUtil.clearCache(this)
        try {
            if (appData.fromAdClick) {
                videoList.removeAllViewsInLayout()
                videoList.adapter = null
                // On this path the adapter is detached and the base onBackPressed runs on the next
                // frame. Using super@StarredActivity skips this override, so the guard above does
                // not run a second time.
                videoList.post(object : Runnable {
                    override fun run() {
                        super@StarredActivity.onBackPressed()
                    }
                })
                return
            }
            // Release the thumbnail loaders held by the visible rows
            for (i in 0 until videoList.childCount) {
                val childView = videoList.getChildAt(i)
                val viewHolder = videoList.getChildViewHolder(childView)
                // Only VideoHolder rows carry a thumbnail loader. Other holder types are skipped.
                if (viewHolder != null && viewHolder is VideoAdapter2.VideoHolder) {
                    viewHolder.thumbnailLoader?.release()
                }
            }
            videoAdapter.clearAll()
            videoList.removeAllViewsInLayout()
            videoList.adapter = null
            // The activity finishes after a 500 ms delay, once the adapter has been cleared and
            // detached.
            videoList.postDelayed(object : Runnable {
                override fun run() {
                    super@StarredActivity.onBackPressed()
                }
            }, 500L)
        } catch (ignored: Exception) {
            // Any exception in the teardown, including videoList not yet being initialized, falls
            // back to finishing at once.
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // onCreate always builds the toolbar first, so the !! relies on that.
        return toolbar!!.handleMenuItem(item)
    }

    private fun setupToolbar() {
        toolbar = ActivityToolbar(this, true).apply {
            setToolbarTitle(R.string.s_your_videos)
        }
    }

    private fun setupViews() {
        txt1 = findViewById(R.id.x_info)
        txt1.setBackgroundColor(
            ContextCompat.getColor(
                this, R.color.c_sheet_info_background_1
            )
        )
        tracker.setGravity(txt1, Gravity.CENTER)
        // This first message stays only while the list has items. refreshVideoList replaces it
        // when there are no favourites.
        txt1.setText(R.string.s_message_for_local_videos)
        tracker.setGravity(txt1, Gravity.CENTER)
        tracker.setTextColorRes(txt1, R.color.c_sheet_text_1)
        tracker.setTextSizeRes(txt1, R.dimen.dimen_12_sp)
        val padding = tracker.getDimenPx(this, R.dimen.dimen_5_dp)
        tracker.setPadding(txt1, padding, padding, padding, padding)

        videoList = findViewById(R.id.x_video_listview)
        itemTouchHelper.attachToRecyclerView(videoList)
        // The snap helper aligns rows to the top and is attached only when fast scroll is off.
        if (!appData.fastScroll) {
            GravitySnapHelper(Gravity.TOP).attachToRecyclerView(videoList)
        }
        videoList.layoutManager = LinearLayoutManager(applicationContext)
        videoList.itemAnimator = DefaultItemAnimator()
        videoAdapter = VideoAdapter2(this, tracker)
        videoList.adapter = videoAdapter
        // This must be assigned before refreshVideoList, whose isInitialized check would otherwise
        // fail and leave the list empty.
        videoFooterView = findViewById(R.id.x_progress_bar)
        refreshVideoList()
    }

    private fun fadeInVideoList() {
        listAnimator.applyLayoutAnimation(videoList, R.anim.a_fade_in)
    }

    private fun refreshVideoList() {
        val favoriteList = FavoritesStore.loadStarred(this)
        // An empty store shows the no-favourites message and loads nothing into the adapter.
        if (favoriteList.isEmpty()) {
            txt1.setText(R.string.s_you_havent_added_any_videos_in_fav_yet)
        } else if (::videoFooterView.isInitialized && videoFooterView.visibility == View.GONE) {
            fadeInVideoList()
            // All starred entries are wrapped in one VideoModel and handed to the adapter after
            // the fade-in layout animation is set.
            val videoModel = VideoModel(0, favoriteList)
            videoAdapter.setVideoModel(videoModel)
        }
    }
}
