/*
 * Wraps one HttpURLConnection request behind lazy properties: reading bytes performs the request,
 * and response decodes those bytes. A lazy initializer that throws stores nothing, so after a
 * failure the next read tries the request again. Every failure reaches the caller as an
 * IOException.
 */
package app.net.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One blocking request, made when `bytes` or `response` is first read. A non-2xx status or any
 * other failure throws IOException.
 */
class HttpConnection(private val url: String, private val method: String, private val timeoutMs: Int) {

    /**
     * Default lazy is synchronized, so concurrent readers wait for a single request.
     */
    val bytes: ByteArray by lazy { request() }

    /**
     * The body as UTF-8 text.
     */
    val response: String by lazy { String(bytes, Charsets.UTF_8) }

    private fun request(): ByteArray {
        val target = resolve(url)
        var connection: HttpURLConnection? = null
        try {
            connection = URL(target).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            // Reading responseCode sends the request and waits for the status. The same timeout
            // bounds both connecting and reading.
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code for $target")
            }
            return connection.inputStream.use { it.readBytes() }
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw IOException("Request failed for $target", e)
        } finally {
            // This runs on success and on failure, after the body has been fully read into memory.
            connection?.disconnect()
        }
    }

    companion object {
        private const val CONTENT_PREFIX = "https://content.example"

        /** The JVM system property `content.base` (e.g. `http://127.0.0.1:8123`), when set, replaces the URL prefix `https://content.example`, pointing the app at the local content stand-in. */
        private fun resolve(url: String): String {
            val base = System.getProperty("content.base")
            if (base.isNullOrEmpty() || !url.startsWith(CONTENT_PREFIX)) return url
            // If the base ends in '/', that slash is trimmed, and the rest of url supplies its own
            // leading slash, so no double slash appears.
            return base.trimEnd('/') + url.substring(CONTENT_PREFIX.length)
        }
    }
}
