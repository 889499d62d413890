/*
 * Adds views to an ActivityToolbar's container. inflateItem creates an image-and-text item, wires
 * an optional click listener and returns the image and text views. createProgressBar adds a hidden
 * progress bar for the caller to show later. Inflation uses a fresh ViewTools, while text sizing
 * uses the one passed to the constructor.
 */
package lib.core.ui.toolbar

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syvolor.haryanvisongs.R
import lib.core.ui.view.ViewTools

class ToolbarItemFactory : Any {

    private val tools: ViewTools;

    constructor(tools: ViewTools) : super() {
        this.tools = tools;
    }

    fun inflateItem(context: Context?, toolbarContent: ActivityToolbar, imageRes: Int, infoRes: Int, listener: View.OnClickListener?): Array<View> {
        val viewTools = ViewTools();
        val view: View = viewTools.inflate(context!!, R.layout.l_toolbar_item_1, toolbarContent.toolbarContainer);
        toolbarContent.addToolbarView(view);
        if (listener != null)
            view.setOnClickListener(listener);
        val imageView: ImageView = view.findViewById<ImageView>(R.id.x_item_image);
        val textView: TextView = view.findViewById<TextView>(R.id.x_item_info);
        // A resource id of 0 leaves the layout's own image or text untouched.
        if (imageRes != 0)
            imageView.setImageResource(imageRes);
        if (infoRes != 0)
            textView.setText(infoRes);
        this.tools.setTextSizeRes(textView, R.dimen.dimen_12_sp);
        // Index 0 holds the ImageView and index 1 the TextView.
        return arrayOf<View>(imageView, textView)
    }

    fun createProgressBar(context: Context?, toolbarContent: ActivityToolbar): ProgressBar {
        val viewTools = ViewTools()
        val view: View = viewTools.inflate(context!!, R.layout.l_control_progress, toolbarContent.toolbarContainer);
        toolbarContent.addToolbarView(view);
        val progressBar = view as ProgressBar
        progressBar.setVisibility(View.GONE);
        return progressBar
    }
}
