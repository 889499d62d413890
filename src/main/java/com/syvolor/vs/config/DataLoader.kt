/*
 * Loads remote JSON in the background for four screens. It fills AppPrefs with app configuration,
 * fills a CategoryAdapter with the category menu, fills the shared PlaybackQueue with sectioned
 * video lists, and fills a VideoAdapter2 with one page of videos; it also passes a video id to a
 * DownloadHelper. Each loader is an anonymous AsyncTask run on the thread pool executor.
 * onPreExecute shows a progress or footer view on the main thread, doInBackground downloads
 * through the inherited fetch, and onPostExecute hands the result on and hides the view. Errors
 * are not thrown across threads: each task records them in its own failed flag, which
 * onPostExecute reads. Parsing uses the strict org.json getters, so one missing key or one wrong
 * type fails the whole load.
 */
package com.syvolor.vs.config

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.base.LocaleApplication
import app.download.DownloadHelper
import app.listener.Callback
import app.listener.StringCallback
import lib.core.ui.util.DebugLogger
import app.util.ErrorLogger
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.adapter.CategoryAdapter
import com.syvolor.vs.adapter.VideoAdapter2
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.model.Caption
import com.syvolor.vs.model.VideoListModel
import com.syvolor.vs.model.VideoModel
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.page.PlayerActivity
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/**
 * Lint's StaticFieldLeak check flags the anonymous AsyncTask objects below because they keep the
 * views, activities and adapters passed in; this annotation silences that check.
 */
@SuppressLint("StaticFieldLeak")
class DataLoader : UrlFetcher() {

    /**
     * Reads the configuration index into appData and then downloads the app list it points to. On
     * any exception it calls appData.clearInstance(), sets failed, and later shows a no-internet
     * toast and runs onFailure; otherwise it runs onSuccess. Either callback may be null.
     */
    fun loadConfig(progressBar: ProgressBar, appData: AppPrefs, onSuccess: Callback?, onFailure: Callback?) {
        object : AsyncTask<Void, Void, String>() {
            /**
             * Set only in doInBackground and read only in onPostExecute. AsyncTask runs these two
             * steps in that order, so the value written in the background is the one the main
             * thread sees.
             */
            private var failed = false

            override fun onPreExecute() {
                super.onPreExecute()
                progressBar.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void?): String {
                try {
                    // The body must be a JSON array, and only its first element is read. An empty
                    // array makes getJSONObject(0) throw, which sends the load down the failure
                    // path.
                    val jsonStr = fetch("https://content.example/songs/v1/index_3.json")
                    val root = JSONArray(jsonStr)
                    val item = root.getJSONObject(0)
                    // Each field is assigned as soon as it is read. A bad key further down
                    // therefore throws after earlier fields are already set, and the catch then
                    // calls clearInstance.
                    appData.versionCode = item.getInt("VersionCode")
                    appData.file = item.getString("File")
                    appData.fallbackFile = item.getString("FallbackFile")
                    appData.menu = item.getString("Menu")
                    appData.menuFallback = item.getString("MenuFallback")
                    appData.contentPath = item.getString("ContentPath")
                    appData.moreContentUrl = item.getString("MoreContentURL")
                    appData.moreContentFallbackUrl = item.getString("MoreContentFallbackURL")
                    appData.youtubeKey = item.getString("YoutubeKey")
                    appData.autoJunkClear = item.getBoolean("AutoJunkClear")
                    appData.licenseCheck = item.getBoolean("LicenseCheck")
                    appData.storeCheck = item.getBoolean("StoreCheck")
                    appData.contactEnabled = item.getBoolean("ContactEnabled")
                    appData.imageHolder = item.getBoolean("ImageHolder")
                    appData.playListLimit = item.getInt("PlayListLimit")
                    appData.fastScroll = item.getBoolean("FastScroll")
                    appData.thumbPrefix = item.getString("ThumbPrefix")

                    // Vendor strings are appended to whatever appData.vendors already holds; this
                    // list is not cleared first, unlike apps below.
                    val vendors = item.getJSONArray("Vendors")
                    val vendorCount = vendors.length()
                    for (index in 0 until vendorCount) {
                        val vendor = vendors.getString(index)
                        appData.vendors.add(vendor)
                    }

                    // Every slot key here must be present. Small and medium slots set active
                    // directly, while the icon slots go through setReadyState.
                    val ads = item.getJSONObject("ADsEnability")
                    appData.launchMedium1Ad.active = ads.getBoolean("launch_m_1")
                    appData.launchMedium2Ad.active = ads.getBoolean("launch_m_2")
                    appData.mainSmall1Ad.active = ads.getBoolean("main_s_1")
                    appData.mainIcon1Ad.setReadyState(ads.getBoolean("main_i_1"))
                    appData.playSmall1Ad.active = ads.getBoolean("play_s_1")
                    appData.playIcon1Ad.setReadyState(ads.getBoolean("play_i_1"))
                    appData.settingsMedium1Ad.active = ads.getBoolean("settings_m_1")
                    appData.cleanIcon1Ad.setReadyState(ads.getBoolean("clean_i_1"))
                    appData.contactSmall1Ad.active = ads.getBoolean("contact_s_1")
                    appData.appsMedium1Ad.active = ads.getBoolean("apps_m_1")
                    appData.aboutMedium1Ad.active = ads.getBoolean("about_m_1")
                    appData.updateSmall1Ad.active = ads.getBoolean("update_s_1")
                    appData.starredSmall1Ad.active = ads.getBoolean("starred_s_1")
                    appData.starredIcon1Ad.setReadyState(ads.getBoolean("starred_i_1"))
                    appData.addfavIcon1Ad.setReadyState(ads.getBoolean("addfav_i_1"))
                    appData.addfavIcon2Ad.setReadyState(ads.getBoolean("addfav_i_2"))

                    // Uses the same slot keys as ADsEnability and sets each slot's adId.
                    val adIds = item.getJSONObject("ADsId")
                    appData.launchMedium1Ad.adId = adIds.getString("launch_m_1")
                    appData.launchMedium2Ad.adId = adIds.getString("launch_m_2")
                    appData.mainSmall1Ad.adId = adIds.getString("main_s_1")
                    appData.mainIcon1Ad.adId = adIds.getString("main_i_1")
                    appData.playSmall1Ad.adId = adIds.getString("play_s_1")
                    appData.playIcon1Ad.adId = adIds.getString("play_i_1")
                    appData.settingsMedium1Ad.adId = adIds.getString("settings_m_1")
                    appData.cleanIcon1Ad.adId = adIds.getString("clean_i_1")
                    appData.contactSmall1Ad.adId = adIds.getString("contact_s_1")
                    appData.appsMedium1Ad.adId = adIds.getString("apps_m_1")
                    appData.aboutMedium1Ad.adId = adIds.getString("about_m_1")
                    appData.updateSmall1Ad.adId = adIds.getString("update_s_1")
                    appData.starredSmall1Ad.adId = adIds.getString("starred_s_1")
                    appData.starredIcon1Ad.adId = adIds.getString("starred_i_1")
                    appData.addfavIcon1Ad.adId = adIds.getString("addfav_i_1")
                    appData.addfavIcon2Ad.adId = adIds.getString("addfav_i_2")

                    // Reads three in-list ad entries. For each, Id becomes adName, FixPos becomes
                    // showAtIndex and Div becomes everyNth.
                    val lists = item.getJSONObject("AdList")
                    val listMain = lists.getJSONObject("listmain_m_1")
                    appData.listMainMed1Ad.adName = listMain.getString("Id")
                    appData.listMainMed1Ad.showAtIndex = listMain.getInt("FixPos")
                    appData.listMainMed1Ad.everyNth = listMain.getInt("Div")

                    val listStar = lists.getJSONObject("liststar_m_1")
                    appData.listStarMed1Ad.adName = listStar.getString("Id")
                    appData.listStarMed1Ad.showAtIndex = listStar.getInt("FixPos")
                    appData.listStarMed1Ad.everyNth = listStar.getInt("Div")

                    val listExtra = lists.getJSONObject("listextra_m_1")
                    appData.listExtraMed1Ad.adName = listExtra.getString("Id")
                    appData.listExtraMed1Ad.showAtIndex = listExtra.getInt("FixPos")
                    appData.listExtraMed1Ad.everyNth = listExtra.getInt("Div")

                    // Only the six icon slots get a maxLimit, and likewise an intervalLimit from
                    // ADsInterval below; the other slots read neither key.
                    val adMax = item.getJSONObject("ADsMax")
                    appData.mainIcon1Ad.maxLimit = adMax.getInt("main_i_1")
                    appData.playIcon1Ad.maxLimit = adMax.getInt("play_i_1")
                    appData.cleanIcon1Ad.maxLimit = adMax.getInt("clean_i_1")
                    appData.starredIcon1Ad.maxLimit = adMax.getInt("starred_i_1")
                    appData.addfavIcon1Ad.maxLimit = adMax.getInt("addfav_i_1")
                    appData.addfavIcon2Ad.maxLimit = adMax.getInt("addfav_i_2")

                    // Each slot's timer value is its interval between ads.
                    val adTime = item.getJSONObject("ADsTimer")
                    // Timer values are read as longs for all sixteen slots, so a fractional or
                    // non-numeric value throws and fails the load.
                    appData.launchMedium1Ad.timerInterval = adTime.getLong("launch_m_1")
                    appData.launchMedium2Ad.timerInterval = adTime.getLong("launch_m_2")
                    appData.mainSmall1Ad.timerInterval = adTime.getLong("main_s_1")
                    appData.mainIcon1Ad.timerInterval = adTime.getLong("main_i_1")
                    appData.playSmall1Ad.timerInterval = adTime.getLong("play_s_1")
                    appData.playIcon1Ad.timerInterval = adTime.getLong("play_i_1")
                    appData.settingsMedium1Ad.timerInterval = adTime.getLong("settings_m_1")
                    appData.cleanIcon1Ad.timerInterval = adTime.getLong("clean_i_1")
                    appData.contactSmall1Ad.timerInterval = adTime.getLong("contact_s_1")
                    appData.appsMedium1Ad.timerInterval = adTime.getLong("apps_m_1")
                    appData.aboutMedium1Ad.timerInterval = adTime.getLong("about_m_1")
                    appData.updateSmall1Ad.timerInterval = adTime.getLong("update_s_1")
                    appData.starredSmall1Ad.timerInterval = adTime.getLong("starred_s_1")
                    appData.starredIcon1Ad.timerInterval = adTime.getLong("starred_i_1")
                    appData.addfavIcon1Ad.timerInterval = adTime.getLong("addfav_i_1")
                    appData.addfavIcon2Ad.timerInterval = adTime.getLong("addfav_i_2")

                    // Reads ADsInterval for the same six icon slots that ADsMax covers.
                    val adInterval = item.getJSONObject("ADsInterval")
                    appData.mainIcon1Ad.intervalLimit = adInterval.getInt("main_i_1")
                    appData.playIcon1Ad.intervalLimit = adInterval.getInt("play_i_1")
                    appData.cleanIcon1Ad.intervalLimit = adInterval.getInt("clean_i_1")
                    appData.starredIcon1Ad.intervalLimit = adInterval.getInt("starred_i_1")
                    appData.addfavIcon1Ad.intervalLimit = adInterval.getInt("addfav_i_1")
                    appData.addfavIcon2Ad.intervalLimit = adInterval.getInt("addfav_i_2")

                    // Reads the promotion block and three top-level strings that sit outside any
                    // nested object.
                    val promote = item.getJSONObject("Promote")
                    appData.promoteIcon = promote.getString("Icon")
                    appData.promoteVisible = promote.getBoolean("IsVisible")
                    appData.promotePackage = promote.getString("Package")
                    appData.markerImage = item.getString("MarkerImage")
                    appData.privacyUrl = item.getString("Privacy")
                    appData.termsUrl = item.getString("Terms")

                    // Reads the Update object; all three of its keys are required.
                    val updateConfig = item.getJSONObject("Update")
                    appData.mandatoryUpdate = updateConfig.getBoolean("Mandatory")
                    appData.updateVersion = updateConfig.getString("Version")
                    appData.updateChanges = updateConfig.getString("Changes")

                    // A second network call whose URL comes from the config itself. It runs inside
                    // the same try, so a failure here fails the whole config load even though
                    // every earlier field parsed.
                    val applicationsRaw = fetch(item.getString("AppList"))
                    val applications = JSONArray(applicationsRaw)
                    val appsCount = applications.length()
                    // The list is emptied before the loop, so a successful load replaces the
                    // previous apps rather than adding to them.
                    appData.apps.clear()
                    for (index in 0 until appsCount) {
                        val app = applications.getJSONObject(index)
                        val appModel = AppConfig()
                        appModel.iconUrl = app.getString("Icon")
                        appModel.packageName = app.getString("Package")
                        appModel.tagged = app.getBoolean("Tag")
                        appModel.enabled = app.getBoolean("Enabled")
                        // Both the en and hi texts are required for every app. An entry missing
                        // either one throws, and that happens even for entries that are disabled.
                        val localeInfo = app.getJSONObject("Text")
                        val langEn = LocaleText()
                        val langEnObj = localeInfo.getJSONObject("en")
                        langEn.title = langEnObj.getString("Name")
                        langEn.description = langEnObj.getString("Desc")
                        appModel.getLocalizedTexts()["en"] = langEn
                        val langHi = LocaleText()
                        val langHiObj = localeInfo.getJSONObject("hi")
                        langHi.title = langHiObj.getString("Name")
                        langHi.description = langHiObj.getString("Desc")
                        appModel.getLocalizedTexts()["hi"] = langHi
                        // Disabled entries are still fully parsed, so they must be well formed,
                        // but only apps whose enabled is true are kept.
                        if (appModel.enabled == true) {
                            appData.apps.add(appModel)
                        }
                    }
                } catch (e: Exception) {
                    appData.clearInstance()
                    failed = true
                }

                // The returned string is ignored; success or failure travels only through failed.
                return ""
            }

            /**
             * Runs on the main thread. The toast borrows the progress bar's context, so no
             * separate Context has to be passed in.
             */
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                if (failed) {
                    Toast.makeText(progressBar.context, R.string.s_no_internet, Toast.LENGTH_SHORT).show()
                    onFailure?.onComplete()
                } else {
                    onSuccess?.onComplete()
                }

                // The bar is hidden after whichever callback ran, in both branches.
                progressBar.visibility = View.GONE
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Downloads the category menu and shows it in categoryAdapter. On the first fill it also fades
     * the menu in and selects the first category. On failure it only logs the error and hides the
     * footer.
     */
    fun loadCategories(activity: MainActivity, footerView: View, categoryAdapter: CategoryAdapter) {
        object : AsyncTask<Void, Void, String>() {
            /**
             * The language is read once, when the task object is built on the caller's thread. It
             * is later used as the key into each entry's Category object.
             */
            private val language = activity.language
            private var failed = false

            override fun onPreExecute() {
                super.onPreExecute()
                footerView.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg voids: Void?): String {
                var result = ""
                try {
                    // A languageIndex of 3 selects menuFallback; every other value, such as 0 or
                    // 1, selects menu.
                    val url = if (activity.requireAppData().languageIndex == 3) activity.requireAppData().menuFallback else activity.requireAppData().menu
                    result = fetch(url)
                } catch (e: Exception) {
                    failed = true
                    DebugLogger.logError("Category", e.toString())
                }

                return result
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                try {
                    // An empty body is treated the same as a fetch error, by throwing into the
                    // catch below.
                    if (failed || result == "") {
                        throw Exception()
                    }
                    // JSON parsing happens here on the main thread, not in doInBackground.
                    val categories = ArrayList<Caption>()
                    val root = JSONArray(result)
                    val itemCount = root.length()
                    for (index in 0 until itemCount) {
                        val item = root.getJSONObject(index)
                        val category = Caption()
                        // File values pass through decode, but category titles are used exactly as
                        // stored.
                        category.subtitle = decode(item.getString("File"))
                        category.title = item.getJSONObject("Category").getString(language)
                        categories.add(category)
                    }

                    // The count is saved before setCategories replaces the data. Example: on the
                    // first load the count is 0, so the menu fades in, the categories are set, and
                    // selectFirstCategory runs. On a later reload with a count of 5, neither step
                    // runs.
                    val size = categoryAdapter.count
                    if (categoryAdapter.count == 0) {
                        activity.fadeInMenu()
                    }
                    categoryAdapter.setCategories(categories)
                    footerView.visibility = View.GONE
                    if (size == 0) {
                        activity.selectFirstCategory()
                    }
                } catch (e: Exception) {
                    // On failure the adapter keeps its previous categories and no method on
                    // activity is called.
                    DebugLogger.logError("Category", e.toString())
                    footerView.visibility = View.GONE
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Fills the shared PlaybackQueue on a background thread; complete runs only if every section
     * parsed.
     */
    fun loadVideos(activity: PlayerActivity, appData: AppPrefs, progress: View, complete: Callback?) {
        object : AsyncTask<Void, Void, Void>() {
            private var failed = false
            /**
             * The language comes from the application's locale manager, not from the activity, and
             * is captured when the task is constructed.
             */
            private val languageKey = LocaleApplication.localeManager.getLanguage()

            override fun onPreExecute() {
                super.onPreExecute()
                progress.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg voids: Void?): Void? {
                try {
                    // The same rule as the menu applies here: a languageIndex of 3 picks the
                    // fallback URL.
                    val jsonUrl = if (appData.languageIndex == 3) appData.moreContentFallbackUrl else appData.moreContentUrl
                    // The queue is initialised only when it has no entries. Otherwise existing
                    // entries stay in place and the sections below are put alongside them.
                    if (!PlaybackQueue.getInstance().hasEntries()) {
                        PlaybackQueue.getInstance().initEntries()
                    }
                    val root = JSONObject(fetch(jsonUrl))
                    // This integer is passed unchanged to sortEntries once every section has been
                    // put.
                    val flag = root.getInt("Sorting")
                    val sections = root.getJSONArray("List")
                    val sectionCount = sections.length()
                    for (si in 0 until sectionCount) {
                        val section = sections.getJSONObject(si)
                        val sectionName = section.getJSONObject("Category").getString(languageKey)
                        // When Random is true, the section's videos are shuffled once before being
                        // stored; when it is false, they keep the order they have in the file.
                        val randomize = section.getBoolean("Random")
                        val videos = section.getJSONArray("List")
                        val videoList = ArrayList<VideoListModel>()
                        val videoCount = videos.length()
                        for (vi in 0 until videoCount) {
                            val video = videos.getJSONObject(vi)
                            val model = VideoListModel()
                            model.title = video.getString("H")
                            model.video = video.getString("Id")
                            model.duration = video.getString("D")
                            // T is optional and defaults to an empty string, while H, Id and D are
                            // required. Unlike loadMoreVideos, none of these values go through
                            // decode.
                            model.thumbnail = video.optString("T", "")
                            videoList.add(model)
                        }
                        if (randomize) {
                            Collections.shuffle(videoList)
                        }
                        // Each section is stored as soon as it parses, so a failure in a later
                        // section leaves the earlier ones in the queue until onPostExecute
                        // releases them.
                        PlaybackQueue.getInstance().putEntry(sectionName, videoList)
                    }

                    PlaybackQueue.getInstance().sortEntries(flag)
                } catch (e: Exception) {
                    failed = true
                    DebugLogger.logError("Video", e.toString())
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                try {
                    // Throwing sends the failure into the catch so that releaseEntries runs. An
                    // exception thrown by complete's onComplete also lands in that catch and
                    // releases the entries.
                    if (failed) {
                        throw Exception()
                    }
                    complete?.onComplete()
                } catch (e: Exception) {
                    DebugLogger.logError("Video", e.toString())
                    PlaybackQueue.getInstance().releaseEntries()
                }
                // The progress view is hidden whether the load succeeded or failed.
                progress.visibility = View.GONE
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Downloads one page of videos and hands it to videoAdapter. The URL is a plain concatenation:
     * contentPath "a/", filePath "b/" and fileName "c.json" give "a/b/c.json", with no separators
     * added.
     */
    fun loadMoreVideos(activity: MainActivity, footerView: View, videoAdapter: VideoAdapter2, filePath: String, fileName: String, videoListView: RecyclerView) {
        object : AsyncTask<Void, Void, String>() {
            private var failed = false

            override fun onPreExecute() {
                super.onPreExecute()
                footerView.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg voids: Void?): String {
                var result = ""
                try {
                    val path = activity.requireAppData().contentPath + filePath
                    val url = path + fileName
                    result = fetch(url)
                } catch (e: Exception) {
                    failed = true
                    ErrorLogger.logError("Video", true, e.toString())
                }

                return result
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                try {
                    // An empty body counts as a failure, the same as a network error.
                    if (failed || result == "") {
                        throw Exception()
                    }
                    val root = JSONObject(result)
                    val videos = ArrayList<VideoListModel>()
                    // The feed wraps the videos list before that list is filled, so the items
                    // added below show up in the feed. A missing NextPage becomes 0 through
                    // optInt.
                    val feed = VideoModel(root.optInt("NextPage"), videos)
                    val arr = root.getJSONArray("List")
                    val itemCount = arr.length()
                    for (index in 0 until itemCount) {
                        val item = arr.getJSONObject(index)
                        val model = VideoListModel()
                        // Every field is passed through decode, including the empty default used
                        // when T is absent.
                        model.video = decode(item.getString("Id"))
                        model.title = decode(item.getString("H"))
                        model.duration = decode(item.getString("D"))
                        model.thumbnail = decode(item.optString("T", ""))
                        videos.add(model)
                    }

                    // With an empty adapter the list fades in before it is set. Otherwise any
                    // items returned by extractRecentItems are placed in front of the new page.
                    // Both paths end by calling setVideoModel.
                    if (videoAdapter.itemCount == 0) {
                        activity.fadeInVideos()
                        videoAdapter.setVideoModel(feed)
                    } else {
                        val extra = videoAdapter.extractRecentItems()
                        if (extra != null) {
                            feed.list.addAll(0, extra)
                            videoAdapter.setVideoModel(feed)
                        } else {
                            videoAdapter.setVideoModel(feed)
                        }
                    }

                    // A nextPage of 0 means no further page, and activity.clearVideos is called,
                    // the same call made when the load fails.
                    if (feed.nextPage == 0) {
                        activity.clearVideos()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError("Video", false, e.toString())
                    activity.clearVideos()
                }

                // The list scrolls back to the top after every load that leaves items showing,
                // including failed ones. The RecyclerView must already have a layout manager, or
                // the !! throws here on the main thread.
                if (videoAdapter.itemCount != 0) {
                    val lm = videoListView.layoutManager!!
                    lm.scrollToPosition(0)
                }

                // The footer is always hidden last, after the adapter and scroll updates.
                footerView.visibility = View.GONE
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Always shows the preparing toast first. A null id calls onSuccess(null) at once on the
     * caller's thread without touching the downloader; any other id is passed to
     * downloader.handleUrl, with the result wrapped by UriCallback.
     */
    fun prepareDownload(activity: Activity, downloader: DownloadHelper, id: String?, onSuccess: (req: Uri?) -> Unit) {
        Toast.makeText(activity, R.string.s_preparing, Toast.LENGTH_SHORT).show()
        if (id == null) {
            onSuccess.invoke(null)
            return
        }
        downloader.handleUrl(id, activity, false, UriCallback(onSuccess), false)
    }

    /**
     * Turns the downloader's string result into a Uri.
     */
    class UriCallback(private val onSuccess: (req: Uri?) -> Unit) : StringCallback {
        /**
         * Uri.parse does not validate its input, so whatever string the downloader returns is
         * wrapped as it is.
         */
        override fun onResult(req: String) {
            onSuccess.invoke(Uri.parse(req))
        }
    }
}
