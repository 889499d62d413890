/*
 * Builds a two-button confirmation dialog from an inflated layout, with its message and both
 * labels given as string resource ids. Each button runs its optional callback first and only then
 * closes the dialog, so the callback runs while the dialog is still showing. The action passed to
 * setOnCancel fires only through the positive button's cancel().
 */
package app.core.base.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.listener.Callback
import com.syvolor.haryanvisongs.R
import lib.core.ui.view.ViewTools

/**
 * A message with two buttons. The positive button runs its callback, then cancels the dialog (so
 * the setOnCancel action runs); the negative button runs its callback, then dismisses it. Back and
 * outside taps do not close it, so only the positive button cancels.
 */
class ConfirmDialog(
    activity: Activity,
    private val positive: Callback?,
    private val negative: Callback?,
    messageRes: Int,
    negativeTextRes: Int,
    positiveTextRes: Int,
    tools: ViewTools
) : Dialog(activity) {

    /**
     * These are public, so code holding the dialog can reach and restyle them after construction.
     */
    val message: TextView
    val positiveButton: Button
    val negativeButton: Button
    val container: LinearLayout

    init {
        // This has to come before setContentView, because the platform refuses window feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = tools.inflate(activity, R.layout.l_dlg_confirm, null)
        setContentView(root)
        message = root.findViewById(R.id.x_dlg_message)
        container = root.findViewById(R.id.x_dlg_container)
        positiveButton = root.findViewById(R.id.x_dlg_positive)
        negativeButton = root.findViewById(R.id.x_dlg_negative)
        message.setText(messageRes)
        positiveButton.setText(positiveTextRes)
        negativeButton.setText(negativeTextRes)
        positiveButton.setOnClickListener {
            positive?.onComplete()
            cancel()
        }
        negativeButton.setOnClickListener {
            negative?.onComplete()
            dismiss()
        }
        setCancelable(false)
    }

    /**
     * Dialog keeps only one cancel listener, so each call replaces the one set before.
     */
    fun setOnCancel(action: () -> Unit) {
        setOnCancelListener { action() }
    }
}
