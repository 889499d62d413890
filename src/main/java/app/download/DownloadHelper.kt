/*
 * Opens or downloads a URL on behalf of an activity. handleUrl first checks the permissions from
 * PermissionHelper, then serves an already saved copy when cache is set. URLs that
 * capitalizeFileType leaves unchanged go to a browser chooser, and all others become a
 * DownloadManager request into the public Downloads folder. A receiver registered per download
 * waits for that download's completion broadcast. On success it opens the file if openUri is set
 * and reports its local path to the StringCallback. FileUtils supplies the save path, file name
 * and title.
 */
package app.download

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.syvolor.haryanvisongs.R
import lib.core.ui.util.PermissionHelper
import app.storage.ExternalStorage
import lib.core.ui.util.showToast
import app.listener.StringCallback
import app.storage.FileUtils
import app.util.ErrorLogger

class DownloadHelper(private val context: Context, packageName: String) {

    private val permissions: PermissionHelper = PermissionHelper()

    val urlHelper = FileUtils(context, packageName)

    val storage = ExternalStorage()

    /**
     * Downloads over Wi-Fi or mobile data with a visible notification and names the file by
     * getFileName. enqueue returns the id that the completion receiver filters on.
     */
    private fun startDownload(context: Context, uri: String, openUri: Boolean, callback: StringCallback?) {

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(uri)).apply {
            setAllowedNetworkTypes((DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE))
            setTitle(urlHelper.capitalizeFileType(uri))
            setDescription(context.getString(R.string.s_download_in_progress))
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, urlHelper.getFileName(uri))
            allowScanningByMediaScanner()
            setVisibleInDownloadsUi(true)
        }

        val id = dm.enqueue(request)

        // Registered after enqueue; the receiver reacts only to the completion of this download.
        registerCompletionReceiver(context, dm, id, openUri, callback)

    }

    /**
     * Registers on the context given, which from handleUrl is the activity, so each download gets
     * its own receiver.
     */
    private fun registerCompletionReceiver(
        context: Context,
        dm: DownloadManager,
        id: Long,
        openUri: Boolean,
        callback: StringCallback?
    ) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Another download's completion leaves this receiver waiting for its own.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                try {
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                        val query = DownloadManager.Query().apply { setFilterById(id) }
                        val c = dm.query(query)
                        // A missing row or any status other than successful ends without a
                        // callback, so callers get no result for a failed download.
                        if (c.moveToFirst()) {
                            val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            val status = c.getInt(columnIndex)
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                val columnLocalUri = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                                var localUri = c.getString(columnLocalUri)
                                // Turn the file:// URI into a plain path
                                if (localUri.startsWith("file://")) {
                                    localUri = localUri.replace("file://", "")
                                }

                                if (openUri) {
                                    urlHelper.openFile(localUri, context)
                                }

                                callback?.onResult(localUri)

                            }
                        }
                        c.close()
                    }
                } catch (e: Exception) {
                    // Query errors are logged and not rethrown.
                    ErrorLogger.logError("DownloadBroadReciever", true, e.toString())
                }
                try {
                    // Runs after the first try block, so the receiver unregisters after its
                    // download's broadcast whatever happened.
                    context.unregisterReceiver(this)
                } catch (e: Exception) {
                    ErrorLogger.logError("DownloadBroadReciever", true, e.toString())
                    Log.e("UnRegisterBroadReciever", e.toString())
                }
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

    }

    /**
     * A null URL is turned into ActivityNotFoundException, so it shows the same toast as having no
     * app to view the link.
     */
    fun viewUrl(url: String?) {
        try {
            if (url == null) {
                throw ActivityNotFoundException()
            }

            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                data = Uri.parse(url)
            }

            context.startActivity(browserIntent.makeChooserIntent())

        } catch (e: ActivityNotFoundException) {
            context.showToast(R.string.s_oops_something_wrong_with_the_url)
        }
    }

    /**
     * Wraps the view intent in a chooser titled from resources; NEW_TASK lets it start from a
     * non-activity context.
     */
    private fun Intent.makeChooserIntent(): Intent {
        return Intent.createChooser(this, context.getString(R.string.s_choose_one)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun handleUrl(url: String, activity: Activity, openUri: Boolean, callback: StringCallback?, cache: Boolean) {

        // Without the permissions it only asks for them and returns; the caller must call
        // handleUrl again once they are granted.
        if (!permissions.hasPermissions(activity, permissions.requiredPermissions)) {
            permissions.requestPermission(activity, permissions.requiredPermissions, permissions.logTag)
            return
        }

        val saveUri = urlHelper.getDownloadPath(url)

        // On a cache hit, the file already at getDownloadPath(url) is opened if asked and its path
        // reported, with no download.
        if (cache && urlHelper.isFile(saveUri)) {
            if (openUri)
                urlHelper.openFile(saveUri, activity)
            callback?.onResult(saveUri)
            return
        }

        if (urlHelper.capitalizeFileType(url) == url) {
            viewUrl(url)
            return
        }

        // Failures while enqueuing or registering are logged, and the callback is not called.
        try {
            startDownload(activity, url, openUri, callback)
        } catch (e: Exception) {
            ErrorLogger.logError("DownlaodURL", true, e.toString())
        }

    }

}
