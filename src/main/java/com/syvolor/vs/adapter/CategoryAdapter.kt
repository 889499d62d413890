/*
 * Feeds an AdapterView with its own copy of Caption entries and builds one l_category row per
 * entry that shows only the entry's title. setCategories replaces the whole copy and signals the
 * change. getCount, getItem and getView then read that copy by position. Each row is styled
 * through ViewTools with a fixed play icon and bold text. It also gets a count badge that is fully
 * styled but left hidden.
 */
package com.syvolor.vs.adapter

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.model.Caption
import lib.core.ui.view.ViewTools

class CategoryAdapter(
    private val activity: Activity,
    private val tools: ViewTools
) : BaseAdapter() {
    /**
     * The adapter owns this list: setCategories clears it and refills it. Later structural changes
     * to the caller's list therefore do not reach the adapter.
     */
    private val categories: ArrayList<Caption> = ArrayList()
    private val inflater: LayoutInflater

    init {
        this.inflater = tools.getInflater(activity)
    }

    fun setCategories(categories: ArrayList<Caption>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): Any {
        return categories[position]
    }

    /**
     * Ids are just positions, so the same id can name a different Caption after setCategories.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // convertView is ignored, so a fresh row is inflated with no parent on every call.
        val dropDownView = tools.inflate(inflater, R.layout.l_category, null)
        val icon = dropDownView.findViewById<ImageView>(R.id.x_icon)
        val name = dropDownView.findViewById<TextView>(R.id.x_name)
        val count = dropDownView.findViewById<TextView>(R.id.x_count)
        val category = categories[position]
        val pad = tools.getDimenPx(activity, R.dimen.dimen_3_dp)
        icon.setImageResource(R.mipmap.i_play)
        tools.setImageTintRes(icon, R.color.c_sheet_image_tint_1)
        tools.setTextStyle(name, Typeface.BOLD)
        tools.setTextStyle(count, Typeface.BOLD)
        tools.setTextColorRes(name, R.color.c_sheet_hamburger_text_1)
        tools.setTextColorRes(count, R.color.c_sheet_hamburger_text_1)
        tools.setTextSizeRes(count, R.dimen.dimen_10_dp)
        val leftPadding = tools.getDimenPx(activity, R.dimen.dimen_1_dp)
        tools.setPadding(count, pad, leftPadding, pad, leftPadding)
        count.setBackgroundResource(R.drawable.d_button_3)
        tools.setGravity(count, Gravity.CENTER)
        tools.setGravity(name, Gravity.CENTER_VERTICAL)
        // The same 20 dp value is used as both minimum height and minimum width, so the badge is
        // never narrower than it is tall.
        val  height = tools.getDimenPx(activity, R.dimen.dimen_20_dp)
        count.minimumHeight = height
        count.minWidth = height
        // The badge is styled above but hidden here, so only the name and icon show.
        count.visibility = View.GONE

        name.text = category.title
        return dropDownView
    }

}
