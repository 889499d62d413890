/*
 * Answers whether a package is installed by asking PackageManager for it, optionally telling the
 * user with a toast, and supplies one fixed package name for callers to check.
 */
package lib.core.app.helper

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import com.syvolor.haryanvisongs.R

class PackageChecker {

    /**
     * Whether packageName is installed. When it is not and notify is true, a toast names appName.
     */
    fun isInstalled(context: Context, packageName: String, appName: String, notify: Boolean): Boolean {
        val installed = try {
            // Only whether this throws matters; flags 0 asks for no extra data. On Android 11 and
            // later, a package hidden by package-visibility rules also counts as not installed.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (!installed && notify) {
            // appName fills the format argument of s_app_not_installed.
            Toast.makeText(context, context.getString(R.string.s_app_not_installed, appName), Toast.LENGTH_SHORT).show()
        }
        return installed
    }

    /**
     * The YouTube app's package name.
     */
    fun getYouTubePackage(): String {
        return "com.google.android.youtube"
    }
}
