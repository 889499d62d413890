package kit.base.app.util

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.listener.VisibilityListener
import com.syvolor.haryanvisongs.R

object ConsentHelper {

    /**
     * The ad consent dialog. Accept dismisses it and calls onShow, decline dismisses it and calls
     * onHide; it cannot be closed otherwise. The policy link opens url in a viewer and is hidden
     * when url is blank.
     */
    fun show(activity: Activity, url: String, listener: VisibilityListener) {
        val root = LayoutInflater.from(activity).inflate(R.layout.l_dlg_consent, null)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCancelable(false)
        val link = root.findViewById<TextView>(R.id.x_dlg_link)
        if (url.isBlank()) {
            link.visibility = View.GONE
        } else {
            link.text = url
            link.setOnClickListener {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, R.string.s_oops_something_wrong_with_the_url, Toast.LENGTH_SHORT).show()
                }
            }
        }
        root.findViewById<Button>(R.id.x_dlg_accept).setOnClickListener {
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
