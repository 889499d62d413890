package com.syvolor.vs.model

import com.syvolor.vs.app.AppPrefs
import com.facebook.ads.AdView
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

@Suppress("PropertyName")
class VideoListModel {
    @SerializedName("Title")
    var title: String = ""

    @SerializedName("Video")
    var video: String = ""

    @SerializedName("Duration")
    var duration: String = ""

    @SerializedName("T")
    var thumbnail: String = ""

    /**
     * These annotations keep Gson from reading or writing the ad view and loaded flag.
     */
    @Transient
    @Expose(serialize = false, deserialize = false)
    var adView: AdView? = null

    @Transient
    @Expose(serialize = false, deserialize = false)
    var loaded = false


    /**
     * Returns null unless imageHolder is on. Otherwise it joins thumbPrefix, video, "/" and the
     * thumbnail file, falling back to hqdefault.jpg when thumbnail is empty. For example, video
     * "abc" with no thumbnail ends in "abc/hqdefault.jpg".
     */
    fun buildThumbnailUrl(appData: AppPrefs): String? {
        if(appData.imageHolder) {
            val thumbnailPrefix = appData.thumbPrefix + video + "/"
            val thumbnailImage = if (thumbnail == "") "hqdefault.jpg" else thumbnail
            return thumbnailPrefix + thumbnailImage
        }
        return null
    }


    /**
     * Identity rests on video alone and ignores title, duration and thumbnail, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as VideoListModel
        if (video != other.video) return false
        return true
    }

    override fun hashCode(): Int {
        return video.hashCode()
    }

    override fun toString(): String {
        return video
    }
}
