/*
 * Shows a list of video entries in a RecyclerView, each row with a title, a popup menu and a
 * clickable thumbnail. A saved setting picks one of two row layouts: a plain ImageView filled by
 * the app's image loader, or a YouTubeThumbnailView filled through a YouTube thumbnail loader. The
 * popup either stars the video or fetches its thumbnail and hands it to the app's share helper.
 * Tapping a thumbnail puts the whole list and the tapped position into the playback queue, then
 * asks the activity to play that item.
 */
package com.syvolor.vs.adapter

import android.net.Uri
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.common.lib.ImageLoader
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.FavoritesStore
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.model.VideoListModel
import com.syvolor.vs.page.PlayerActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import lib.core.ui.view.ViewTools

/**
 * The items list is held by reference: clicks pass this same list to the playback queue, and
 * clearItems empties it in place.
 */
class VideoAdapter(private val activity: PlayerActivity, private val tools: ViewTools, private var items: ArrayList<VideoListModel>) : RecyclerView.Adapter<VideoAdapter.BaseViewHolder>() {

    private var inflater = tools.getInflater(activity)
    private val settings: AppPrefs
    private val imageLoader: ImageLoader

    init {
        // The application object is cast to App, so the adapter only works inside that application
        // class.
        settings = AppPrefs.getInstance(activity)
        imageLoader = (activity.application as App).imageLoader
    }

    /**
     * Styling of the title and the menu icon runs once per holder when it is created, not on each
     * bind.
     */
    open inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView = view.findViewById(R.id.x_title) as TextView
        val menuView = view.findViewById(R.id.x_menu) as ImageView

        init {
            tools.setTextSizeRes(titleView, R.dimen.dimen_12_dp)
            tools.setTextColorRes(titleView, R.color.c_sheet_text_1)
            tools.setMaxLines(titleView, 2)
            tools.setGravity(titleView, Gravity.CENTER_VERTICAL)

            menuView.setImageResource(R.mipmap.i_menu)
            tools.setImageTintRes(menuView, R.color.c_sheet_image_tint_1)
        }
    }

    inner class ImageViewHolder(item: View) : BaseViewHolder(item) {
        val thumbnailView: ImageView = item.findViewById(R.id.x_youtube_thumbnail) as ImageView
    }

    /**
     * A holder is reused across binds, so ready and loader keep their values from one bind to the
     * next.
     */
    inner class YouTubeViewHolder(item: View) : BaseViewHolder(item) {

        val thumbnailView: YouTubeThumbnailView = item.findViewById(R.id.x_youtube_thumbnail) as YouTubeThumbnailView

        //Properties
        var ready = true       //tracks whether the thumbnail view may be initialized
        var loader: YouTubeThumbnailLoader? = null
    }

    /**
     * Ids follow the position, not the item, so after removals the same id can name a different
     * video.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // The view type follows the setting, so holders made under the other setting are not reused.
    override fun getItemViewType(position: Int): Int = if (settings.imageHolder) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // The holder type comes from viewType, that is from the setting, so every row uses the
        // same layout.
        return if (viewType == 1) {
            val item = tools.inflate(inflater, R.layout.l_video_imageview_2, parent)
            ImageViewHolder(item)
        } else {
            val item = tools.inflate(inflater, R.layout.l_video_2, parent)
            YouTubeViewHolder(item)
        }
    }

    /**
     * Each bind replaces the menu and thumbnail click listeners, so they always point at the item
     * now shown in this row.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val item = items[position]
        holder.titleView.text = item.title
        holder.menuView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                val popup = PopupMenu(activity, holder.menuView)
                val inflater = popup.menuInflater
                inflater.inflate(R.menu.m_menu_1, popup.menu)
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {

                        // With a null menuItem neither branch matches, and the click is still
                        // reported as handled.
                        if (menuItem?.itemId == R.id.x_fav) {

                            FavoritesStore.addToStarred(activity, tools, item)

                        } else if (menuItem?.itemId == R.id.x_share) {

                            val app = activity.application as App
                            val loader = app.dataLoader
                            val helper = app.downloadHelper

                            // The callback gets a nullable Uri for the downloaded thumbnail and
                            // passes it unchanged to the share call.
                            loader.prepareDownload(activity, helper, item.buildThumbnailUrl(settings)) { uri: Uri? ->

                                app.shareHelper.shareContent(activity,
                                        activity.getString(R.string.s_choose_one),
                                        activity.getString(R.string.s_app_name),
                                        item.title,
                                        "https://www.video-share.example/video/" + item.video + "\n" + "\n" + activity.getString(R.string.s_hash_sharing_content) + "\n" + activity.getString(R.string.s_sharing_content) + "\n",
                                        activity.getString(R.string.s_download_now),
                                        activity.getString(R.string.s_app_link),
                                        "com.syvolor.haryanvisongs",
                                        uri)
                            }
                        }
                        return true
                    }
                })
                popup.show()
            }
        })

        if (settings.imageHolder) { //ImageView Mode

            // The cast holds because getItemViewType returns 1 under this same setting, so
            // RecyclerView supplied an ImageViewHolder.
            val holder = holder as ImageViewHolder
            // The loading image is set first so a recycled row doesn't show the previous video's
            // thumbnail while the new one loads.
            holder.thumbnailView.setImageResource(R.drawable.i_loading)
            imageLoader.load(holder.thumbnailView, item.buildThumbnailUrl(settings))
            holder.thumbnailView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position is the one captured at bind time, and the queue receives the
                    // adapter's live list.
                    PlaybackQueue.getInstance().setQueue(items, position)
                    activity.playItem(item)
                }
            })

        } else { //YouTubeView Mode

            val holder = holder as YouTubeViewHolder
            holder.thumbnailView.setImageResource(R.drawable.i_loading)
            try {
                // While an initialize is still pending, ready is false, so a rebind of this holder
                // skips the initialize, whose loader then takes the video of the latest bind from
                // the view's tag.
                holder.thumbnailView.tag = item.video
                if (holder.ready) {

                    holder.ready = false
                    // Success and failure both set ready back to true, so the next bind of this
                    // holder may initialize again.
                    holder.thumbnailView.initialize(settings.youtubeKey,
                            object : YouTubeThumbnailView.OnInitializedListener {
                                override fun onInitializationSuccess(youTubeThumbnailView: YouTubeThumbnailView, youTubeThumbnailLoader: YouTubeThumbnailLoader) {
                                    holder.loader = youTubeThumbnailLoader
                                    // The video is read from the tag when the callback runs. For
                                    // example, if the holder is bound to video A, then rebound to
                                    // B before initialize finishes, B is loaded.
                                    youTubeThumbnailLoader.setVideo(youTubeThumbnailView.tag as String)
                                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(object : YouTubeThumbnailLoader.OnThumbnailLoadedListener {
                                        override fun onThumbnailLoaded(youTubeThumbnailView: YouTubeThumbnailView?, s: String?) {
                                            // The loader is released after a single load, whether
                                            // it succeeds or fails. Each initialize therefore
                                            // serves one thumbnail.
                                            youTubeThumbnailLoader.release()
                                        }

                                        override fun onThumbnailError(youTubeThumbnailView: YouTubeThumbnailView?, errorReason: YouTubeThumbnailLoader.ErrorReason?) {
                                            youTubeThumbnailLoader.release()
                                        }
                                    })
                                    holder.ready = true
                                }

                                override fun onInitializationFailure(youTubeThumbnailView: YouTubeThumbnailView, youTubeInitializationResult: YouTubeInitializationResult) {
                                    // Without this reset, one failed initialize would leave ready
                                    // false, and the holder would never load a thumbnail again.
                                    holder.ready = true
                                }
                            })
                }

                holder.thumbnailView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        PlaybackQueue.getInstance().setQueue(items, position)
                        activity.playItem(item)
                    }
                })
            } catch (e: Exception) {

            }
        }
    }

    /**
     * The list is emptied in place, and only the removal range is reported.
     */
    fun clearItems() {
        // The size must be read before clear: afterwards it is 0. With 8 items this reports
        // positions 0 to 7 as removed. With an empty list it reports a range of zero items.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }
}
