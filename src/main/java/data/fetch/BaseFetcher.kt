/*
 * Base class that gives fetchers a lenient URL decoder.
 */
package data.fetch

import java.net.URLDecoder

open class BaseFetcher {

    /**
     * URL-decodes value as UTF-8; a value that does not decode is returned as it is.
     */
    fun decode(value: String): String {
        return try {
            URLDecoder.decode(value, "UTF-8")
        } catch (e: Exception) {
            // URLDecoder throws on malformed percent escapes, and that failure lands here.
            value
        }
    }
}
