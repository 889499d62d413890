/*
 * Plays a YouTube video whose id and details arrive as intent extras, shows its title with share
 * and star buttons, and below them a list of sections that can start with the current playback
 * queue. onCreate reads the extras, which stores the fields, starts player initialization and
 * fills the info views. onInitializationSuccess keeps the player and, on a fresh start, loads the
 * video; that cues the shared PlaybackQueue and then builds the section list, first fetching data
 * through DataLoader when the queue has no entries. Banner and interstitial ads are built in
 * overridden hooks from AppPrefs slot configs. onBackPressed and onConfigurationChanged together
 * switch fullscreen and the orientation lock.
 */
package com.syvolor.vs.page

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.adapter.PlayerListAdapter
import com.syvolor.vs.adapter.VideoAdapter
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.FavoritesStore
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.config.DataLoader
import com.syvolor.vs.model.ExtraModel
import com.syvolor.vs.model.VideoListModel
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import lib.core.ads.factory.AdFactory
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialYouTubeActivity
import ads.listener.AdListener
import ads.listener.ExtendedAdListener
import app.listener.Callback
import app.listener.SafeClickListener
import lib.core.ui.util.ClickThrottle
import lib.core.app.helper.PackageChecker
import lib.core.ui.view.ViewTools
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class PlayerActivity : TimedInterstitialYouTubeActivity(), YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, SafeClickListener {
    private lateinit var youTubeView: YouTubePlayerView
    var youTubePlayer: YouTubePlayer? = null
        private set
    private var bannerAd: AdBannerHolder? = null
    private var playInterstitial: InterstitialAd? = null
    private var addFavInterstitial: InterstitialAd? = null
    private var progressBar: ProgressBar? = null
    /**
     * Stays null until either initialization callback runs, and both set it to true; until then
     * onBackPressed ignores back.
     */
    private var initFailed: Boolean? = null
    private lateinit var appData: AppPrefs
    private var extraItemsView: RecyclerView? = null
    private var extraItemsAdapter: PlayerListAdapter? = null
    /**
     * Passed to the recoverable-error dialog; onActivityResult retries initialization when a
     * result comes back with this code.
     */
    private val requestCode = 1
    private val packageChecker = PackageChecker()
    /**
     * Set by showExtraItems and never cleared here, so the section list is built at most once per
     * activity instance, even when playItem loads more videos.
     */
    private var loading = false
    /**
     * These four fields use the empty string for absent; updateInfoViews and
     * onInitializationSuccess test against it.
     */
    private var title = ""
    private var videoUrl = ""
    private var duration = ""
    private var category = ""
    private val viewStyler = ViewTools()

    private fun readIntentExtras() {
        // With no extras nothing else runs: the player is not initialized and the info views stay
        // untouched. Missing keys fall back to "".
        val extras = intent.extras ?: return
        videoUrl = extras.getString("Data", "")
        title = extras.getString("Title", "")
        duration = extras.getString("Duration", "")
        category = extras.getString("T", "")
        setVideoInfo(videoUrl, title, duration, category)
    }

    private fun initYouTubePlayer() {
        youTubeView = findViewById(R.id.x_youtube_view)
        try {
            // Exceptions from initialize are swallowed; the outcome arrives through
            // onInitializationSuccess or onInitializationFailure on this activity.
            youTubeView.initialize(appData.youtubeKey, this)
        } catch (_: Exception) {
        }
    }

    private fun updateInfoViews() {
        // The container is shown only when both title and url are set, and is hidden when the
        // title is empty; a title with an empty url leaves its visibility as it was.
        if (title != "" && videoUrl != "") findViewById<View>(R.id.x_info_container).visibility = View.VISIBLE
        if (title != "") {
            val tv = findViewById<TextView>(R.id.x_title)
            viewStyler.setTextSizeRes(tv, R.dimen.dimen_14_dp)
            viewStyler.setTextColorRes(tv, R.color.c_sheet_text_1)
            viewStyler.setMaxLines(tv, 2)
            tv.text = title
        } else {
            findViewById<View>(R.id.x_info_container).visibility = View.GONE
        }
        // Share and star are wired only when both values exist; otherwise share is hidden, and
        // star keeps whatever state it had.
        if (videoUrl != "" && title != "") {
            val share = findViewById<ImageView>(R.id.x_share)
            share.visibility = View.VISIBLE
            share.setImageResource(R.mipmap.i_share)
            viewStyler.setImageTintRes(share, R.color.c_sheet_image_tint_1)
            share.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (application as App).let { app ->
                        val p = VideoListModel(); p.thumbnail = category; p.video = videoUrl; p.duration = duration; p.title = title
                        // Once the download is ready, the callback's uri is handed to shareContent
                        // together with the text link.
                        app.dataLoader.prepareDownload(this@PlayerActivity, app.downloadHelper, p.buildThumbnailUrl(appData)) { uri ->
                            val link = "https://www.videoshare.example/video/$videoUrl\n\n${getString(R.string.s_hash_sharing_content)}\n${getString(R.string.s_sharing_content)}\n"
                            app.shareHelper.shareContent(this@PlayerActivity, getString(R.string.s_choose_one), getString(R.string.s_app_name), title, link, getString(R.string.s_download_now), getString(R.string.s_app_link), "com.example.haryanvisongs", uri)
                        }
                    }
                }
            })
            val star = findViewById<ImageView>(R.id.x_star)
            star.visibility = View.VISIBLE
            star.setImageResource(R.drawable.v_starred)
            viewStyler.setImageTintRes(star, R.color.c_sheet_image_tint_1)
            star.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Starring builds the same model from the current fields, so after playItem it
                    // stars the newly played item.
                    val item = VideoListModel(); item.video = videoUrl; item.duration = duration; item.title = title; item.thumbnail = category
                    FavoritesStore.addToStarred(this@PlayerActivity, viewStyler, item)
                }
            })
        } else findViewById<View>(R.id.x_share).visibility = View.GONE
    }

    /**
     * onCreate runs this right after readIntentExtras; showExtraItems dereferences progressBar
     * with !!, so it must have run first.
     */
    private fun setupProgressBar() { progressBar = findViewById(R.id.x_progress); viewStyler.tintProgress(progressBar!!, R.color.c_sheet_progress_1) }

    private fun setupExtraItems(extraItems: ArrayList<ExtraModel>, videoItems: ArrayList<VideoListModel>) {
        extraItemsView = findViewById(R.id.x_extra_items)
        // The snap helper is attached only when fast scroll is off.
        if (!appData.fastScroll) GravitySnapHelper(Gravity.TOP).attachToRecyclerView(extraItemsView)
        // The outer list does not scroll by itself.
        viewStyler.setScrollEnabled(extraItemsView!!, false)
        extraItemsView!!.itemAnimator = DefaultItemAnimator()
        extraItemsAdapter = PlayerListAdapter(this, viewStyler)
        extraItemsView!!.adapter = extraItemsAdapter
        // The sections are applied after 500 ms and skipped if the activity is already finishing.
        extraItemsView?.postDelayed({
            if (!isFinishing) {
                // the current queue goes in front as an untitled section
                if (appData.playListLimit != 0) {
                    // The list passed in is changed in place. An untitled first section left by an
                    // earlier call is removed before the queue is inserted, so only one queue
                    // section exists. Example: ["", A, B] becomes [A, B] and then ["", A, B] with
                    // the new queue.
                    if (extraItems.isNotEmpty() && extraItems[0].title == "") extraItems.removeAt(0)
                    extraItems.add(0, ExtraModel("", videoItems))
                }
                extraItemsAdapter?.setSections(extraItems)
            }
        }, 500)
    }

    /**
     * Sets RESULT_OK and then uses the base back behaviour, skipping the checks in this class's
     * onBackPressed.
     */
    private fun finishWithResult() { setResult(RESULT_OK); super.onBackPressed() }

    private fun loadVideo(s: String?) {
        // Every branch ends in showExtraItems; an empty list is passed when YouTube is not
        // installed, the player is not ready, or s is null.
        if (packageChecker.isInstalled(this, packageChecker.getYouTubePackage(), getString(R.string.s_app_youtube), true)) {
            youTubePlayer?.let { player ->
                if (s != null) {
                    // cueQueue is limited by playListLimit and may return null, which becomes an
                    // empty list below.
                    val list = PlaybackQueue.getInstance().cueQueue(this, player, appData.playListLimit)
                    player.loadVideo(s)
                    player.setPlaylistEventListener(object : YouTubePlayer.PlaylistEventListener {
                        // Moving to the next or previous playlist item hides the info container,
                        // because the title fields are not updated for that item.
                        override fun onNext() { findViewById<View>(R.id.x_info_container).visibility = View.GONE }
                        override fun onPrevious() { findViewById<View>(R.id.x_info_container).visibility = View.GONE }
                        override fun onPlaylistEnded() {}
                    })
                    player.setPlayerStateChangeListener(this)
                    showExtraItems(list ?: ArrayList())
                } else showExtraItems(ArrayList())
            } ?: showExtraItems(ArrayList())
        } else showExtraItems(ArrayList())
        // Reapplies the fullscreen state that suits the current orientation.
        onConfigurationChanged(resources.configuration)
    }

    private fun showExtraItems(videoItems: ArrayList<VideoListModel>) {
        if (loading) return
        loading = true
        // A queue that already has entries builds the list at once; otherwise DataLoader loads
        // data, using the progress bar, and builds it on completion.
        if (PlaybackQueue.getInstance().hasEntries()) showListAfterAd(videoItems)
        else DataLoader().loadVideos(this, appData, progressBar!!, object : Callback { override fun onComplete() { showListAfterAd(videoItems) } })
    }

    private fun showListAfterAd(videoItems: ArrayList<VideoListModel>) {
        // Null entries leave the list unbuilt.
        PlaybackQueue.getInstance().getEntries()?.let { setupExtraItems(it, videoItems) }
    }

    /**
     * appData is lateinit, so calling this before onCreate throws
     * UninitializedPropertyAccessException.
     */
    fun requireAppData(): AppPrefs = appData

    /**
     * Each call initializes the player again before refreshing the info views.
     */
    fun setVideoInfo(url: String, title: String, duration: String, t: String) {
        this.videoUrl = url; this.title = title; this.duration = duration; this.category = t
        initYouTubePlayer(); updateInfoViews()
    }

    /**
     * Unlike setVideoInfo, the player is not reinitialized; the video loads into the existing
     * player, and thumbnail goes into category.
     */
    fun playItem(listModel: VideoListModel) {
        this.title = listModel.title
        this.videoUrl = listModel.video
        this.duration = listModel.duration
        this.category = listModel.thumbnail
        loadVideo(videoUrl); updateInfoViews()
    }

    /**
     * onLoaded and onVideoEnded reach this through onClick(null) and request the first
     * interstitial with the playIcon1Ad slot.
     */
    override fun bindClick(v: View?) { loadFirstAd(appData.playIcon1Ad) }

    override fun releaseAds() { bannerAd?.destroyAd() }
    /**
     * Both interstitials are destroyed here but their fields are not set to null.
     */
    override fun pauseAds() { playInterstitial?.destroy(); addFavInterstitial?.destroy() }
    override fun stopAds() {}

    override fun onFirstTimerFinished() {
        // If the slot cannot show, the banner root is hidden. bannerAd!! requires cancelPendingAd
        // to have created the holder first.
        appData.playSmall1Ad.let { cfg ->
            if (cfg.canShow()) {
                val b = bannerAd!!
                b.adView = AdFactory.load(cfg.adId, getString(R.string.s_ad_qa_or_prod), this, AdSize.BANNER_HEIGHT_50,
                    object : AdListener {
                        // An event or a hide records the current time on the banner slot config.
                        override fun onEvent(errorCode: String, errorMessage: String) { appData.playSmall1Ad.saveCurrentTime() }
                        override fun onHide() { appData.playSmall1Ad.saveCurrentTime() }
                        override fun onFail() { bannerAd?.setRootHidden(true) }
                        override fun onShow() {}
                    }, bannerAd!!.body, "Player", "play_s_1")
            } else bannerAd?.setRootHidden(true)
        }
    }

    override fun cancelPendingAd() {
        // Creates a compact banner holder over x_ad_body_1 with its loading view hidden, then
        // applies the ad theme.
        bannerAd = AdBannerHolder(findViewById<View>(R.id.x_ad_body_1), viewStyler); bannerAd!!.showCompactBanner(true, false); bannerAd!!.setLoadingHidden(true)
        AdTheme.applyTheme(bannerAd!!)
    }

    override fun createFirstAd(): InterstitialAd? {
        // The slot config decides from the current instance whether to load; when it declines,
        // null is returned and the field is left as it is.
        if (appData.playIcon1Ad.shouldLoad(playInterstitial)) {
            playInterstitial = AdFactory.loadInterstitial(appData.playIcon1Ad.adId, getString(R.string.s_ad_qa_or_prod), this, object : ExtendedAdListener {
                override fun onLoad() {}
                // Counts the ad as not shown and drops it, so the next createFirstAd starts
                // from null.
                override fun onEvent(errorCode: String, errorMessage: String) { appData.playIcon1Ad.updateCounters(false); playInterstitial?.destroy(); playInterstitial = null }
                // Clicking the ad pauses the video.
                override fun onClick() { youTubePlayer?.pause() }
                override fun onShow() {}
                // Hiding after display counts this slot's ad as shown and releases it.
                override fun onHide() { appData.playIcon1Ad.updateCounters(true); playInterstitial?.destroy(); playInterstitial = null }
                override fun onFail() {}
            }, "Player", "play_i_1")
            return playInterstitial
        }
        return null
    }

    override fun createSecondAd(): InterstitialAd? {
        // Same pattern as createFirstAd for the addfavIcon2Ad slot, except that a click does not
        // pause playback.
        if (appData.addfavIcon2Ad.shouldLoad(addFavInterstitial)) {
            addFavInterstitial = AdFactory.loadInterstitial(appData.addfavIcon2Ad.adId, getString(R.string.s_ad_qa_or_prod), this, object : ExtendedAdListener {
                override fun onLoad() {}
                override fun onEvent(errorCode: String, errorMessage: String) { appData.addfavIcon2Ad.updateCounters(false); addFavInterstitial?.destroy(); addFavInterstitial = null }
                override fun onClick() {}
                override fun onShow() {}
                override fun onHide() { appData.addfavIcon2Ad.updateCounters(true); addFavInterstitial?.destroy(); addFavInterstitial = null }
                override fun onFail() {}
            }, "Player", "addfav_i_2")
            return addFavInterstitial
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs again after the recoverable-error dialog returns; exceptions are ignored.
        try { if (requestCode == this.requestCode) initYouTubePlayer() } catch (_: Exception) {}
    }

    override fun onBackPressed() {
        // Back is ignored while the progress bar is visible.
        if (progressBar?.visibility == View.VISIBLE) return
        if (initFailed == null) return
        // In landscape, back leaves fullscreen and locks portrait instead of finishing. Only the
        // portrait branch finishes.
        if (viewStyler.isLandscape(this)) {
            youTubePlayer?.setFullscreen(false)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            // After an ad click, the queue position is reset and the list is detached; finishing
            // is posted to the list, or happens at once when there is no list view.
            if (appData.fromAdClick) {
                PlaybackQueue.getInstance().resetPosition(); extraItemsView?.removeAllViewsInLayout(); extraItemsView?.adapter = null
                extraItemsView?.post { finishWithResult() } ?: run { finishWithResult() }
            } else {
                try {
                    // release thumbnail loaders and detach the nested lists before finishing
                    val view = findViewById<RecyclerView>(R.id.x_extra_items)
                    (view.adapter as? PlayerListAdapter)?.let { a ->
                        for (i in 0 until view.childCount) {
                            // Walks only the attached section holders, releasing each inner
                            // YouTubeViewHolder's loader and clearing each inner adapter before
                            // the outer sections are cleared.
                            val h = view.getChildViewHolder(view.getChildAt(i))
                            if (h is PlayerListAdapter.SectionViewHolder) {
                                val rv = h.recycler
                                for (j in 0 until rv.childCount) {
                                    val vh = rv.getChildViewHolder(rv.getChildAt(j))
                                    if (vh is VideoAdapter.YouTubeViewHolder) vh.loader?.release()
                                }
                                (rv.adapter as? VideoAdapter)?.let { it.clearItems(); rv.removeAllViewsInLayout() }; rv.adapter = null
                            }
                        }
                        a.clearSections(); view.removeAllViewsInLayout(); view.adapter = null
                    }
                    // Finishes 500 ms after teardown; any exception during teardown finishes at
                    // once instead.
                    view.postDelayed({ finishWithResult() }, 500)
                } catch (_: Exception) { finishWithResult() }
            }
        }
    }

    /**
     * Routes the click to SafeClickListener's default onClick instead of the base activity's.
     */
    override fun onClick(v: View?) { super<SafeClickListener>.onClick(v) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (youTubePlayer != null) {
            // In portrait the player leaves fullscreen, and orientation is unlocked after 1000
            // ms. In landscape it enters fullscreen.
            if (!viewStyler.isLandscape(this)) {
                // Clears the portrait lock set by onBackPressed after 1000 ms, so the orientation
                // can follow the device again.
                youTubePlayer!!.setFullscreen(false)
                ViewTools.runDelayed(object : Callback {
                    override fun onComplete() { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
                }, 1000)
            } else youTubePlayer!!.setFullscreen(true)
        }
        // The base handler runs after the fullscreen switch.
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_player)
        appData = AppPrefs.getInstance(this)
        // The saved last-shown time and the interval come from the banner config.
        startFirstTimer(appData.playSmall1Ad.getSavedTimer(), appData.playSmall1Ad.timerInterval)
        // Clicks are throttled to one per 2000 ms.
        ClickThrottle.setIntervalMillis(2000L)
        readIntentExtras()
        setupProgressBar()
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult)
    {
        // A recoverable error shows the library's dialog under requestCode; any other error shows
        // a toast.
        if (errorReason.isUserRecoverableError) errorReason.getErrorDialog(this,requestCode).show()
        else Toast.makeText(this, getString(R.string.s_error_player), Toast.LENGTH_LONG).show()
        initFailed = true
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player neither loads a video nor gets its style set. Exceptions are
        // swallowed, and initFailed is still set afterwards.
        try { youTubePlayer = player; if (!wasRestored) { if (videoUrl != "") loadVideo(videoUrl); player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT) } } catch (_: Exception) {}
        initFailed = true
    }

    override fun onLoaded(s: String?) { onClick(null) }
    /**
     * Playback is paused before the base onPause, and any exception is ignored.
     */
    override fun onPause() { try { youTubePlayer?.pause() } catch (_: Exception) {}; super.onPause() }
    override fun onLoading() {}
    override fun onVideoStarted() {}
    override fun onVideoEnded() { onClick(null) }
    override fun onAdStarted() {}
    override fun onError(reason: YouTubePlayer.ErrorReason) {}
}
