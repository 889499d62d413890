/*
 * Binds a list of video rows into a RecyclerView, in one of two row kinds chosen by a stored flag:
 * a plain image thumbnail loaded through ImageLoader, or an embedded video thumbnail view. A row
 * may also carry an ad below its content. That ad is cached on the item, so it survives recycling.
 * The hosting activity sets the mode: MainActivity selects the main list's ad rule, and an
 * activity that is also a SwipeListener gets reorder and delete controls. Rows come in through
 * setVideoModel and leave through removeItem, clearAll and extractRecentItems, each of which sends
 * its matching change notifications.
 */
package com.syvolor.vs.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvolor.common.lib.ImageLoader
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.FavoritesStore
import com.syvolor.vs.app.Navigator
import com.syvolor.vs.app.PlaybackQueue
import com.syvolor.vs.model.VideoListModel
import com.syvolor.vs.model.VideoModel
import com.syvolor.vs.page.MainActivity
import com.facebook.ads.AdSize
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import ads.interstitial.AdBannerHolder
import ads.interstitial.AdShowRule
import ads.listener.AdListener
import lib.core.ads.factory.AdFactory
import app.listener.Callback
import lib.core.ui.view.ViewTools

import java.util.ArrayList

class VideoAdapter2(private val activity: Activity, private val tools: ViewTools) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The model starts empty, so getItemCount is 0 until setVideoModel is called.
     */
    private var videoModel = VideoModel(0, ArrayList())
    private var inflater = tools.getInflater(activity)
    /**
     * Opens the player screen when a thumbnail is tapped.
     */
    private val store = Navigator()
    // Thumbnails take about a third of the screen width
    private var thumbWidth = (tools.screenSize(activity)[0] / 3.15).toInt()
    private var listener: SwipeTouchCallback.SwipeListener? = null
    /**
     * Supplies the display-mode flag, the thumbnail url inputs, the thumbnail key and both ad
     * rules.
     */
    private val database = AppPrefs.getInstance(activity)
    /**
     * Decides which row indices get an ad slot, and supplies the ad name passed to AdFactory.
     */
    private val feed: AdShowRule
    /**
     * Both labels go to AdFactory with every ad load, so loads from the two lists can be told
     * apart.
     */
    private val sourceName: String
    private val sourceTag: String
    private val imageLoader: ImageLoader

    init {
        // The cast requires the application class to be App.
        imageLoader = (activity.application as App).imageLoader
        // An activity acting as a SwipeListener turns rows into reorder mode: the drag handle is
        // shown and the star icon becomes delete.
        if (activity is SwipeTouchCallback.SwipeListener) {
            listener = activity
        }
        // MainActivity uses the main list's ad rule and tags; any other activity uses the starred
        // ones.
        if (activity is MainActivity) {
            sourceName = "Main"
            sourceTag = "listmain_m_1"
            feed = database.listMainMed1Ad
        } else {
            sourceName = "Starred"
            sourceTag = "liststar_m_1"
            feed = database.listStarMed1Ad
        }
    }

    /**
     * This is the live list, not a copy. Click handlers search it by identity to find an item's
     * current index.
     */
    val items: ArrayList<VideoListModel>
        get() = videoModel.list

    /**
     * This is nextPage, not the number of rows in items.
     */
    val videoCount: Int
        get() = videoModel.nextPage

    override fun getItemCount(): Int {
        return videoModel.list.size
    }

    /**
     * The slots are chosen by index at the moment the model is set, but the flag lives on the
     * item. After a move or a removal, the slot therefore follows the item, not the position.
     */
    fun setVideoModel(model: VideoModel) {
        this.videoModel = model

        val size = model.list.size
        for (i in 0 until size) {
            // shouldShow picks which row indices carry an ad slot. The flag is only ever set here,
            // never cleared, so rows flagged by an earlier model keep their slot.
            if (feed.shouldShow(i)) {
                this.videoModel.list[i].loaded = true
            }
        }

        // A full refresh, because the whole list was replaced.
        notifyDataSetChanged()
    }

    fun clearAll() {
        val size = videoModel.list.size
        videoModel.reset()
        // The size is read before reset, so the notification covers the rows that were shown.
        notifyItemRangeRemoved(0, size)
    }

    /**
     * An out-of-range position does nothing. The one exception is a one-item list with position
     * equal to its size, which resets the model.
     */
    fun removeItem(position: Int) {
        if (position < videoModel.list.size) {
            val itemModel = videoModel.list[position]

            // The ad is destroyed before removal, because nothing else holds the item afterwards.
            var view = itemModel.adView
            if (view != null) {
                itemModel.adView!!.destroy()
                itemModel.adView = null
            }

            videoModel.list.removeAt(position)

            notifyItemRemoved(position)
            // When the last row goes, a full refresh follows the removal notice.
            if (videoModel.list.isEmpty()) {
                notifyDataSetChanged()
            } else {
                // The rows after the removed one are rebound.
                notifyItemRangeChanged(position, itemCount)
            }
        } else if (videoModel.list.size == 1 && position == videoModel.list.size) {
            videoModel.reset()
            notifyDataSetChanged()
        }
    }

    // Returns up to the last three items, oldest first, with their ads released
    fun extractRecentItems(): ArrayList<VideoListModel> {
        val temp = ArrayList<VideoListModel>()

        var i = videoModel.list.size - 1
        while (i >= 0) {
            val item = videoModel.list[i]
            item.adView?.destroy()
            item.adView = null
            // Clearing loaded means a later bind of these items adds no ad slot. The items stay in
            // this adapter's list. With 5 items, indices 2, 3 and 4 are returned; an empty list
            // returns an empty result.
            item.loaded = false

            // Inserting at the front while walking backwards keeps the result in list order.
            temp.add(0, item)
            if (temp.size == 3) {
                break
            }
            i--
        }

        return temp
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position indexes the same list whose size getItemCount reports.
        val videoListModel = videoModel.list[position]
        bindHolder(holder as BaseHolder, videoListModel)
    }

    // The view type follows the mode, so holders created under one mode are not bound after it
    // changes, where bindHolder's cast would throw ClassCastException.
    override fun getItemViewType(position: Int): Int = if (database.imageHolder) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // bindHolder casts the holder by reading the same flag again.
        return if (viewType == 1) {
            // Both layouts must contain the ids BaseHolder looks up.
            VideoImageHolder(tools.inflate(inflater, R.layout.l_video_imageview_1, parent))
        } else {
            VideoHolder(tools.inflate(inflater, R.layout.l_video_1, parent))
        }
    }

    /**
     * The backing list changes before RecyclerView is notified, and both positions are as they
     * were before the move. Example: moving 1 to 3 in A,B,C,D,E gives A,C,D,B,E, and the row at 1,
     * now C, is rebound.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        val movedItem = videoModel.list[fromPosition]
        videoModel.list.removeAt(fromPosition)
        videoModel.list.add(toPosition, movedItem)

        notifyItemMoved(fromPosition, toPosition)
        // Rebinds the row now sitting at fromPosition.
        notifyItemChanged(fromPosition)
    }

    /**
     * Ids follow positions, so an item's id changes when it moves or a row before it is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Called once from each holder's init, so styles are set when a holder is created. Binding
     * changes only content and listeners.
     */
    private fun applyStyles(titleTv: TextView, durationTv: TextView, starIv: ImageView, dragIv: ImageView, shareIv: ImageView, thumbnailView: View) {
        tools.setTextSizeRes(titleTv, R.dimen.dimen_14_dp)

        durationTv.setBackgroundResource(R.drawable.d_button_4)
        tools.setTextStyle(durationTv, 17)
        tools.setTextSizeRes(durationTv, R.dimen.dimen_10_dp)
        tools.setTextColorRes(durationTv, R.color.c_sheet_text_1)
        tools.setTextColorRes(titleTv, R.color.c_sheet_text_1)
        tools.setMaxLines(durationTv, 1)
        tools.setMaxLines(titleTv, 2)

        val p0 = tools.getDimenPx(activity, R.dimen.dimen_1_dp)
        val p1 = tools.getDimenPx(activity, R.dimen.dimen_3_dp)
        tools.setPadding(durationTv, p1, p0, p1, p0)
        // The thumbnail gets the computed width, about 342 px on a 1080 px wide screen.
        tools.setSize(MATCH_PARENT, thumbWidth, thumbnailView)
        tools.setImageTintRes(starIv, R.color.c_sheet_image_tint_1)
        tools.setImageTintRes(shareIv, R.color.c_sheet_image_tint_1)
        shareIv.setImageResource(R.mipmap.i_share)
        // In reorder mode the drag handle is shown. Otherwise it keeps whatever visibility its
        // layout gives it.
        if (listener != null) {
            tools.setImageTintRes(dragIv, R.color.c_sheet_image_tint_1)
            dragIv.setImageResource(R.mipmap.i_drag)
            dragIv.visibility = View.VISIBLE

            starIv.setImageResource(R.mipmap.i_delete)
        } else {
            starIv.setImageResource(R.drawable.v_starred)
        }
    }

    private fun bindImage(holder: VideoImageHolder, item: VideoListModel) {
        // The url is built from the item together with the stored settings.
        val thumbUrl = item.buildThumbnailUrl(database)

        // The placeholder is set first, so a recycled view doesn't show the previous row's image
        // while the new one loads.
        holder.imageView.setImageResource(R.drawable.i_loading)
        // ImageLoader keeps only the latest url per view, so results of a fast scroll past this
        // row are dropped.
        imageLoader.load(holder.imageView, thumbUrl)

        holder.imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // The item is looked up at tap time, so the queue starts at its current position
                // even after rows were moved. indexOfFirst gives -1 if the item is no longer in
                // the list.
                PlaybackQueue.getInstance().setQueue(items, items.indexOfFirst { it === item })
                store.openPlayer(activity, item.video, item.title, item.duration, item.thumbnail)
            }
        })
    }

    private fun bindVideo(holder: VideoHolder, item: VideoListModel) {
        // Any exception while setting up the thumbnail is swallowed, and the loading image stays.
        try {
            holder.thumbnailView!!.setImageResource(R.drawable.i_loading)

            // initialized is false only while an earlier initialize call is pending. Such a bind
            // skips the initialization, whose loader then takes the video of the latest bind from
            // the view's tag.
            holder.thumbnailView.tag = item.video
            if (holder.initialized) {
                holder.initialized = false
                // The key comes from the stored settings. The outcome arrives later through one of
                // the two callbacks.
                holder.thumbnailView!!.initialize(database.youtubeKey, object : YouTubeThumbnailView.OnInitializedListener {
                    override fun onInitializationSuccess(youTubeThumbnailView: YouTubeThumbnailView, youTubeThumbnailLoader: YouTubeThumbnailLoader) {

                        holder.thumbnailLoader = youTubeThumbnailLoader
                        youTubeThumbnailLoader.setVideo(youTubeThumbnailView.tag as String)
                        youTubeThumbnailLoader.setOnThumbnailLoadedListener(object : YouTubeThumbnailLoader.OnThumbnailLoadedListener {
                            override fun onThumbnailError(thumbnailView: YouTubeThumbnailView, errorReason: YouTubeThumbnailLoader.ErrorReason) {
                                // The loader is released after a single thumbnail, on error as
                                // well as on success. A rebind initializes a new one.
                                youTubeThumbnailLoader.release()
                            }

                            override fun onThumbnailLoaded(thumbnailView: YouTubeThumbnailView, videoId: String) {
                                youTubeThumbnailLoader.release()
                            }
                        })

                        // Both outcomes set initialized back to true, so the next bind of this
                        // holder can initialize again.
                        holder.initialized = true
                    }

                    override fun onInitializationFailure(youTubeThumbnailView: YouTubeThumbnailView, youTubeInitializationResult: YouTubeInitializationResult) {
                        // On failure the loading image stays, and the next bind of this holder
                        // tries again.
                        holder.initialized = true
                    }
                })
            }

            holder.thumbnailView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    PlaybackQueue.getInstance().setQueue(items, items.indexOfFirst { it === item })
                    store.openPlayer(activity, item.video, item.title, item.duration, item.thumbnail)
                }
            })
        } catch (ignored: Exception) {

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindHolder(baseHolder: BaseHolder, item: VideoListModel) {
        // Drop the ad view left over from an earlier bind
        if (baseHolder.container.childCount == 2) {
            // Index 0 holds the row content. Index 1 holds the ad layout appended below.
            baseHolder.container.removeViewAt(1)
        }

        if (item.loaded) {
            val itemAdView = tools.inflate(inflater, R.layout.l_item_ad, baseHolder.container)
            baseHolder.container.addView(itemAdView)
            tools.setSize(WRAP_CONTENT, MATCH_PARENT, itemAdView)
            tools.setTopMargin(itemAdView, tools.getDimenPx(activity, R.dimen.dimen_1_dp))

            // A new wrapper is made on every bind; only the ad view itself is cached on the item.
            val itemAd = AdBannerHolder(itemAdView, tools)
            itemAd.showBanner(true, false)
            itemAd.setLoadingHidden(true)
            AdTheme.applyTheme(itemAd)
            // The ad view is cached on the item, so scrolling back rebinds the same ad instead of
            // loading a new one.
            if (item.adView == null) {
                // The load gets the ad's host body and both source labels. Its listener callbacks
                // do nothing.
                itemAd.adView = AdFactory.load(
                        feed.adName,
                        activity.getString(R.string.s_ad_qa_or_prod),
                        itemAd.body.context,
                        AdSize.RECTANGLE_HEIGHT_250,
                        object : AdListener {
                            override fun onShow() {

                            }

                            override fun onHide() {

                            }

                            override fun onFail() {

                            }

                            override fun onEvent(errorCode: String, errorMessage: String) {

                            }

                        },
                        itemAd.body,
                        sourceName,
                        sourceTag
                )
                // From here on, this item reuses the same ad view until removeItem or
                // extractRecentItems destroys it.
                item.adView = itemAd.adView
            } else {
                // The cached ad view may still be attached to the holder that last showed it. A
                // View can have only one parent, and addView throws if the child already has one,
                // so it is detached first.
                itemAd.body.removeAllViews()

                val adParent = item.adView!!.parent
                if (adParent != null) {
                    (adParent as ViewGroup).removeView(item.adView)
                }

                itemAd.body.addView(item.adView)
                itemAd.adView = item.adView
            }
        }

        baseHolder.title.text = item.title
        baseHolder.duration.text = item.duration

        // The drag handle gets a touch listener only when the activity is a SwipeListener.
        if (listener != null) {
            baseHolder.drag.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(p0: View, event: MotionEvent): Boolean {
                    // The holder is reported only on the first touch. Returning true consumes the
                    // whole gesture on the handle.
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        listener?.onItemRecycled(baseHolder)
                    }
                    return true
                }

            })
        }

        // Without a SwipeListener, a tap passes the item to FavoritesStore.addToStarred. With one,
        // a tap shows the delete dialog, and only a confirmation reports the item's index to
        // onItemSwiped.
        baseHolder.star.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if (listener == null) {
                    FavoritesStore.addToStarred(activity, tools, item)
                } else {
                    FavoritesStore.showDeleteDialog(activity, tools, object : Callback {
                        override fun onComplete() {
                            // The item's current index, which follows the row when it is moved.
                            listener?.onItemSwiped(items.indexOfFirst { it === item })
                        }
                    })
                }
            }
        })

        baseHolder.share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val app = activity.application as App
                // The share first hands the item's thumbnail url and the download helper to
                // prepareDownload. The value its callback receives, it, becomes the last argument
                // of shareContent.
                app.dataLoader.prepareDownload(activity, app.downloadHelper, item.buildThumbnailUrl(database), {
                    app.shareHelper.shareContent(
                            activity,
                            activity.getString(R.string.s_choose_one),
                            activity.getString(R.string.s_app_name),
                            item.title,
                            "https://www.videoshare.example/video/" + item.video
                                    + "\n" + "\n"
                                    + activity.getString(R.string.s_hash_sharing_content) + "\n"
                                    + activity.getString(R.string.s_sharing_content) + "\n",
                            activity.getString(R.string.s_download_now),
                            activity.getString(R.string.s_app_link),
                            "com.syvolor.haryanvisongs",
                            it
                    )
                })
            }
        })

        if (database.imageHolder) {
            bindImage(baseHolder as VideoImageHolder, item)
        } else {
            bindVideo(baseHolder as VideoHolder, item)
        }
    }

    /**
     * Looks up the views that both row layouts share. Each subclass adds its thumbnail view and
     * applies the styles once, in its init.
     */
    open inner class BaseHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inflated row layout must have a LinearLayout root, or this cast throws.
         */
        val container: LinearLayout = view as LinearLayout
        val title: TextView = view.findViewById(R.id.x_title)
        val duration: TextView = view.findViewById(R.id.x_duration)
        val star: ImageView = view.findViewById(R.id.x_star)
        val drag: ImageView = view.findViewById(R.id.x_drag)
        val share: ImageView = view.findViewById(R.id.x_share)
    }

    inner class VideoImageHolder(v: View) : BaseHolder(v) {
        /**
         * The image layout uses the same thumbnail id as the video layout, but with a plain
         * ImageView.
         */
        val imageView: ImageView = view.findViewById(R.id.x_youtube_thumbnail)

        init {
            applyStyles(title, duration, star, drag, share, imageView)
        }
    }

    inner class VideoHolder(v: View) : BaseHolder(v) {
        val thumbnailView: YouTubeThumbnailView = view.findViewById(R.id.x_youtube_thumbnail)
        init {
            applyStyles(title, duration, star, drag, share, thumbnailView)
        }

        /**
         * True while no initialize call is outstanding. It starts true so the first bind
         * initializes.
         */
        var initialized = true
        /**
         * Set only when initialization succeeds.
         */
        var thumbnailLoader: YouTubeThumbnailLoader? = null
    }
}
