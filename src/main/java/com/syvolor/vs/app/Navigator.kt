/*
 * Starts the app's screens with explicit intents. Most methods launch a single activity.
 * openPlayer packs a song's URL, title, duration and thumbnail into extras and waits for a result.
 * openContact either opens a new-song contact session or forwards a link shared into the current
 * activity.
 */
package com.syvolor.vs.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syvolor.vs.page.AllAppsActivity
import com.syvolor.vs.page.AppUpdateActivity
import com.syvolor.vs.page.ContactActivity
import com.syvolor.vs.page.FAQsActivity
import com.syvolor.vs.page.MainActivity
import com.syvolor.vs.page.PlayerActivity
import com.syvolor.vs.page.SettingsActivity
import com.syvolor.vs.page.StarredActivity
import java.util.Locale

class Navigator {
    fun openAllApps(context: Context) {
        context.startActivity(Intent(context, AllAppsActivity::class.java))
    }

    fun openAppUpdate(activity: Activity) {
        activity.startActivity(Intent(activity, AppUpdateActivity::class.java))
    }

    fun openContactScreen(context: Context) {
        context.startActivity(Intent(context, ContactActivity::class.java))
    }

    fun openMain(activity: Activity) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
    }

    fun openFaqs(context: Context) {
        context.startActivity(Intent(context, FAQsActivity::class.java))
    }

    fun openSettings(context: Activity) {
        context.startActivity(Intent(context, SettingsActivity::class.java))
    }

    fun openStarred(context: Context) {
        context.startActivity(Intent(context, StarredActivity::class.java))
    }

    /**
     * Extras use the keys Data, Title, Duration and T, which the player screen must read back; the
     * result reaches the caller's onActivityResult under request code 501.
     */
    fun openPlayer(activity: Activity, vUrl: String?, title: String?, duration: String?, thumbUrl: String?) {
        val bundle = Bundle()
        bundle.putString("Data", vUrl)
        bundle.putString("Title", title)
        bundle.putString("Duration", duration)
        bundle.putString("T", thumbUrl)
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 501)
    }

    /**
     * When newSongSession is false, the screen opens only if the current intent carried a shared
     * https link; otherwise the call does nothing.
     */
    fun openContact(activity: Activity, newSongSession: Boolean) {
        val intent = Intent(activity, ContactActivity::class.java)
        if (newSongSession) {
            val bundle = Bundle()
            bundle.putBoolean("addSongSession", true)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        } else {
            val bundle: Bundle? = extractSharedUrl(activity)
            if (bundle != null) {
                bundle.putBoolean("addSongSession", true)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
        }
    }

    private fun extractSharedUrl(activity: Activity): Bundle? {
        val intent = activity.intent ?: return null
        val action = intent.action
        val type: String = intent.type ?: ""
        if (action == Intent.ACTION_SEND) {
            if (type.startsWith("text/")) {
                val url = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (url != null && url.toLowerCase(Locale.getDefault()).startsWith("https".toLowerCase(Locale.getDefault()))) {
                    val bundle = Bundle()
                    bundle.putString("URL", url)
                    return bundle
                }
            }
        }
        return null
    }
}
