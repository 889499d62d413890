/*
 * Builds a title-less dialog from a layout with a progress bar, a message and three buttons.
 * Button taps and showing are forwarded to a single StateListener. The views are handed out
 * through getters, so callers fill in text and visibility themselves. setListener must run before
 * show for onAttach to be delivered.
 */
package kit.base.app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.listener.StateListener
import com.syvolor.haryanvisongs.R
import lib.core.ui.view.ViewTools

/**
 * The licence dialog: a progress bar, a message and three buttons. The listener is told
 * onAttach when it is shown, onSelected for the store button, onRemoved for retry and onDetach
 * for close.
 */
class LicenseDialog(activity: Activity, tools: ViewTools) : Dialog(activity) {

    private val progress: ProgressBar
    private val message: TextView
    private val primary: Button
    private val secondary: Button
    private val close: Button
    /**
     * This is null until setListener is called, and taps before then do nothing.
     */
    private var listener: StateListener? = null

    init {
        // This has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = tools.inflate(activity, R.layout.l_dlg_license, null)
        setContentView(root)
        progress = root.findViewById(R.id.x_dlg_progress)
        message = root.findViewById(R.id.x_dlg_message)
        primary = root.findViewById(R.id.x_dlg_primary)
        secondary = root.findViewById(R.id.x_dlg_secondary)
        close = root.findViewById(R.id.x_dlg_close)
        // Each tap passes this dialog to the listener. No button closes the dialog by itself.
        primary.setOnClickListener { listener?.onSelected(this) }
        secondary.setOnClickListener { listener?.onRemoved(this) }
        close.setOnClickListener { listener?.onDetach(this) }
    }

    fun progressView(): ProgressBar = progress

    fun messageView(): TextView = message

    fun primaryButton(): Button = primary

    fun secondaryButton(): Button = secondary

    fun closeButton(): Button = close

    fun setListener(listener: StateListener) {
        this.listener = listener
    }

    /**
     * Turns cancelling by the back button and by outside taps on or off together.
     */
    fun setClosable(closable: Boolean) {
        setCancelable(closable)
        setCanceledOnTouchOutside(closable)
    }

    override fun show() {
        super.show()
        // Called after super.show(), so the listener sees the dialog already showing.
        listener?.onAttach(this)
    }
}
