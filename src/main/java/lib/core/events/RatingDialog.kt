/*
 * Builds a rating prompt from l_dlg_rating and lets callers style, fill and wire it in separate
 * steps. build() inflates the views into lateinit fields and creates the Dialog, and every later
 * step reads those fields. The "already done" choice is stored in a private SharedPreferences
 * file, so the prompt stays suppressed across launches and across new instances. The nullable
 * dialog field is the only guard: show, setupViews and enableClicks return early while it is null.
 */
package lib.core.events

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvolor.haryanvisongs.R
import lib.core.ui.util.StoreLauncher
import lib.core.ui.view.ViewTools

/**
 * Asks the user to rate the app. Use in this order: setStarCount, build, the colour setters
 * (applied at once to the built views), show, setupViews (texts and stars), enableClicks.
 * "Sure" opens the store listing, "later" closes, "already done" closes and keeps show() from
 * showing it again.
 */
class RatingDialog(
    private val activity: Activity,
    private val messageRes: Int,
    private val laterRes: Int,
    private val alreadyDoneRes: Int,
    private val sureRes: Int
) {

    /**
     * Default number of star images drawn by setupViews.
     */
    private var starCount = 5

    private var dialog: Dialog? = null
    /**
     * These are assigned only in build(); touching them earlier, as the colour setters and
     * setButtonBackground do, throws UninitializedPropertyAccessException.
     */
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var stars: LinearLayout
    private lateinit var message: TextView
    private lateinit var divider: View
    private lateinit var sure: Button
    private lateinit var later: Button
    private lateinit var alreadyDone: Button

    private val tools = ViewTools()

    private val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setStarCount(count: Int) {
        starCount = count
    }

    fun build() {
        val root = LayoutInflater.from(activity).inflate(R.layout.l_dlg_rating, null)
        title = root.findViewById(R.id.x_dlg_title)
        subtitle = root.findViewById(R.id.x_dlg_subtitle)
        stars = root.findViewById(R.id.x_dlg_stars)
        message = root.findViewById(R.id.x_dlg_message)
        divider = root.findViewById(R.id.x_dlg_divider)
        sure = root.findViewById(R.id.x_dlg_positive)
        later = root.findViewById(R.id.x_dlg_negative)
        alreadyDone = root.findViewById(R.id.x_dlg_neutral)
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(root)
        }
    }

    fun setPositiveTextColor(colorRes: Int) {
        tools.setTextColorRes(sure, colorRes)
    }

    fun setNegativeTextColor(colorRes: Int) {
        tools.setTextColorRes(later, colorRes)
    }

    fun setNeutralTextColor(colorRes: Int) {
        tools.setTextColorRes(alreadyDone, colorRes)
    }

    fun setMessageColor(colorRes: Int) {
        tools.setTextColorRes(message, colorRes)
    }

    fun setButtonBackground(drawableRes: Int) {
        sure.setBackgroundResource(drawableRes)
        later.setBackgroundResource(drawableRes)
        alreadyDone.setBackgroundResource(drawableRes)
    }

    fun setTitleTextColor(colorRes: Int) {
        tools.setTextColorRes(title, colorRes)
    }

    fun setSubtitleTextColor(colorRes: Int) {
        tools.setTextColorRes(subtitle, colorRes)
    }

    fun setDividerColor(colorRes: Int) {
        tools.setBackgroundColorRes(divider, colorRes)
    }

    /**
     * Does nothing before build(), after "already done" was chosen, or while the activity is
     * finishing.
     */
    fun show() {
        // The stored flag is read on every call, so choosing "already done" once blocks every
        // later show, from this or any other instance.
        if (prefs.getBoolean(KEY_DONE, false) || activity.isFinishing) return
        dialog?.show()
    }

    fun setupViews() {
        if (dialog == null) return
        title.setText(R.string.s_app_name)
        subtitle.setText(R.string.s_rating_and_review)
        message.setText(messageRes)
        sure.setText(sureRes)
        later.setText(laterRes)
        alreadyDone.setText(alreadyDoneRes)
        // Clearing first makes repeated setupViews calls replace the stars rather than add to
        // them. For example, starCount 3 gives three images, and zero or a negative count gives
        // none.
        stars.removeAllViews()
        for (i in 0 until starCount) {
            val star = ImageView(activity)
            star.setImageResource(android.R.drawable.btn_star_big_on)
            stars.addView(star)
        }
    }

    fun enableClicks() {
        // The non-null dialog is captured once, so the click lambdas need no null checks.
        val shown = dialog ?: return
        sure.setOnClickListener {
            // The store listing opened is the fixed package id written here, not one taken from
            // the activity.
            StoreLauncher().openPlayStore(activity, "com.syvolor.haryanvisongs")
            shown.dismiss()
        }
        later.setOnClickListener { shown.dismiss() }
        alreadyDone.setOnClickListener {
            // apply() updates the in-memory preferences at once, so a show() right after this
            // already sees the flag.
            prefs.edit().putBoolean(KEY_DONE, true).apply()
            shown.dismiss()
        }
    }

    companion object {
        private const val PREFS_NAME = "rating_dialog"
        private const val KEY_DONE = "already_done"
    }
}
