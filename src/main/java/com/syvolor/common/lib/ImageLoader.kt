/*
 * Fetches image bytes with HttpConnection on a small pool, decodes them, and posts the result to
 * the main thread. The pending map ties each view to the url it last asked for, so only the newest
 * request for a view may set its bitmap. Older results are dropped when they arrive.
 */
package com.syvolor.common.lib

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.net.http.HttpConnection
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Loads images off the main thread. A null url or any failure leaves the view as it is.
 */
class ImageLoader {

    /**
     * At most two downloads run at once and further loads queue. Daemon threads do not keep the
     * process alive.
     */
    private val executor: Executor = Executors.newFixedThreadPool(2) { runnable ->
        Thread(runnable, "ImageLoader").apply { isDaemon = true }
    }

    /**
     * The last url asked for each view (touched on the main thread only), so that a recycled row
     * does not get an older row's image.
     */
    private val pending = WeakHashMap<ImageView, String>()

    fun load(view: ImageView, url: String?) {
        // This returns before touching pending, so an earlier request for the same view can still
        // set its image.
        if (url.isNullOrEmpty()) return
        pending[view] = url
        executor.execute {
            val bitmap = try {
                val bytes = HttpConnection(url, "GET", TIMEOUT_MS).bytes
                // decodeByteArray returns null for bytes it cannot decode, which leaves the view
                // unchanged.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                if (pending[view] == url) {
                    // The entry is removed on delivery, including for failed loads, so finished
                    // requests leave nothing behind.
                    pending.remove(view)
                    if (bitmap != null) view.setImageBitmap(bitmap)
                }
            }
        }
    }

    companion object {
        private const val TIMEOUT_MS = 15 * 1000
    }
}
