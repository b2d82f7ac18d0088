package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.imageloader.ImageLoader
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.VideoLayoutUtils
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views.RoundMicView
import okhttp3.Call

/**
 * The views of multi-person video. In the video container, bottom to top: the audience container
 * (CDN player view, the owner's loading view), the live container (remote videos placed by the
 * SDK), our own preview, and an overlay (per-uid loading views, nick views, light effect). The mic
 * container (in the given mic parent, else in the video container) holds the nicks of mic slots
 * and a seat per uid with mic status, showing its mic status and speaking ring.
 * Slots are VideoPositionWrappers in pixels of their container. View work runs on the main thread.
 */
class VideoViewManager(private val context: Context) {
    companion object {
        private const val TAG = "VideoViewManager"
    }

    abstract class ViewReadyCallback {
        abstract fun onViewReady()
    }

    private var videoContainer: FrameLayout? = null
    private val liveContainer = YYFrameLayout(context)
    private val audienceContainer = YYFrameLayout(context)
    private val micContainer = YYFrameLayout(context)
    private val selfPreviewContainer = FrameLayout(context)
    private val overlay = FrameLayout(context)
    private val cdnPlayerView = FrameLayout(context)
    private val loadingViews = HashMap<Long, View>()
    private val nickViews = HashMap<Long, TextView>()
    private val seatViews = HashMap<Long, RoundMicView>()
    private var audienceLoading: View? = null
    private var lightEffectView: ImageView? = null
    /**
     * The watcher's current slots (video then mic), changed on the main thread only.
     */
    private var slots: List<VideoPositionWrapper> = emptyList()

    private fun runUi(block: () -> Unit) {
        if (YYTaskExecutor.isMainThread()) block() else YYTaskExecutor.postToMainThread(Runnable { block() })
    }

    private fun match() = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    private fun View.detach() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun place(view: View, slot: VideoPositionWrapper, parent: ViewGroup) {
        val params = FrameLayout.LayoutParams(slot.width, slot.height).apply {
            leftMargin = slot.x
            topMargin = slot.y
        }
        if (view.parent !== parent) {
            view.detach()
            parent.addView(view, params)
        } else {
            view.layoutParams = params
        }
    }

    private fun loadingView() = FrameLayout(context).apply {
        addView(ProgressBar(context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun init(
        viewGroup: FrameLayout, micParent: ViewGroup?, eventHandler: IMultiVideoEventHandler?,
        videoLayoutParams: List<VideoPositionWrapper>, callback: ViewReadyCallback
    ) = runUi {
        MLog.info(TAG, "init v:$viewGroup, mic:$micParent, handler:$eventHandler")
        videoContainer = viewGroup
        slots = videoLayoutParams
        cdnPlayerView.detach()
        audienceContainer.addView(cdnPlayerView, match())
        selfPreviewContainer.visibility = View.GONE
        listOf(audienceContainer, liveContainer, selfPreviewContainer, overlay).forEach {
            it.detach()
            viewGroup.addView(it, match())
        }
        micContainer.detach()
        (micParent ?: viewGroup).addView(micContainer, match())
        // Ready once the containers have been laid out inside the given view.
        liveContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                callback.onViewReady()
            }
        })
    }

    fun getVideoContainer(): FrameLayout? = videoContainer

    fun getLiveContainer(): YYFrameLayout = liveContainer

    fun getAudienceContainer(): YYFrameLayout = audienceContainer

    fun getMicContainer(): YYFrameLayout = micContainer

    fun getSelfPreviewContainer(): ViewGroup = selfPreviewContainer

    fun getCdnPlayerView(): View = cdnPlayerView

    fun showLoading(uid: Long, slot: VideoPositionWrapper) = runUi {
        place(loadingViews.getOrPut(uid) { loadingView() }, slot, overlay)
    }

    fun hideLoading(uid: Long) = runUi {
        loadingViews.remove(uid)?.detach()
    }

    fun showAudienceLoading(uid: Long, slot: VideoPositionWrapper) = runUi {
        MLog.info(TAG, "showAudienceLoading uid:$uid")
        place(audienceLoading ?: loadingView().also { audienceLoading = it }, slot, audienceContainer)
    }

    fun hideAudienceLoading(uid: Long) = runUi {
        MLog.info(TAG, "hideAudienceLoading uid:$uid")
        audienceLoading?.detach()
        audienceLoading = null
    }

    /**
     * Drops the audience loading view and the loading views of the mix slots.
     */
    fun resetAudienceView() = runUi {
        audienceLoading?.detach()
        audienceLoading = null
        loadingViews.values.forEach { it.detach() }
        loadingViews.clear()
    }

    fun showSelfPreview(slot: VideoPositionWrapper, videoWidth: Int) = runUi {
        MLog.info(TAG, "showSelfPreview slot:$slot, videoWidth:$videoWidth")
        place(selfPreviewContainer, slot, videoContainer ?: return@runUi)
        selfPreviewContainer.visibility = View.VISIBLE
    }

    fun hideSelfPreview() = runUi {
        selfPreviewContainer.visibility = View.GONE
    }

    /**
     * Moves the loading views to their uids' new video slots.
     */
    fun updateVideoPositions(list: List<VideoPositionWrapper>) = runUi {
        list.forEach { slot -> loadingViews[slot.uid]?.let { place(it, slot, overlay) } }
    }

    /**
     * In the mini layout, our own preview follows our slot.
     */
    fun updateMiniLayout(list: List<VideoPositionWrapper>) = runUi {
        val container = videoContainer ?: return@runUi
        val self = list.find { it.uid == AccountUtil.getUid() } ?: return@runUi
        if (selfPreviewContainer.visibility == View.VISIBLE) place(selfPreviewContainer, self, container)
    }

    /**
     * One nick text per slot, at the slot's bottom start: video slots in the overlay, mic slots in the
     * mic container. Nicks of uids without a slot are removed.
     */
    fun updateNickViews(video: List<VideoPositionWrapper>, mic: List<VideoPositionWrapper>) = runUi {
        val all = video.map { it to overlay } + mic.map { it to micContainer }
        val uids = all.map { it.first.uid }.toSet()
        nickViews.keys.filter { it !in uids }.forEach { nickViews.remove(it)?.detach() }
        all.forEach { (slot, parent) ->
            val nick = nickViews.getOrPut(slot.uid) {
                TextView(context).apply {
                    gravity = Gravity.BOTTOM or Gravity.START
                    loadNick(slot.uid, this)
                }
            }
            place(nick, slot, parent)
        }
    }

    private fun loadNick(uid: Long, view: TextView) {
        ServiceManagerProxy.getService(IUserInfoService::class.java)
            .getUserInfo(uid, object : OnProfileListCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    MLog.error(TAG, "loadNick onError uid:$uid")
                }

                override fun onResponseError(id: Int, message: String?, response: String?) {
                    MLog.error(TAG, "loadNick onResponseError uid:$uid, message:$message")
                }

                override fun onUISuccess(userInfo: MutableList<UserInfoBean>?) {
                    userInfo?.firstOrNull()?.let { view.text = it.nick }
                }
            })
    }

    /**
     * A seat per uid that has a slot: in the mic container at a mic slot, else in the overlay at the
     * top start of its video slot. Seats of uids without a slot are removed.
     */
    fun updateMicStatus(micStatus: ArrayList<MicStatusBean>) = runUi {
        val bySlot = slots.associateBy { it.uid }
        seatViews.keys.filter { it !in bySlot }.forEach { seatViews.remove(it)?.getContentView()?.detach() }
        micStatus.forEach { bean ->
            val slot = bySlot[bean.uid] ?: return@forEach
            val seat = seatViews.getOrPut(bean.uid) { RoundMicView().apply { init(bean.uid, this@VideoViewManager.context, null) } }
            val view = seat.getContentView()
            if (slot.type == VideoLayoutUtils.TYPE_MIC) {
                place(view, slot, micContainer)
            } else {
                view.detach()
                overlay.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = slot.x
                    topMargin = slot.y
                })
            }
            seat.updateMicStatus(bean.status)
        }
    }

    fun updateSpeaking(volumes: HashMap<Long, Int>) = runUi {
        seatViews.forEach { (uid, seat) -> seat.setSpeaking((volumes[uid] ?: 0) > 0) }
    }

    fun showLightEffectView(data: MultiVideoLightItemData) = runUi {
        val view = lightEffectView ?: ImageView(context).also {
            lightEffectView = it
            overlay.addView(it, match())
        }
        ImageLoader.loadImage(view, data.url)
    }

    fun closeLightEffectView() = runUi {
        lightEffectView?.detach()
        lightEffectView = null
    }

    fun showUserInfoOnMic() = runUi {
        micContainer.visibility = View.VISIBLE
    }

    fun hideUserInfoOnMic() = runUi {
        micContainer.visibility = View.GONE
    }

    fun destroy() = runUi {
        MLog.info(TAG, "destroy")
        seatViews.values.forEach { it.onDetach() }
        seatViews.clear()
        nickViews.clear()
        loadingViews.clear()
        audienceLoading = null
        lightEffectView = null
        listOf(liveContainer, audienceContainer, micContainer, selfPreviewContainer, overlay).forEach {
            it.removeAllViews()
            it.detach()
        }
        videoContainer = null
    }
}
