/*
 * Keeps one process-wide instance behind a class-level lock and turns each tracked event into a
 * single log line. get ignores its context.
 */
package kit.base.analytics.event

import android.content.Context
import lib.core.ui.util.DebugLogger

/**
 * Writes each event to DebugLogger; no analytics service is used.
 */
class Analytics private constructor() {

    fun trackRetry(reason: String) {
        log("license_retry", reason)
    }

    fun trackLicenseFailure(reason: String) {
        log("license_failure", reason)
    }

    fun trackLicenseError(reason: String) {
        log("license_error", reason)
    }

    fun logConsentAccepted() {
        log("consent_accepted", "")
    }

    fun logConsentDeclined() {
        log("consent_declined", "")
    }

    /**
     * Drops the shared instance; the next get() makes a new one.
     */
    fun clear() {
        synchronized(Analytics::class.java) {
            // The identity check stops an instance that is no longer the shared one from dropping
            // a newer shared instance.
            if (instance === this) instance = null
        }
    }

    private fun log(event: String, value: String) {
        // For example, trackRetry("timeout") logs "license_retry: timeout", while consent events
        // log only their name.
        DebugLogger.logError("Analytics", if (value.isEmpty()) event else "$event: $value")
    }

    companion object {
        private var instance: Analytics? = null

        @Suppress("UNUSED_PARAMETER")
        fun get(context: Context): Analytics {
            synchronized(Analytics::class.java) {
                return instance ?: Analytics().also { instance = it }
            }
        }
    }
}
