/*
 * Checks and requests runtime permissions for an activity. requiredPermissions holds write access
 * to external storage, and logTag holds a fixed tag for callers to pass in.
 */
package lib.core.ui.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.util.SdkVersion

class PermissionHelper : Any {

    val logTag: String;

    val requiredPermissions: Array<String>;

    constructor() : super() {
        this.logTag = "Per-Error-EXTERNAL"
        this.requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    fun requestPermission(activity: Activity, permissionSet: Array<String>, LOG_TYPE: String) {
        try {
            if (SdkVersion.isAboveApi22())
                // Request code 501 identifies this request in the activity's permission result
                // callback. When the version check fails, no request is made.
                activity.requestPermissions(permissionSet, 501);
        } catch (exception: Exception) {
            Log.e(LOG_TYPE, exception.toString())
        }
    }

    fun hasPermissions(activity: Activity, permissionSet: Array<String>): Boolean {
        try {
            val i: Int = permissionSet.size
            // Starts false, so an empty permission set reports false. Any exception also reports
            // false.
            var bool = false
            for (index in 0..(i - 1)) {
                val result = ContextCompat.checkSelfPermission(activity, permissionSet[index])
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
                bool = true
            }
            return bool
        } catch (exception: Exception) {
            return false;
        }

    }
}
