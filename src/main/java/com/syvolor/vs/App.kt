/*
 * Application subclass that owns one shared image loader, share helper, data loader and download
 * helper. Adapters reach them by casting activity.application to this class. It also builds a
 * device footer for outgoing mail.
 */
package com.syvolor.vs

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.base.LocaleApplication
import app.download.DownloadHelper
import com.syvolor.common.lib.ImageLoader
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.config.DataLoader
import lib.core.ui.util.ShareHelper

/**
 * The application: holds the helpers the pages and adapters share.
 */
class App : LocaleApplication() {

    /**
     * Created with the application, so one thread pool serves every screen.
     */
    val imageLoader = ImageLoader()

    val shareHelper = ShareHelper()

    /**
     * Lazy, so it is built only when first used, for example by the share button.
     */
    val dataLoader: DataLoader by lazy { DataLoader() }

    /**
     * Created on first use, when the base context (and so packageName) is attached.
     */
    val downloadHelper: DownloadHelper by lazy { DownloadHelper(this, packageName) }

    /**
     * The lines appended to a mail: app name and version, device, Android version.
     */
    fun buildFooter(context: Context): String {
        val versionName = try {
            // A missing package or a null versionName leaves the version blank, so the first line
            // ends with the app name and one space.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
        return context.getString(R.string.s_app_name) + " " + versionName + "\n" +
                Build.MANUFACTURER + " " + Build.MODEL + "\n" +
                "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
    }
}
