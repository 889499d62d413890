/*
 * Holds small stateless helpers that resolve resource IDs against a view's context and apply text,
 * colour, size, layout-param and RecyclerView settings in one call each. Colours go through
 * ContextCompat, so themed colours follow the view's context. The layout-param helpers change
 * params in place and reassign them, which requests a new layout. The companion adds main-thread
 * scheduling and an activity audio setting.
 */
package lib.core.ui.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listener.Callback

/**
 * View helpers. Colour, dimen and drawable arguments are resource IDs; sizes without Res are px.
 */
class ViewTools {

    /**
     * The parent only supplies the layout params; the view is not attached to it.
     */
    fun inflate(context: Context, layoutRes: Int, parent: ViewGroup?): View =
        getInflater(context).inflate(layoutRes, parent, false)

    /**
     * Same as the Context overload, for a caller that already holds an inflater.
     */
    fun inflate(inflater: LayoutInflater, layoutRes: Int, parent: ViewGroup?): View =
        inflater.inflate(layoutRes, parent, false)

    fun getInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

    /**
     * The size is rounded to whole pixels, and a nonzero size never rounds to 0; for example, 0.4
     * px gives 1.
     */
    fun getDimenPx(context: Context, dimenRes: Int): Int =
        context.resources.getDimensionPixelSize(dimenRes)

    /**
     * The colour is resolved with the view's own context, so theme-dependent colours follow that
     * view's theme.
     */
    fun setTextColorRes(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    fun setHintColorRes(view: TextView, colorRes: Int) {
        view.setHintTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    fun setTextSizeRes(view: TextView, dimenRes: Int) {
        // getDimension already returns scaled pixels, so the PX unit avoids scaling twice; 16sp at
        // scaled density 2 is set as 32 px, not 64.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(dimenRes))
    }

    /**
     * style is a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC); any other value gives NORMAL.
     */
    fun setTextStyle(view: TextView, style: Int) {
        // Deriving from the current typeface keeps its font family and changes only the style.
        view.typeface = Typeface.create(view.typeface, style)
    }

    /**
     * Sans-serif, keeping the current style.
     */
    fun applyFont(view: TextView) {
        // A view with no typeface yet is given the NORMAL style.
        view.typeface = Typeface.create(Typeface.SANS_SERIF, view.typeface?.style ?: Typeface.NORMAL)
    }

    /**
     * The default typeface in its normal style.
     */
    fun applyDefaultStyle(view: TextView) {
        view.typeface = Typeface.DEFAULT
    }

    fun setMaxLines(view: TextView, lines: Int) {
        view.maxLines = lines
    }

    /**
     * A TextView gets the gravity of its text; any other view gets it as its layout gravity when
     * its parent is a LinearLayout or a FrameLayout.
     */
    fun setGravity(view: View, gravity: Int) {
        if (view is TextView) {
            view.gravity = gravity
            return
        }
        // Other params types, such as RelativeLayout's, are left unchanged and no layout is
        // requested.
        when (val params = view.layoutParams) {
            is LinearLayout.LayoutParams -> params.gravity = gravity
            is FrameLayout.LayoutParams -> params.gravity = gravity
            else -> return
        }
        // Editing the params object in place does not trigger a layout pass, so one is requested
        // here.
        view.requestLayout()
    }

    fun setTextValue(view: TextView, text: CharSequence?) {
        view.text = text
    }

    fun setHintText(view: TextView, text: CharSequence?) {
        view.hint = text
    }

    /**
     * Not editable: no key listener and not focusable. Editable: focusable again; a key listener
     * removed before is not restored.
     */
    fun setEditable(view: TextView, editable: Boolean) {
        // setKeyListener resets focusability, so it comes first.
        if (!editable) view.keyListener = null
        view.isFocusable = editable
        view.isFocusableInTouchMode = editable
        // The cursor follows the editable state as well, so a read-only field shows no caret.
        view.isCursorVisible = editable
    }

    fun setContentDescription(view: View, text: CharSequence?) {
        view.contentDescription = text
    }

    fun setImageTintRes(view: ImageView, colorRes: Int) {
        ImageViewCompat.setImageTintList(
            view, ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes))
        )
    }

    fun tintProgress(bar: ProgressBar, colorRes: Int) {
        // One tint goes to both the indeterminate and the progress drawables, so the bar looks the
        // same in either mode.
        val tint = ColorStateList.valueOf(ContextCompat.getColor(bar.context, colorRes))
        bar.indeterminateTintList = tint
        bar.progressTintList = tint
    }

    fun setBackgroundRes(view: View, drawableRes: Int) {
        view.setBackgroundResource(drawableRes)
    }

    fun setBackgroundColorRes(view: View, colorRes: Int) {
        view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
    }

    /**
     * Replaces the background with a rounded GradientDrawable. A GradientDrawable background is
     * kept and rounded, a plain colour carries over; any other background is dropped.
     */
    fun setCornerRadius(view: View, radiusPx: Int) {
        val background = view.background
        val drawable = if (background is GradientDrawable) {
            // mutate() keeps the rounding off other views that share this drawable's constant
            // state.
            background.mutate() as GradientDrawable
        } else {
            // A null background gives a rounded shape with no fill colour.
            GradientDrawable().also { if (background is ColorDrawable) it.setColor(background.color) }
        }
        drawable.cornerRadius = radiusPx.toFloat()
        view.background = drawable
    }

    /**
     * Height first. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    fun setSize(height: Int, width: Int, view: View) {
        // New params are made only when the view has none; existing params keep their subclass, so
        // margins and gravity survive.
        val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.height = height
        params.width = width
        // Reassigning the params requests a new layout.
        view.layoutParams = params
    }

    fun applyLayoutParams(params: ViewGroup.LayoutParams, view: View) {
        view.layoutParams = params
    }

    fun setHeightRes(view: TextView, dimenRes: Int) {
        // TextView.setHeight sets both the minimum and the maximum height, so the view is exactly
        // this many pixels tall.
        view.height = getDimenPx(view.context, dimenRes)
    }

    /**
     * Only views whose layout params have margins are changed.
     */
    fun setMargin(view: View, px: Int) {
        // Plain ViewGroup.LayoutParams or no params make the cast null, so the method returns
        // without change.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(px, px, px, px)
        view.layoutParams = params
    }

    fun setTopMargin(view: View, px: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = px
        view.layoutParams = params
    }

    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.setPadding(left, top, right, bottom)
    }

    fun createRelativeLayout(context: Context): RelativeLayout = RelativeLayout(context)

    fun configureView(view: View, layerType: Int) {
        // No Paint is given for the layer.
        view.setLayerType(layerType, null)
    }

    fun configureLayout(view: ViewGroup, layoutMode: Int) {
        view.layoutMode = layoutMode
    }

    fun setScrollEnabled(recycler: RecyclerView, enabled: Boolean) {
        recycler.isNestedScrollingEnabled = enabled
    }

    fun setHasFixedSize(recycler: RecyclerView, fixed: Boolean) {
        recycler.setHasFixedSize(fixed)
    }

    fun setupRecycler(recycler: RecyclerView, horizontal: Boolean) {
        val orientation = if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        // reverseLayout is false, so items run left to right or top to bottom.
        recycler.layoutManager = LinearLayoutManager(recycler.context, orientation, false)
    }

    /**
     * A square or undefined orientation gives false.
     */
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * [width, height] in px.
     */
    fun screenSize(activity: Activity): IntArray {
        val metrics = activity.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    companion object {

        /**
         * Calls callback.onComplete() on the main thread after delayMs.
         */
        @JvmStatic
        fun runDelayed(callback: Callback, delayMs: Long) {
            // Even a delay of 0 posts the work, so the callback runs on a later loop pass and
            // never inside this call.
            Handler(Looper.getMainLooper()).postDelayed({ callback.onComplete() }, delayMs)
        }

        /**
         * The volume keys control the music stream while the activity is in front.
         */
        @JvmStatic
        fun setupScreen(activity: Activity) {
            // Applies only to this activity; other activities keep their own stream setting.
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
        }
    }
}
