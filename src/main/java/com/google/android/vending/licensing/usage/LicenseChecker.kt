package com.google.android.vending.licensing.usage

import android.app.Activity
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.google.android.vending.licensing.AESObfuscator
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.google.android.vending.licensing.ServerManagedPolicy
import java.security.SecureRandom

class LicenseChecker(
    activity: Activity,
    base64PublicApiKey: String,
    allow: (Int) -> Unit,
    dontAllow: (Int, Boolean) -> Unit,
    applicationError: (Int) -> Unit
) {

    private val BLANK = ""
    private var BASE64_PUBLIC_KEY = ""
    private val SALT = getSalt()

    private val mHandler: Handler
    private var mLicenseCheckerCallback: LicenseCheckerCallback
    private var mChecker: com.google.android.vending.licensing.LicenseChecker?

    init {
        BASE64_PUBLIC_KEY = base64PublicApiKey
        mHandler = Handler()
        val deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        mLicenseCheckerCallback = MyLicenseCheckerCallback(activity, allow, dontAllow, applicationError)
        mChecker = com.google.android.vending.licensing.LicenseChecker(
            activity,
            ServerManagedPolicy(activity, AESObfuscator(SALT, activity.packageName, deviceId)),
            BASE64_PUBLIC_KEY
        )
    }

    private fun doCheck() {
        mChecker?.checkAccess(mLicenseCheckerCallback)
    }

    /**
     * Generates random salt bytes for the [AESObfuscator].
     *
     * @return a byte[] of desired size
     */
    private fun getSalt(size: Int = 20): ByteArray {
        // SecureRandom fills the whole array, 20 bytes by default.
        val rg = SecureRandom()
        val salt = ByteArray(size)
        rg.nextBytes(salt)
        return salt
    }

    fun destroy() {
        mChecker?.onDestroy()
    }

    fun startCheck() {
        doCheck()
    }

    /**
     * Handles the license check results and forwards them to the given callbacks.
     */
    private class MyLicenseCheckerCallback(
        private val activity: Activity,
        private val allow: (Int) -> Unit,
        private val dontAllow: (Int, Boolean) -> Unit,
        private val applicationError: (Int) -> Unit
    ) : LicenseCheckerCallback {

        override fun allow(reason: Int) {
            logError("License Allow", reason.toString())
            // Results that arrive after the activity has begun finishing are logged but not
            // forwarded.
            if (activity.isFinishing) return
            allow.invoke(reason)
        }

        override fun applicationError(errorCode: Int) {
            logError("License Error", errorCode.toString())
            if (activity.isFinishing) return
            applicationError.invoke(errorCode)
        }

        /**
         * The Boolean passed on is true only for reason 291, so the caller can tell that case from
         * other refusals.
         */
        override fun dontAllow(reason: Int) {
            logError("License Reason", reason.toString())
            if (activity.isFinishing) return
            // 291 is the licensing library's retry response code
            dontAllow.invoke(reason, reason == 291)
        }

        /**
         * Every result, including an allow, is written through Log.e under a title naming its
         * kind.
         */
        private fun logError(title: String, error: String) {
            Log.e(title, error)
        }
    }
}
