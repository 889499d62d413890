/*
 * Resolves and creates directories and files on external storage for the app. It picks either the
 * app-specific external files area or the shared storage root, based on the SDK level.
 * getExternalDir underlies the local-file helpers getLocalFile, deleteLocalFile and
 * localFileExists. getStorageDir underlies storageFileExists, and it falls back to ensureDir when
 * a single mkdir does not create the directory. Each call recomputes its paths from the Context,
 * and no state is kept between calls.
 */
package app.storage

import android.content.Context
import android.os.Environment
import app.util.SdkVersion
import java.io.File

/**
 * Manages the External Storage
 */
class ExternalStorage {

    /**
     * The name is appended twice, once to the base path and again as the child, so a name of Songs
     * yields base/Songs/Songs, and mkdirs creates both levels.
     */
    private fun ensureDir(context: Context, dirName: String): File {
        val parent: File
        parent = if (SdkVersion.isAboveApi28()) {
            File(context.getExternalFilesDir("").toString() + "/" + dirName)
        } else {
            File(Environment.getExternalStorageDirectory().toString() + "/" + dirName)
        }

        val directory = File(parent, dirName)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        return directory
    }

    fun getLocalFile(context: Context, LOCAL_DIR_NAME: String, LOCAL_FILE_NAME: String): File? {
        val localDir = getExternalDir(context, LOCAL_DIR_NAME)
        // Returns null when the directory is unavailable or not writable; the returned file is
        // only a path and is not created here.
        return if (localDir != null && localDir.canWrite()) File(localDir.toString() + "/" + LOCAL_FILE_NAME)
        else null
    }

    fun deleteLocalFile(context: Context, LOCAL_DIR_NAME: String, LOCAL_FILE_NAME: String): Boolean {
        val path = "" + getExternalDir(context, LOCAL_DIR_NAME) + "/" + LOCAL_FILE_NAME
        val file = File(path)
        return if (file.exists()) file.delete()
        else false
    }

    /**
     * getExternalFilesDir returns null when the storage is not available, and mkdir creates only
     * the last path level.
     */
    fun getExternalDir(context: Context, DIR_NAME: String): File? {
        val result: File?
        val extDir = context.getExternalFilesDir(DIR_NAME)
        if (extDir != null) {
            if (!extDir.exists()) {
                extDir.mkdir()
            }
            result = extDir
        } else {
            result = null
        }
        return result
    }

    /**
     * @param context: Context
     * @param DIR_NAME: String
     *
     * @return File
     */
    fun getStorageDir(context: Context, DIR_NAME: String): File {
        val parent: File
        parent = if (SdkVersion.isAboveApi28()) {
            File(context.getExternalFilesDir("").toString() + "/" + DIR_NAME)
        } else {
            File(Environment.getExternalStorageDirectory().toString() + "/" + DIR_NAME)
        }

        if (!parent.exists()) {
            parent.mkdir()
        }
        if (!parent.exists()) {
            ensureDir(context, DIR_NAME)
        }

        return parent
    }

    fun localFileExists(context: Context, LOCAL_DIR_NAME: String, LOCAL_FILE_NAME: String): Boolean {
        val file = File(getExternalDir(context, LOCAL_DIR_NAME).toString() + "/" + LOCAL_FILE_NAME)
        return file.exists()
    }

    fun storageFileExists(context: Context, LOCAL_DIR_NAME: String, LOCAL_FILE_NAME: String): Boolean {
        val file = File(getStorageDir(context, LOCAL_DIR_NAME).toString() + "/" + LOCAL_FILE_NAME)
        return file.exists()
    }
}
