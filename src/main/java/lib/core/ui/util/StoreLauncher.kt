/*
 * Opens the store page for an application id, building each Uri from a string resource followed by
 * the id. openPlayStore tries the market-details Uri, then the store-app Uri, then shows a toast.
 * openPlayStoreDirect opens the market-details Uri in a separate task and falls back to
 * openPlayStore on any failure.
 */
package lib.core.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.util.SdkVersion
import com.syvolor.haryanvisongs.R

class StoreLauncher : Any() {

    fun openPlayStore(context: Context, applicationId: String) {
        try {
            // Only ActivityNotFoundException triggers the fallback; other exceptions from this
            // start reach the caller.
            context.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.s_url_market_details) + applicationId)));
        } catch (e: ActivityNotFoundException) {
            try {
                val intent: Intent = Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(context.getString(R.string.s_url_playstore_app) + applicationId));
                context.startActivity(intent);
            } catch (e1: Exception) {
                Toast.makeText(context, R.string.s_install_google_play_store, Toast.LENGTH_SHORT).show()
            }
        }

    }

    fun openPlayStoreDirect(context: Context, applicationId: String) {
        try {
            val uri = Uri.parse(context.getString(R.string.s_url_market_details) + applicationId)
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            // result unused, the flags below are added on every version
            SdkVersion.isAboveApi20()
            // These flags keep the store screen out of the back history and launch it as its own
            // document in a new task each time.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            this.openPlayStore(context, applicationId)
        } catch (e: Exception) {
            this.openPlayStore(context, applicationId)
        }

    }
}
