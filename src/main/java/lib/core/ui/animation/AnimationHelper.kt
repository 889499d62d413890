/*
 * Builds view animations and touch feedback without holding state. createLayoutAnimation wraps a
 * loaded animation in a LayoutAnimationController after replacing the animation's duration with
 * the one passed in. applyRipple chooses a foreground, a generated ripple or a plain background,
 * based on a platform check and on which arguments are non-zero. playViewAnimation starts a
 * one-off animation on a view.
 */
package lib.core.ui.animation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.annotation.AnimRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.util.SdkVersion

class AnimationHelper : Any() {

    /**
     * A single empty state set matches every view state, so the ripple uses this one color whether
     * the view is pressed, focused or idle.
     */
    private fun buildRippleColor(@ColorInt color: Int): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(color)
        )
    }

    fun createLayoutAnimation(
        context: Context,
        @AnimRes animRes: Int,
        duration: Long
    ): LayoutAnimationController {
        val animation: Animation = AnimationUtils.loadAnimation(context, animRes)
        animation.setDuration(duration)
        return LayoutAnimationController(animation)
    }

    fun applyRipple(
        view: View,
        @DrawableRes foregroundRes: Int,
        @ColorInt rippleColor: Int,
        @DrawableRes backgroundRes: Int
    ) {
        // Precedence is as follows. A non-zero foregroundRes wins; otherwise a non-zero
        // rippleColor wraps the backgroundRes drawable in a ripple. When the version check fails,
        // only backgroundRes is applied, as a plain background.
        if (SdkVersion.isAboveApi22()) {
            if (foregroundRes != 0) {
                view.setForeground(ContextCompat.getDrawable(view.getContext(), foregroundRes))
            } else if (rippleColor != 0) {
                val rippleColorList = buildRippleColor(rippleColor)
                val background = ContextCompat.getDrawable(view.getContext(), backgroundRes)
                view.setBackground(RippleDrawable(rippleColorList, background, null))
            }
        } else if (backgroundRes != 0) {
            view.setBackgroundResource(backgroundRes)
        }
    }

    fun playViewAnimation(view: View, @AnimRes animRes: Int) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes))
    }
}
