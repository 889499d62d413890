/*
 * Tells whether an activity is still usable, optionally also requiring a network connection.
 */
package com.syvolor.common.net.state

import android.app.Activity

object Tool {

    /**
     * True while the activity is neither finishing nor destroyed and, unless ignoreNetwork, the
     * device is online.
     */
    fun checkAppStatue(activity: Activity, ignoreNetwork: Boolean): Boolean {
        // The check short-circuits: with ignoreNetwork true, connectivity is never queried.
        return !activity.isFinishing && !activity.isDestroyed &&
                (ignoreNetwork || NetworkState.isOnline(activity))
    }
}
