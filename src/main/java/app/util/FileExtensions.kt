/*
 * Holds five fixed groups of file extensions for images, video, audio, documents and archives,
 * each built once when the object initializes and returned unchanged by its own getter.
 */
package app.util

import java.util.Locale

// Space-separated extension lists, upper-cased once with the default locale.
object FileExtensions {
    /**
     * Joins the entries in every list, so callers must split on this same character.
     */
    private const val SEPARATOR = " "
    /**
     * Yields "JPG JPEG PNG GIF BMP", using the default locale at the time the object initializes.
     */
    private val imageExtensions = ("jpg" + SEPARATOR +
            "jpeg" + SEPARATOR +
            "png" + SEPARATOR +
            "gif" + SEPARATOR +
            "bmp").toUpperCase(Locale.getDefault())

    /**
     * Twelve entries from 3GP to TS; callers must upper-case an extension before comparing it
     * against them.
     */
    private val videoExtensions = ("3gp" + SEPARATOR +
            "mp4" + SEPARATOR +
            "mkv" + SEPARATOR +
            "avi" + SEPARATOR +
            "flv" + SEPARATOR +
            "vod" + SEPARATOR +
            "ogv" + SEPARATOR +
            "webm" + SEPARATOR +
            "wmv" + SEPARATOR +
            "mpg" + SEPARATOR +
            "mpeg" + SEPARATOR +
            "ts").toUpperCase(Locale.getDefault())

    /**
     * Result is "WAV MP3 M4A OGG": one string, not a set, which FileUtils splits at the separator.
     */
    private val audioExtensions = ("wav" + SEPARATOR +
            "mp3" + SEPARATOR +
            "m4a" + SEPARATOR +
            "ogg").toUpperCase(Locale.getDefault())

    /**
     * Nine text and office formats, from TXT to ODT.
     */
    private val documentExtensions = ("txt" + SEPARATOR +
            "pdf" + SEPARATOR +
            "doc" + SEPARATOR +
            "docx" + SEPARATOR +
            "xls" + SEPARATOR +
            "ppt" + SEPARATOR +
            "pptx" + SEPARATOR +
            "pps" + SEPARATOR +
            "odt").toUpperCase(Locale.getDefault())

    /**
     * Puts the APK and EXE package types in the same group as compressed archives.
     */
    private val archiveExtensions = ("rar" + SEPARATOR +
            "zip" + SEPARATOR +
            "apk" + SEPARATOR +
            "exe" + SEPARATOR +
            "tar").toUpperCase(Locale.getDefault())

    /**
     * Each getter returns the prebuilt string as is and does no splitting or copying.
     */
    fun getDocumentExtensions(): String {
        return documentExtensions
    }

    fun getArchiveExtensions(): String {
        return archiveExtensions
    }

    fun getImageExtensions(): String {
        return imageExtensions
    }

    fun getAudioExtensions(): String {
        return audioExtensions
    }

    fun getVideoExtensions(): String {
        return videoExtensions
    }
}
