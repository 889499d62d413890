/*
 * Renders PlayerActivity's sections as vertical rows. Each row holds a title, a horizontal list of
 * the section's items through VideoAdapter and, for chosen sections, a banner ad slot. setSections
 * keeps the caller's list by reference and uses the AdShowRule from AppPrefs to mark which indices
 * get an ad. bindSection inflates the ad layout for marked sections and loads an ad through
 * AdFactory the first time. It caches that view on the ExtraModel, so later binds move the same
 * view into the new holder instead of loading again.
 */
package com.syvolor.vs.adapter

import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.model.ExtraModel
import com.syvolor.vs.page.PlayerActivity
import com.facebook.ads.AdSize
import ads.interstitial.AdBannerHolder
import ads.interstitial.AdShowRule
import lib.core.ads.factory.AdFactory
import lib.core.ui.view.ViewTools
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class PlayerListAdapter(
    private val activity: PlayerActivity,
    private val tools: ViewTools
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater
    /**
     * This holds the caller's list itself, not a copy, so clearSections also empties the list that
     * was passed to setSections.
     */
    private var sections: ArrayList<ExtraModel>
    private val prefs: AppPrefs
    /**
     * Passed as the last argument to every AdFactory.load call made by this adapter.
     */
    private val adTag = "listextra_m_1"
    private val adSettings: AdShowRule


    init {
        sections = ArrayList()
        inflater = tools.getInflater(activity)
        prefs = AppPrefs.getInstance(activity)
        adSettings = prefs.listExtraMed1Ad
    }

    fun setSections(model: ArrayList<ExtraModel>) {
        sections = model
        // This only ever sets loaded to true, so entries the rule rejects keep their earlier
        // value. Example: if shouldShow is true only for index 2, only sections[2] is newly marked
        // for an ad slot.
        for (i in model.indices) if (adSettings.shouldShow(i)) sections[i].loaded = true
        notifyDataSetChanged()
    }

    fun clearSections() {
        val size = sections.size
        sections.clear()
        // The size is read before clearing, so the reported range covers every former row.
        // Example: 4 sections report removal of positions 0 to 3.
        notifyItemRangeRemoved(0, size)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = sections[position]
        // The cast holds because onCreateViewHolder creates only SectionViewHolder.
        bindSection(holder as SectionViewHolder, model, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = tools.inflate(inflater, R.layout.l_loaded_items, parent)
        return SectionViewHolder(view)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun bindSection(holder: SectionViewHolder, section: ExtraModel, position: Int) {
        // A child count of 3 is taken to mean an earlier bind appended an ad layout at index 2.
        // Removing it keeps ads from piling up in a recycled row.
        if (holder.layout.childCount == 3) holder.layout.removeViewAt(2)
        if (section.loaded) {
            val adViewLayout: View = tools.inflate(inflater,R.layout.l_item_ad,holder.layout)
            holder.layout.addView(adViewLayout)
            tools.setSize(WRAP_CONTENT, MATCH_PARENT, adViewLayout)
            tools.setMargin(adViewLayout, tools.getDimenPx(activity,R.dimen.dimen_1_dp))
            val itemAd = AdBannerHolder(adViewLayout, tools)
            itemAd.showBanner(true, false)
            itemAd.setLoadingHidden(true)
            AdTheme.applyTheme(itemAd)
            // On the first bind of this section, a new ad view of the 250 rectangle size is loaded
            // and cached on the section for reuse.
            if (null == section.adView) {
                val adName = adSettings.adName
                itemAd.adView = AdFactory.load(
                    adName,
                    activity.getString(R.string.s_ad_qa_or_prod),
                    itemAd.body.context,
                    AdSize.RECTANGLE_HEIGHT_250,
                    AdCallback(), itemAd.body, "Player", adTag
                )
                section.adView = itemAd.adView
            } else {
                // A View can have only one parent, so the cached ad view is detached from its
                // previous holder before addView, which would otherwise throw.
                itemAd.body.removeAllViews()
                if (section.adView?.parent != null) (section.adView?.parent as ViewGroup).removeView(
                    section.adView
                )
                itemAd.body.addView(section.adView)
                itemAd.adView = section.adView
            }
        }
        // An empty title hides the title view. Visibility is set in both branches because rows are
        // recycled.
        if ("" == section.title) {
            holder.titleView.visibility = View.GONE
        } else {
            holder.titleView.text = section.title
            holder.titleView.visibility = View.VISIBLE
        }
        // A new VideoAdapter is built on every bind and replaces whatever adapter the reused inner
        // RecyclerView had.
        val videoAdapter: VideoAdapter = VideoAdapter(activity, tools, section.list)
        holder.recycler.adapter = videoAdapter
    }

    /**
     * Runs once for each inflated row, and the row's root must be a LinearLayout. Start-edge
     * snapping is attached only when fastScroll is off in AppPrefs.
     */
    inner class SectionViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val layout: LinearLayout
        val titleView: TextView
        val recycler: RecyclerView

        init {
            layout = view as LinearLayout
            titleView = layout.findViewById(R.id.x_title)
            recycler = layout.findViewById(R.id.x_recyclerview)
            layout.setVisibility(View.VISIBLE)
            tools.setTextColorRes(titleView, R.color.c_sheet_text_1)
            tools.setTextSizeRes(titleView, R.dimen.dimen_16_sp)
            tools.setTextStyle(titleView, Typeface.BOLD)
            tools.applyFont(titleView)
            tools.setupRecycler(recycler, true)
            if (!prefs.fastScroll) GravitySnapHelper(Gravity.START).attachToRecyclerView(recycler)
        }
    }
}
