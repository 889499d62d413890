/*
 * Receives a single string result; DownloadHelper passes a local file path.
 */
package app.listener

interface StringCallback {
    fun onResult(url: String)
}
