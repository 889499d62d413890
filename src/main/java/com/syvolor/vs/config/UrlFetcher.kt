/*
 * Logs each URL, then sends an HTTP GET through HttpConnection and returns its response string;
 * IOException propagates to the caller.
 */
package com.syvolor.vs.config

import app.net.http.HttpConnection
import lib.core.ui.util.DebugLogger
import data.fetch.BaseFetcher
import java.io.IOException

open class UrlFetcher : BaseFetcher() {

    @Throws(IOException::class)
    fun fetch(url: String): String {
        DebugLogger.logError("URL", url)
        return HttpConnection(url, "GET", 30 * 1000).response
    }
}
