package com.syvolor.vs.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.adapter.CategoryAdapter
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.Navigator
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.config.DataLoader
import com.syvolor.vs.model.Caption
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.google.android.material.navigation.NavigationView

import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import ads.listener.ExtendedAdListener
import lib.core.ads.factory.AdFactory
import lib.core.ui.util.ListViewHelper
import lib.core.app.helper.PackageChecker
import lib.core.ui.util.ScrollActionHelper
import lib.core.ui.util.StoreLauncher
import app.listener.Callback
import app.storage.FileUtils
import lib.core.ui.toolbar.ActivityToolbar
import lib.core.ui.toolbar.ToolbarItemFactory
import lib.core.ui.view.ViewTools
import lib.core.events.RatingDialog
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class MainActivity : TimedInterstitialActivity() {

    // Controllers and Managers
    private lateinit var appData: AppPrefs
    private lateinit var calls: DataLoader
    private lateinit var fileUtil: FileUtils
    private var navigator: Navigator = Navigator() // helper for navigation

    // UI Elements
    private lateinit var drawer: DrawerLayout
    private var toolbar: ActivityToolbar? = null

    private var netIcon: ImageView? = null
    private var shareIcon: ImageView? = null
    private var starIcon: ImageView? = null

    private var thumbnailView: ImageView? = null
    private lateinit var menuIcon: ImageView

    private lateinit var menuList: ListView
    private lateinit var videoList: RecyclerView

    private var bannerAd: AdBannerHolder? = null
    private val videoAnimator = ScrollActionHelper()
    private val menuAnimator = ListViewHelper()

    // Adapters
    private lateinit var categoryAdapter: CategoryAdapter // menu items
    private lateinit var videoAdapter: VideoAdapter2 // video items

    // Footers and State
    private lateinit var videoFooterView: ProgressBar
    private lateinit var menuFooterView: View
    private var currentPath: String = ""

    // Ad Objects
    private var mainInterstitial: InterstitialAd? = null
    private var favInterstitial: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_main)

        // 1. Load persistent settings
        appData = AppPrefs.getInstance(this)

        // 2. Initialize Data Manager and Ad Timer
        calls = (application as App).dataLoader
        // The saved last-shown time and the interval are passed to the base-class timer.
        startFirstTimer(appData.mainSmall1Ad.getSavedTimer(), appData.mainSmall1Ad.timerInterval)

        // 3. File and Cache Setup
        fileUtil = FileUtils(this, packageName)

        // 4. Toolbar Setup
        setupToolbar()

        // 5. User Prompts
        showRatingDialog()

        // 6. UI Layout Setup
        initViews()

        // 7. Schedule version check
        scheduleAdCheck()
    }

    override fun releaseAds() {
        bannerAd?.destroyAd()
    }

    override fun pauseAds() {
        mainInterstitial?.destroy()
        favInterstitial?.destroy()
    }

    override fun stopAds() {
    }

    override fun cancelPendingAd() {
        // This creates the banner holder with its loading label hidden. onFirstTimerFinished
        // later fills it with an ad view.
        bannerAd = AdBannerHolder(findViewById(R.id.x_ad_body_1), tracker)
        bannerAd!!.showCompactBanner(true, false)
        bannerAd!!.setLoadingHidden(true)
        AdTheme.applyTheme(bannerAd!!)
    }

    override fun createFirstAd(): InterstitialAd? {
        // START LOADING MAIN INTERSTITIAL
        if (appData.mainIcon1Ad.shouldLoad(mainInterstitial)) {
            mainInterstitial = AdFactory.loadInterstitial(
                adId = appData.mainIcon1Ad.adId,
                mode = getString(R.string.s_ad_qa_or_prod),
                context = this,
                listener = object : ExtendedAdListener {

                    override fun onHide() {
                        // Count the main interstitial as shown
                        appData.mainIcon1Ad.updateCounters(true)
                    }

                    override fun onEvent(errorCode: String, errorMessage: String) {
                        // Error: drop this ad instance
                        appData.mainIcon1Ad.updateCounters(false)
                        // After an error the instance is destroyed and the field cleared, so it
                        // never refers to a destroyed ad.
                        mainInterstitial?.destroy()
                        mainInterstitial = null
                    }

                    override fun onLoad() {
                        // Nothing to do
                    }

                    override fun onShow() {
                    }

                    override fun onFail() {
                    }

                    override fun onClick() {
                        // Destroy this ad instance
                        mainInterstitial?.destroy()
                        mainInterstitial = null
                    }
                }, location = "Main", source = "main_i_1", isClosabled = true
            )
            return mainInterstitial
        } else {
            return null
        }
    }

    override fun createSecondAd(): InterstitialAd? {
        // START LOADING FAV INTERSTITIAL
        if (appData.addfavIcon1Ad.shouldLoad(favInterstitial)) {
            favInterstitial = AdFactory.loadInterstitial(
                adId = appData.addfavIcon1Ad.adId,
                mode = getString(R.string.s_ad_qa_or_prod),
                context = this,
                listener = object : ExtendedAdListener {

                    override fun onHide() {
                        // Count the fav interstitial as shown
                        appData.addfavIcon1Ad.updateCounters(true)
                    }

                    override fun onEvent(errorCode: String, errorMessage: String) {
                        // Error: drop this ad instance
                        appData.addfavIcon1Ad.updateCounters(false)
                        favInterstitial?.destroy()
                        favInterstitial = null
                    }

                    override fun onLoad() {
                        // Nothing to do
                    }

                    override fun onShow() {
                    }

                    override fun onFail() {
                    }

                    override fun onClick() {
                        // Destroy this ad instance
                        favInterstitial?.destroy()
                        favInterstitial = null
                    }
                }, location = "Main", source = "addfav_i_1"
            )
            return favInterstitial
        } else {
            return null
        }
    }

    override fun onFirstTimerFinished() {
        if (appData.mainSmall1Ad.canShow()) {
            // START LOADING BANNER
            bannerAd!!.adView = AdFactory.load(
                adId = appData.mainSmall1Ad.adId,
                mode = getString(R.string.s_ad_qa_or_prod),
                activity = this, heightType = AdSize.BANNER_HEIGHT_50,
                listener = object : AdListener {

                    override fun onHide() {
                        appData.mainSmall1Ad.saveCurrentTime()
                    }

                    override fun onEvent(errorCode: String, errorMessage: String) {
                        appData.mainSmall1Ad.saveCurrentTime()
                    }

                    override fun onShow() {
                        // Nothing to do
                    }

                    override fun onFail() {
                        // On a failed banner, or when banners are disabled, the banner root is hidden.
                        bannerAd?.setRootHidden(true)
                    }
                },
                bannerContainer = bannerAd!!.body,
                location = "Main", source = "main_s_1"
            )
        } else {
            bannerAd?.setRootHidden(true)
        }
    }

    override fun onSecondTimerFinished() {
        // Not used
    }

    override fun applyLocale(context: Context, isConnected: Boolean) {
        if (isConnected) {
            // netIcon is assigned in setupToolbar; the !! throws if this runs before that.
            netIcon!!.visibility = View.GONE // hide network error icon

            // Retry loading if data is missing and nothing is already loading
            if (::videoFooterView.isInitialized && ::categoryAdapter.isInitialized
                && categoryAdapter.getCount() == 0
                && menuFooterView.visibility != View.VISIBLE
                && videoFooterView.visibility != View.VISIBLE
            ) {
                // Load menu items
                calls.loadCategories(this, menuFooterView, categoryAdapter)
            } else if (::videoAdapter.isInitialized && videoAdapter.getItemCount() == 0
                && videoFooterView.visibility != View.VISIBLE
                && menuFooterView.visibility != View.VISIBLE
            ) {
                // currentPath is still "" if no category has been chosen yet, and that empty path
                // is what gets reloaded.
                selectCategory(currentPath) // reload current menu
            }
        } else {
            // Show icon indicating no internet
            netIcon!!.visibility = View.VISIBLE
        }
    }

    private fun scheduleAdCheck() {
        // Unless the stored version is "1.00c", run after 5 seconds
        if (appData.updateVersion != "1.00c") {
            ViewTools.runDelayed(object : Callback {
                override fun onComplete() {
                    if (!isFinishing()) navigator.openAppUpdate(this@MainActivity)
                }
            }, 5000)
        }
    }

    private fun initViews() {
        drawer = findViewById(R.id.x_drawer) // layout with menu and videos

        // Find category menu (inside navigation view)
        val headerView = findViewById<NavigationView>(R.id.x_nav)
            .findViewById<View>(R.id.x_hamburger_menu)

        // Set menu header title
        val headerTv = headerView.findViewById<TextView>(R.id.x_header)
        headerTv.setText(R.string.s_app_name)
        tracker.setGravity(headerTv, Gravity.CENTER)
        tracker.setTextColorRes(headerTv, R.color.c_sheet_text_1)
        tracker.setTextSizeRes(headerTv, R.dimen.dimen_22_dp)
        headerTv.setBackgroundResource(R.drawable.d_button_1)

        // Controller for category list
        categoryAdapter = CategoryAdapter(this, tracker)
        menuList = headerView.findViewById(R.id.x_listview) // list inside category menu
        menuList.setAdapter(categoryAdapter)

        // Handle category item clicks
        menuList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // The loading footer added to menuList takes a position at or past getCount(), so
                // clicks on it are ignored here. The same check makes a click on an empty list do
                // nothing.
                if (position < categoryAdapter.getCount()) {
                    val item = categoryAdapter.getItem(position) as Caption
                    // If new category path is different from current, reset and load
                    if (item.subtitle != currentPath && ::videoFooterView.isInitialized
                        && videoFooterView.visibility != View.VISIBLE
                    ) {
                        selectCategory(item.subtitle)
                    }
                    drawer.closeDrawer(Gravity.START) // close menu
                }
            }
        })

        // Setup Video List
        videoList = findViewById(R.id.x_video_listview) // list of videos
        // Item snapping is attached only when fast scroll is off.
        if (!appData.fastScroll) {
            GravitySnapHelper(Gravity.TOP).attachToRecyclerView(videoList)
        }
        tracker.setScrollEnabled(videoList, false)
        videoList.setItemAnimator(DefaultItemAnimator())
        videoAdapter = VideoAdapter2(this, tracker) // adapter for videos
        videoList.setAdapter(videoAdapter)

        // Add loading indicator for menu items
        menuFooterView = menuAnimator.addLoadingFooter(
            menuList, tracker, R.color.c_sheet_progress_1
        )

        // Find video progress bar
        videoFooterView = findViewById(R.id.x_progress_bar)
        tracker.tintProgress(videoFooterView, R.color.c_sheet_progress_1)

        // Load menu categories
        calls.loadCategories(this, menuFooterView, categoryAdapter)

        // Open menu by default
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START)
        }
    }

    private fun setupToolbar() {
        // Create toolbar
        toolbar = ActivityToolbar(this, false)
        toolbar!!.setToolbarTitle(R.string.s_app_name) // set app name

        // Set navigation icon (for opening menu)
        toolbar!!.toolbar.setNavigationIcon(R.mipmap.i_ham_menu)
        toolbar!!.toolbar.setNavigationOnClickListener(View.OnClickListener { // open navigation drawer
            drawer.openDrawer(Gravity.START)
        })

        // Network status icon
        val toolbarTools = ToolbarItemFactory(tracker)
        val netItem = toolbarTools.inflateItem(
            this, toolbar!!, R.mipmap.i_net_inactive, R.string.s_app_name, null
        )
        netIcon = netItem[0] as ImageView
        tracker.setImageTintRes(netIcon!!, R.color.c_sheet_image_tint_2) // custom tint
        netItem[1].visibility = View.GONE // hide text
        netItem[0].visibility = View.GONE // hide icon initially

        // Share button
        val shareItem = toolbarTools.inflateItem(this, toolbar!!, R.mipmap.i_share, 0, null)
        shareIcon = shareItem[0] as ImageView
        tracker.setImageTintRes(shareIcon!!, R.color.c_sheet_image_tint_1) // set tint
        shareItem[1].visibility = View.GONE // hide text
        shareIcon!!.setOnClickListener(View.OnClickListener { // share this app
            (application as App).shareHelper.shareWithResources(
                this, R.string.s_choose_one,
                R.string.s_app_name,
                R.string.s_hash_sharing_content,
                R.string.s_sharing_content,
                R.string.s_download_now,
                R.string.s_app_link,
                "com.example.haryanvisongs", null
            )
        })
        tracker.setMargin(shareIcon!!, tracker.getDimenPx(this, R.dimen.dimen_5_dp))

        // Favorite (star) button
        val starItem = toolbarTools.inflateItem(this, toolbar!!, R.drawable.v_starred, 0, null)
        starIcon = starItem[0] as ImageView
        tracker.setImageTintRes(starIcon!!, R.color.c_sheet_image_tint_1) // set tint
        starItem[1].visibility = View.GONE
        starIcon!!.setOnClickListener(View.OnClickListener { navigator.openStarred(this) })
        tracker.setMargin(starIcon!!, tracker.getDimenPx(this, R.dimen.dimen_5_dp))

        if (appData.promoteVisible) {
            // Check if promo app is not already installed
            val checker = PackageChecker()
            // The promo icon is added only when promotion is enabled and the promoted package is
            // not installed.
            if (!checker.isInstalled(this, appData.promotePackage, "", false)) {
                // Add promo icon to toolbar
                val userItem = toolbarTools.inflateItem(this, toolbar!!, 0, 0, null)
                thumbnailView = userItem[0] as ImageView
                userItem[1].visibility = View.GONE

                // Load promo icon image
                val loader = (application as App).imageLoader
                loader.load(thumbnailView!!, appData.promoteIcon)

                // Open store page when clicked
                val openStore: (View) -> Unit = {
                    StoreLauncher().openPlayStore(this, appData.promotePackage)
                }
                userItem[0].setOnClickListener(openStore)
                tracker.setMargin(thumbnailView!!, tracker.getDimenPx(this, R.dimen.dimen_5_dp))
            }
        }

        // Menu button
        val menuItem = toolbarTools.inflateItem(this, toolbar!!, R.mipmap.i_menu, 0, null)
        menuIcon = menuItem[0] as ImageView
        tracker.setImageTintRes(menuIcon, R.color.c_sheet_image_tint_1) // set tint
        menuItem[1].visibility = View.GONE // no label for menu icon
        menuIcon.setOnClickListener(View.OnClickListener { navigator.openSettings(this) })
    }

    private fun loadVideoPage(path: String) {
        // If progress bar is hidden, load next page
        if (videoFooterView.visibility == View.GONE) {
            val count = videoAdapter.videoCount
            // Page files are named after the number of videos already loaded, so a count of 20
            // asks for "20.json". A count of 0 or -1 means nothing is loaded yet, and the first
            // page file is used instead: the fallback file when the language index is 3, the normal
            // one otherwise.
            val pageFile = if (count != 0 && count != -1) {
                count.toString() + ".json"
            } else {
                // Load first page
                if (appData.languageIndex == 3) appData.fallbackFile else appData.file
            }
            calls.loadMoreVideos(
                this, videoFooterView, videoAdapter, path, pageFile, videoList
            )
        }
    }

    private fun showRatingDialog() {
        // Dialog to ask user to rate the app
        val ratingDialog = RatingDialog(this, R.string.s_rating_message,
            R.string.s_later, R.string.s_already_done,
            R.string.s_sure
        )
        ratingDialog.setStarCount(5)
        ratingDialog.build()
        ratingDialog.setPositiveTextColor(R.color.c_sheet_dialog_btn_text_1)
        ratingDialog.setNegativeTextColor(R.color.c_sheet_dialog_btn_text_2)
        ratingDialog.setNeutralTextColor(R.color.c_sheet_dialog_btn_text_2)
        ratingDialog.setMessageColor(R.color.c_sheet_dialog_text_1)
        ratingDialog.setButtonBackground(R.drawable.d_button_2)
        ratingDialog.setTitleTextColor(R.color.c_sheet_dialog_btn_text_1)
        ratingDialog.setSubtitleTextColor(R.color.c_sheet_dialog_btn_text_1)
        ratingDialog.setDividerColor(R.color.c_sheet_dialog_btn_text_1)
        ratingDialog.show()
        ratingDialog.setupViews()
        ratingDialog.enableClicks()
    }

    // fade-in animation for menu
    fun fadeInMenu() {
        menuAnimator.applyLayoutAnimation(menuList, R.anim.a_fade_in)
    }

    // fade-in animation for videos
    fun fadeInVideos() {
        videoAnimator.applyLayoutAnimation(videoList, R.anim.a_fade_in)
    }

    /**
     * appData is lateinit, so calling this before onCreate throws.
     */
    fun requireAppData(): AppPrefs {
        return appData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 501 returning RESULT_OK starts loading the main interstitial again.
        if (requestCode == 501) {
            if (resultCode == Activity.RESULT_OK) {
                loadFirstAd(appData.mainIcon1Ad)
            }
        }
    }

    /**
     * Back first closes an open drawer and is ignored while a video page is loading. Only after
     * that are the queue, cache and list torn down before the activity exits.
     */
    override fun onBackPressed() {
        // If navigation drawer is open, close it
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START)
            return // do not exit activity
        } else if (::videoFooterView.isInitialized
            && videoFooterView.visibility == View.VISIBLE
        ) {
            return // ignored, user must wait for loading to finish
        }

        // Clear any pending videos in playlist
        PlaybackQueue.getInstance().clearAll()

        if (appData.autoJunkClear) {
            fileUtil.clearCache(this)
        }

        try {
            clearVideos()

            if (appData.fromAdClick) {
                videoList.removeAllViewsInLayout()
                // Remove adapter
                videoList.setAdapter(null)
                // The exit is posted so it runs after the views and adapter have been removed from
                // the list.
                videoList.post(object : Runnable {
                    override fun run() {
                        super@MainActivity.onBackPressed()
                    }
                })
            } else {
                // Release thumbnail loaders of visible rows
                for (i in 0 until videoList.getChildCount()) {
                    // Only rows currently attached to the list are visited, so only their
                    // thumbnail loaders are released.
                    val holder = videoList.getChildViewHolder(videoList.getChildAt(i))
                    if (holder != null && holder is VideoAdapter2.VideoHolder) {
                        val holderHelper = holder
                        // Thumbnail loader
                        val thumbLoader = holderHelper.thumbnailLoader
                        if (thumbLoader != null) {
                            thumbLoader.release()
                        }
                    }
                }
                videoAdapter.clearAll()
                // Remove all items immediately (without animation)
                videoList.removeAllViewsInLayout()
                // Remove adapter
                videoList.setAdapter(null)

                // Exit after 500 ms
                videoList.postDelayed(object : Runnable {
                    override fun run() {
                        super@MainActivity.onBackPressed()
                    }
                }, 500)
            }
        } catch (e: Exception) {
            // Just exit if anything goes wrong
            super.onBackPressed()
        }
    }

    override fun onResume() {
        // The cache is cleared before super.onResume, so the resumed screen starts with it already
        // cleared.
        if (appData.autoJunkClear) {
            fileUtil.clearCache(this)
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    fun selectFirstCategory() {
        // The 400 ms delay gives the list time to lay out its rows before row 0 is clicked.
        // firstView may be null if no row exists yet; the position check in the click listener
        // then ignores the click.
        menuList.postDelayed(object : Runnable {
            override fun run() {
                val firstView = menuList.getChildAt(0)
                menuList.performItemClick(firstView, 0, 0)
            }
        }, 400)
    }

    fun selectCategory(path: String) {
        // currentPath is stored before loading so applyLocale can reload the same category after a
        // network loss.
        this.currentPath = path
        // clearVideos resets the scroll listener, and its callback hides the progress bar.
        // loadVideoPage only runs while the bar is GONE.
        clearVideos()
        videoAdapter.clearAll()
        // Keep adding videos when scrolled to the bottom
        videoAnimator.addEndReachedListener(videoList, object : Callback {
            override fun onComplete() {    // Load more pages as user scrolls
                loadVideoPage(path)
            }
        })

        loadVideoPage(path)
    }

    fun clearVideos() {
        videoAnimator.resetScrollListener(videoList, object : Callback {
            override fun onComplete() {
                // clearVideos can be called before initViews has assigned the progress bar, hence
                // the isInitialized check.
                if (::videoFooterView.isInitialized
                ) videoFooterView.visibility = View.GONE // hide loading icon
            }
        })
    }
}
