/*
 * Runs the app's launch screen under Robolectric against a locally served content folder and
 * records what a user would see. The test starts the server, drives LaunchActivity to resumed,
 * polls until loading ends and any dialog has its text, prints every visible text, then renders
 * the page and the open dialog into one PNG. The server is closed by use when the block ends, even
 * on failure.
 */
package com.syvolor.vs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.syvolor.vs.page.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (`mvn -B test -Dtest=StartApp`): the phone's part only. It serves the content stand-in, launches
 * LaunchActivity, waits for the config load, prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class StartApp {
    @Test
    fun start() {
        serveContent().use {
            // setup() takes the activity through create, start and resume.
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            // The progress view turning GONE is the signal that the config load has finished.
            waitFor { activity.findViewById<View>(com.syvolor.haryanvisongs.R.id.x_progress).visibility == View.GONE }
            // Null when no dialog was opened; every dialog step below is then skipped.
            val dialog = ShadowDialog.getLatestDialog()
            // the licence step: wait for the stand-in's answer to reach the dialog
            dialog?.let { d -> waitFor { visibleTexts(d.window!!.decorView).any { it.contains("\n") } } }
            println("== Launch screen: " + visibleTexts(activity.window.decorView).joinToString(" | "))
            dialog?.let { println("== Dialog: " + visibleTexts(it.window!!.decorView).joinToString(" | ")) }
            val screen = activity.window.decorView
            // The bitmap matches the laid-out page size.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            // A dialog is its own window, so drawing the activity's decor view leaves it out; only
            // a dialog still showing is drawn by hand.
            dialog?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
                // lay the dialog out at 90% of the screen width and draw it centred over the page
                val width = screen.width * 9 / 10
                // An unspecified height lets the dialog take the height its content needs.
                d.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
                d.layout(0, 0, width, d.measuredHeight)
                canvas.drawColor(0x66000000)
                // With a 1000 px screen the dialog is 900 px wide and shifted 50 px right;
                // vertically it is centred on its measured height.
                canvas.translate((screen.width - width) / 2f, (screen.height - d.measuredHeight) / 2f)
                d.draw(canvas)
            }
            // The quality value has no effect on PNG, which is lossless.
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Screen written to target/start-screen.png")
        }
    }
}
