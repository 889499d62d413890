/*
 * Reads the primary clip's first item as trimmed text. Returns an empty string for a clip with no
 * items. Returns null when there is no clipboard service, no clip, or no text on the first item.
 */
package lib.core.ui.util

import android.content.ClipboardManager
import android.content.Context

class ClipboardReader : Any() {

    fun readClipboardText(context: Context): String? {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

        var clipboardText: String? = null
        if (manager != null) {
            val primaryClip = manager.getPrimaryClip()
            // This early return separates an empty clip from one whose item lacks text, which
            // yields null instead.
            if (primaryClip != null && primaryClip.getItemCount() == 0) {
                return ""
            }
        }
        if (manager != null) {
            val primaryClip = manager.getPrimaryClip()
            if (primaryClip != null) {
                val item = primaryClip.getItemAt(0)
                if (item != null) {
                    val itemText = item.getText()
                    if (itemText != null) {
                        val text = itemText.toString()
                        clipboardText = text.trim()
                    }
                }
            }
        }
        return clipboardText
    }
}
