/*
 * Builds file paths, categories, MIME types and content URIs for downloaded files, clears the
 * app's caches and opens files in other apps. The constructor fills companion-object fields that
 * every instance shares, so each new instance overwrites them for all others. openFile runs
 * decodeUrlPath, then getUriForFile and getMimeType, before starting a viewer. clearCache runs
 * createDirectories and then deletePath, which walks the tree through deleteRecursively.
 */
package app.storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.syvolor.haryanvisongs.R
import app.util.ErrorLogger
import app.util.FileExtensions
import app.util.SdkVersion
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern

class FileUtils(context: Context, packageName: String) {

    companion object {

        private var externalRoot    = ""
        private var downloadDir     = ""
        private var packageName     = ""
        private var externalCacheRoot  = ""

    }

    init {

        externalRoot = Environment.getExternalStorageDirectory().absolutePath
        downloadDir = externalRoot + "/" + Environment.DIRECTORY_DOWNLOADS + "/"

        /* Assign location of application's cache */
        val cacheDir  = context.cacheDir
        externalCacheRoot = context.externalCacheDir?.absolutePath ?: ""

        /* Assign package name */
        FileUtils.packageName = packageName

        // Ensure download directory exists
        ensureDirectory(downloadDir)

    }

    // make directories for a given full path to a file, recursively if needed
    // returns true if it made all directories
    private fun createDirectories(full_path: String): Boolean {

        // determine and build directories to the file, if any exist
        var path = full_path
        // The last slash-separated segment is taken as the file name, and every occurrence of it
        // is removed, so /a/b/c.txt becomes /a/b/; mkdirs returns false if that path already
        // exists.
        val fileName = getFileName(path)
        // strip off the file name, since we don't need or want it for this

        if(fileName != "") {
            path = path.replace(fileName, "", ignoreCase = false)
        }

        // ensure the path, if any, exists
        // returns true if it was created, false otherwise
        return File(path).mkdirs()
    }

    private fun decodeUrlPath(string: String): String {

        return try {
            // Turns %20 into a space and also turns '+' into a space; if decoding fails, the raw
            // input is returned.
            URLDecoder.decode(string, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            string
        }
    }

    //recursively deletes files
    private fun deleteRecursively(file: File) {

        /* If we have a directory we delete the subdirectories first */
        if (file.isDirectory) {
            // list() is null when the directory can't be read, and in that case nothing under it
            // is deleted.
            if(file.list() == null) return
            if (file.list()!!.isEmpty()) {
                file.delete()
            } else {
                //recursively delete contents
                for (child in file.list()!!) {
                    deleteRecursively(File(file, child))
                }
                //directory now empty after recursive calls, delete it too
                if (file.list()!!.isEmpty()) {
                    file.delete()
                }
            }
        } else {
            file.delete()
        }
    }

    private fun deletePath(path: String) {

        val file  = File(path)
        if (file.exists()) {
            // Exceptions such as a denied deletion are printed and swallowed, so callers get no
            // failure signal.
            try {
                deleteRecursively(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun ensureDirectory(dirPath: String) {

        val file  = File(dirPath)

        if (!file.exists()) {
            // mkdir creates only the final level; if a parent is missing, the directory stays
            // absent without any error.
            file.mkdir()
        }
    }

    fun clearCache(context: Context) {

        /* Clear the shared cache */
        if(externalCacheRoot != "") {
            createDirectories(externalCacheRoot)
            deletePath(externalCacheRoot)
        }

        /* Clear the app cache */
        deletePath(context.cacheDir.path)
    }

    fun getFileName(path: String): String  {
        val splitPath = Pattern.quote("/").toRegex().split(path, 0)
        // Kotlin's split keeps trailing empty strings, so a path ending in a slash gives an empty
        // name, and a path without any slash is returned whole.
        return splitPath[splitPath.size - 1]
    }

    fun getFileCategory(fileName: String): String {

        if (fileName.replace(".", "").trim() == "") return "other"
        if (!fileName.contains(".")) return "other"

        // index 1 holds the extension after the last dot
        val split_curr_name = arrayOfNulls<String>(2)
        split_curr_name[1] = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length)
        var category = "other"

        // Rejects names with an empty base or an empty extension, such as .mp3 or song., before
        // any matching.
        if (fileName.substring(0, fileName.lastIndexOf(".")).trim() == "") return "other"
        if (fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length).trim() == "") return "other"

        // The uppercased extension is checked against each space-separated list in order, and the
        // first match wins; if nothing matches, the category stays other.
        when {
            FileExtensions.getImageExtensions().split(" ").contains(split_curr_name[1]!!.toUpperCase(Locale.getDefault()))    -> category = "image"
            FileExtensions.getVideoExtensions().split(" ").contains(split_curr_name[1]!!.toUpperCase(Locale.getDefault()))    -> category = "video"
            FileExtensions.getAudioExtensions().split(" ").contains(split_curr_name[1]!!.toUpperCase(Locale.getDefault()))    -> category = "music"
            FileExtensions.getDocumentExtensions().split(" ").contains(split_curr_name[1]!!.toUpperCase(Locale.getDefault())) -> category = "doc"
            FileExtensions.getArchiveExtensions().split(" ").contains(split_curr_name[1]!!.toUpperCase(Locale.getDefault()))  -> category = "file"
        }

        return category
    }

    fun getMimeType(uri: Uri): String? {

        val mime_resource = MimeTypeMap.getSingleton()

        return if (mime_resource.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))) {
            mime_resource.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        } else {
        "*/*"
        }
    }

    fun getDownloadPath(url: String): String  {
        return downloadDir + getFileName(url)
    }

    fun capitalizeFileType(url: String): String {

        val category = getFileCategory(getFileName(url))
        // music becomes Music; for the other category the input is returned unchanged rather than
        // a label.
        if(category != "other") return category.substring(0, 1).toUpperCase(Locale.getDefault()) + category.substring(1)
        return url
    }

    /* Should be used to ensure that we can support older Android versions */
    fun getUriForFile(path: File, context: Context): Uri {

        // FileProvider needs a provider declared with the authority <packageName>.provider, and it
        // throws IllegalArgumentException for a path outside its configured roots.
        return when {
            SdkVersion.isBeforeApi24() -> Uri.fromFile(path)
            else -> FileProvider.getUriForFile(context, "$packageName.provider", path)
        }
    }

    fun isFile(url: String) : Boolean  {
        val file = File(url)
        return file.isFile
    }

    fun openFile(path: String, context: Context) {

        val decoded_path = decodeUrlPath(path)

        try {

            val uri = getUriForFile(File(decoded_path), context)

            val open_file_intent = Intent(Intent.ACTION_VIEW)
                open_file_intent.setDataAndType(uri, getMimeType(uri))
                // Grants the viewer read access to the content URI, which FileProvider URIs
                // require.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) open_file_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            context.startActivity(open_file_intent)

        } catch (e: Exception) {
           // Catches a missing viewer as well as URI errors, logging them and showing a toast
           // instead of crashing.
           ErrorLogger.logError("DownlaodFileOpen", true, "" + e)
           Toast.makeText(context, R.string.s_no_app_to_handle_this_file, Toast.LENGTH_SHORT).show()

        }
    }
}
