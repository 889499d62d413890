/*
 * Shows a growing list of AppConfig entries in a RecyclerView. Each row has an icon loaded from a
 * URL, a localized title and description, and an optional "new" tag image. The image loader and
 * the language code are read once in init, so a later language change is not seen by this adapter.
 * addItems appends entries and reports only the inserted range. Each holder styles its text once
 * when it is created, and onBindViewHolder fills in the content for each position.
 */
package com.syvolor.vs.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.common.lib.ImageLoader
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.config.AppConfig
import app.base.LocaleApplication
import lib.core.ui.util.StoreLauncher
import lib.core.ui.view.ViewTools

/**
 * Each AppConfig row taps through to StoreLauncher.openPlayStore with the entry's packageName, or
 * an empty string when that is null.
 */
class ItemListAdapter(private val activity: AppCompatActivity) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {
    private val tools: ViewTools = ViewTools()

    private val inflater: LayoutInflater = tools.getInflater(activity)
    private val items: ArrayList<AppConfig> = ArrayList()
    private val imageLoader: ImageLoader
    private val locale: String
    private val storeLauncher: StoreLauncher = StoreLauncher()


    /**
     * The list only grows. Example: with 5 items held and 3 received, it grows to 8 and positions
     * 5 to 7 are reported as inserted.
     */
    fun addItems(receivedItems: List<AppConfig>) {
        items.addAll(receivedItems)
        notifyItemRangeInserted(items.size - receivedItems.size, receivedItems.size)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        // Clears any icon left on a recycled row before the new entry's icon is requested.
        holder.banner.setImageDrawable(null)
        imageLoader.load(holder.banner, item.iconUrl)

        // Uses the language code captured at construction, not the one current at bind time.
        val textValue = item.getTextFor(locale)

        holder.title.text = textValue.title
        holder.subtitle.text = textValue.description

        // The listener is replaced on every bind, so it always refers to the item now bound to
        // this row.
        holder.item.setOnClickListener { v ->
            storeLauncher.openPlayStore(v.context, item.packageName ?: "")
        }

        // A null tagged flag counts as false, and resource 0 clears the tag image.
        holder.tag.setImageResource(if (item.tagged == true) R.drawable.v_new_1 else 0)
    }

    /**
     * Looks up the row's views once for each inflated row and applies fixed font, italic style and
     * colors. Binding then only sets content.
     */
    inner class ItemViewHolder constructor(val item: View) : RecyclerView.ViewHolder(item) {
        val banner: ImageView = item.findViewById<View>(R.id.x_banner) as ImageView
        val tag: ImageView = item.findViewById<View>(R.id.x_tag) as ImageView
        val title: TextView = item.findViewById<View>(R.id.x_txt_1) as TextView
        val subtitle: TextView = item.findViewById<View>(R.id.x_txt_2) as TextView

        init {
            tools.applyFont(title)
            tools.setTextStyle(title, Typeface.ITALIC)
            tools.setTextColorRes(title, R.color.c_sheet_text_1)
            tools.setTextStyle(subtitle, Typeface.ITALIC)
            tools.setTextColorRes(subtitle, R.color.c_sheet_sub_text_1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = tools.inflate(inflater, R.layout.l_item_4, parent)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * This block runs after the property initializers above, which is why the val fields without
     * initializers are assigned here. The cast throws ClassCastException if the activity's
     * application is not App.
     */
    init {
        val application = activity.application as App
        this.imageLoader = application.imageLoader
        this.locale = LocaleApplication.localeManager.getLanguage()
    }
}
