/*
 * Opens the system share chooser with an ACTION_SEND intent. shareWithResources resolves every
 * text from string resources, while shareContent takes ready strings. Otherwise both build the
 * same intent: plain text, or an image stream when an attachment is given, plus a subject and a
 * body of header, body, footer and link on separate lines. Any exception, such as a missing
 * resource or a failed start, is caught and dropped, so the caller gets no signal of failure.
 */
package lib.core.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes

class ShareHelper : Any() {

    fun shareWithResources( context: Context,
                            @StringRes chooserTitleRes: Int,
                            @StringRes subjectRes: Int,
                            @StringRes headerRes: Int,
                            @StringRes bodyRes: Int,
                            @StringRes footerRes: Int,
                            @StringRes appLinkRes: Int,
                            applicationId: String,
                            attachment: Uri?) {
        try {
            val intent: Intent = Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (attachment != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectRes));
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(headerRes) +
                            "\n" +
                            context.getString(bodyRes) +
                            "\n" +
                            context.getString(footerRes) +
                            "\n" +
                            context.getString(appLinkRes) +
                            applicationId
            );
            // The chooser is shown even when the user has set a default share target.
            context.startActivity(
                    Intent.createChooser(
                            intent,
                            context.getString(chooserTitleRes)
                    )
            )
        } catch (e: Exception) { }
    }

    fun shareContent( context: Context,
                      intentTitle: String,
                      appName: String,
                      header: String,
                      body: String,
                      footer: String,
                      appLink: String,
                      applicationId: String,
                      attachment: Uri?) {
        try {
            val intent: Intent = Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (attachment != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The app name serves as the share subject.
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    header +
                            "\n" +
                            body +
                            "\n" +
                            footer +
                            "\n" +
                            appLink +
                            applicationId
            );
            context.startActivity(
                    Intent.createChooser(
                            intent,
                            intentTitle
                    )
            )
        } catch (e: Exception) { }
    }
}
