/*
 * Shows a modal ad-consent dialog from l_dlg_consent and turns the user's choice into exactly one
 * VisibilityListener call.
 */
package kit.base.app.util

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import app.listener.VisibilityListener
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App

object ConsentHelper {

    /**
     * The ad consent dialog. Accept dismisses it and calls onShow, decline dismisses it and calls
     * onHide; it cannot be closed otherwise. The policy link opens url through
     * DownloadHelper.viewUrl, as the settings page does, and is hidden when url is blank.
     */
    fun show(activity: Activity, url: String, listener: VisibilityListener) {
        // With a null parent the layout's root layout_ attributes are ignored, and the dialog
        // window sizes the content itself.
        val root = LayoutInflater.from(activity).inflate(R.layout.l_dlg_consent, null)
        val dialog = Dialog(activity)
        // The title feature must be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCancelable(false)
        val link = root.findViewById<TextView>(R.id.x_dlg_link)
        if (url.isBlank()) {
            link.visibility = View.GONE
        } else {
            link.text = url
            // The cast needs the application to be App; any other application class throws on
            // click.
            link.setOnClickListener { (activity.application as App).downloadHelper.viewUrl(url) }
        }
        root.findViewById<Button>(R.id.x_dlg_accept).setOnClickListener {
            // The dialog is dismissed before the listener runs, so a listener that opens another
            // screen finds it already closed.
            dialog.dismiss()
            listener.onShow()
        }
        root.findViewById<Button>(R.id.x_dlg_decline).setOnClickListener {
            dialog.dismiss()
            listener.onHide()
        }
        dialog.show()
    }
}
