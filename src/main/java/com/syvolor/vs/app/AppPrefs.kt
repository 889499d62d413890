/*
 * Keeps the app's settings in one lazily built singleton backed by a private SharedPreferences
 * file. Most fields are plain in-memory values that other code fills; date and markerImage read
 * and write the file directly, and the ad stores share its prefs and one editor. Construction
 * turns debug logging off and runs resetIfNewDay, which zeros the six interstitial counters when
 * DailyDateChecker reports a new day. clearInstance drops the cached object so the next
 * getInstance builds a new one.
 */
package com.syvolor.vs.app

import ads.interstitial.AdShowRule
import ads.interstitial.AdTimerStore
import ads.interstitial.InterstitialCounter
import android.content.Context
import android.content.SharedPreferences
import app.prefs.SharedPrefsHelper
import lib.core.ui.util.DailyDateChecker
import lib.core.ui.util.DebugLogger
import com.syvolor.haryanvisongs.BuildConfig
import com.syvolor.vs.config.AppConfig

@Suppress("unused")
class AppPrefs(context: Context) : SharedPrefsHelper() {
    /**
     * The file name is the application id plus "-Pref"; changing it loses the stored date and
     * marker image.
     */
    private val prefsName = BuildConfig.APPLICATION_ID + "-Pref"
    private var prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * One editor is created here and handed to putString and to every AdTimerStore and
     * InterstitialCounter, so they all write through the same Editor object.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    /**
     * The stores below copy this Boolean while it is still true; later writes to it do not reach
     * them.
     */
    var firstLaunch = true
    private val dateKey = "DATE"
    private val markerImageKey = "markerImage"

    /**
     * Plain fields like this are not saved to prefs, so a rebuilt instance starts again from these
     * defaults.
     */
    var language = ""
    var userId = ""
    var privacyUrl = ""
    var shareText = ""
    var rateUrl = ""
    var moreAppsUrl = ""
    var contactEmail = ""
    var lastSongTitle = ""
    var notificationsOn = false
    var lastSongUrl = ""
    var exitDialogShown = false
    var lastPlayedId = ""
    var facebookUrl = ""
    var updateUrl = ""
    var updateAvailable = false

    // Config values written by DataLoader.loadConfig
    var versionCode = 0
    var file = ""
    var fallbackFile = ""
    var menu = ""
    var menuFallback = ""
    var contentPath = ""
    var moreContentUrl = ""
    var moreContentFallbackUrl = ""
    var youtubeKey = ""
    var autoJunkClear = false
    var licenseCheck = false
    var storeCheck = false
    var contactEnabled = false
    var playListLimit = 0
    var fastScroll = false
    var vendors = ArrayList<String>()
    var promoteIcon = ""
    var promoteVisible = false
    var promotePackage = ""
    var termsUrl = ""
    var mandatoryUpdate = false
    var updateVersion = ""
    var updateChanges = ""

    /**
     * Nothing writes this; at 3 its readers take the fallback URLs.
     */
    var languageIndex = 0

    var apps = ArrayList<AppConfig>()
    var headerTitle = ""
    var subtitle = ""

    var rated = false
    var fromAdClick = false
    var premium = false
    private val dateChecker = DailyDateChecker()

    var favoriteIds = ArrayList<String>()

    /**
     * Image thumbnails (the config's ImageHolder) instead of YouTube thumbnail views.
     * buildThumbnailUrl returns null while this is false.
     */
    var imageHolder = false
    var launchCount = 0

    // Ads
    var adsLoaded = false

    var thumbPrefix = ""
    var selectedTab = 0

    /**
     * Any exception during the read, such as a non-string value under the key, yields "". Setting
     * null also stores "", which resetIfNewDay treats as unset.
     */
    var date: String?
        get() {
            return try {
                prefs.getString(dateKey, "") ?: ""
            } catch (e: Exception) {
                ""
            }
        }
        set(value) {
            putString(editor, dateKey, value ?: "")
        }


    var markerImage: String
        get() {
            return try {
                prefs.getString(markerImageKey, "") ?: ""
            } catch (e: Exception) {
                ""
            }
        }
        set(value) {
            putString(editor, markerImageKey, value)
        }

    // ---Launch
    val launchMedium1Ad = AdTimerStore(firstLaunch, prefs, editor, "launch_m_1")
    val launchMedium2Ad = AdTimerStore(firstLaunch, prefs, editor, "launch_m_2")

    // ---Main
    val mainSmall1Ad = AdTimerStore(firstLaunch, prefs, editor, "main_s_1")
    val mainIcon1Ad = InterstitialCounter(firstLaunch, prefs, editor, "main_i_1")

    // ---Player
    val playSmall1Ad = AdTimerStore(firstLaunch, prefs, editor, "play_s_1")
    val playIcon1Ad = InterstitialCounter(firstLaunch, prefs, editor, "play_i_1")

    // ---Settings
    val settingsMedium1Ad = AdTimerStore(firstLaunch, prefs, editor, "settings_m_1")
    val cleanIcon1Ad = InterstitialCounter(firstLaunch, prefs, editor, "clean_i_1")
    // ---- contact
    val contactSmall1Ad = AdTimerStore(firstLaunch, prefs, editor, "contact_s_1")
    // ---Apps
    val appsMedium1Ad = AdTimerStore(firstLaunch, prefs, editor, "apps_m_1")
    // ---About
    val aboutMedium1Ad = AdTimerStore(firstLaunch, prefs, editor, "about_m_1")
    // ---Update
    val updateSmall1Ad = AdTimerStore(firstLaunch, prefs, editor, "update_s_1")
    // ---Starred
    val starredSmall1Ad = AdTimerStore(firstLaunch, prefs, editor, "starred_s_1")
    val starredIcon1Ad = InterstitialCounter(firstLaunch, prefs, editor, "starred_i_1")
    // ---------- Add Fav
    val addfavIcon1Ad = InterstitialCounter(firstLaunch, prefs, editor, "addfav_i_1")
    val addfavIcon2Ad = InterstitialCounter(firstLaunch, prefs, editor, "addfav_i_2")
    // --------------- List Ad
    val listMainMed1Ad = AdShowRule(firstLaunch, "listmain_m_1")
    val listStarMed1Ad = AdShowRule(firstLaunch, "liststar_m_1")
    val listExtraMed1Ad = AdShowRule(firstLaunch, "listextra_m_1")

    /**
     * Kotlin runs initializers in declaration order, so this block must stay after the counters it
     * resets.
     */
    init {
        DebugLogger.setDebugEnabled(false)
        resetIfNewDay()
    }

    /**
     * With no stored date, today is saved first, so the first comparison is between today and
     * itself. When a later run finds a stored date that hasDateChanged reports as different, today
     * is saved and each of the six InterstitialCounter fields gets setMaxCount(0); AdTimerStore
     * fields are left unchanged.
     */
    private fun resetIfNewDay() {
        if (date == "") {
            date = dateChecker.getToday()
        }

        if (dateChecker.hasDateChanged(date ?: "", dateChecker.getToday(), false)) {
            date = dateChecker.getToday()
            mainIcon1Ad.setMaxCount(0)
            playIcon1Ad.setMaxCount(0)
            cleanIcon1Ad.setMaxCount(0)
            starredIcon1Ad.setMaxCount(0)
            addfavIcon1Ad.setMaxCount(0)
            addfavIcon2Ad.setMaxCount(0)
        }
    }

    /**
     * A fresh object built afterwards rereads prefs and runs init again.
     */
    fun clearInstance() {
        instance = null
    }

    companion object {
        private var instance: AppPrefs? = null

        /**
         * Returns the instance of the singleton
         *
         * @return singleton AppPrefs instance.
         */
        fun getInstance(context: Context): AppPrefs {
            // The context is used only on creation; later calls ignore their argument.
            if (instance == null) {
                instance = AppPrefs(context)
            }

            return instance!!
        }
    }
}
