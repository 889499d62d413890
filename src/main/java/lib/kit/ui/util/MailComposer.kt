/*
 * Builds a mail intent addressed to one recipient with a subject and body, and starts it through a
 * chooser, falling back to a toast when no app can take it.
 */
package lib.kit.ui.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.syvolor.haryanvisongs.R
import lib.core.ui.util.showToast

class MailComposer {

    /**
     * Opens a chooser of mail apps with the address, subject and body filled in; with none to
     * handle it, a toast says so.
     */
    fun send(activity: Activity, to: String, subject: String, body: String) {
        // SENDTO with a bare mailto: URI limits the handlers to mail apps; the recipient comes
        // from the EXTRA_EMAIL array, not the URI.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.s_choose_one)))
        } catch (e: ActivityNotFoundException) {
            activity.showToast(R.string.s_no_mail_app)
        }
    }
}
