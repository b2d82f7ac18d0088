package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudienceLiveWatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.BufferStartListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.MixVideoInfoListener
import java.nio.ByteBuffer
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

/**
 * The audience watcher of multi-person video: the mixed CDN stream, its mix events forwarded to
 * the listener.
 */
class AudienceWatcher(cid: String, private val mixListener: MixVideoInfoListener, callback: IWatchLiveCallback?) :
    AudienceLiveWatcher(cid, callback) {
    private var bufferStartListener: BufferStartListener? = null

    fun setBufferStartListener(listener: BufferStartListener?) {
        bufferStartListener = listener
    }

    fun isCdnEnd() = InnerMediaService.isAudienceCdnEnded(liveService)

    fun isMicInfoEmpty() = InnerMediaService.isMicListEmpty(liveService)

    /**
     * Stops the stream, asks for the line list again and waits for it as at the first start.
     */
    fun restartWatch() {
        MLog.info("AudienceWatcher", "restartWatch cid:$watchCid")
        stopWatchLive(0L, false)
        listenLineInfo(watchCid, liveService)
        changeToVideo()
    }

    // Called with the player's play status; status 3 is the start of buffering.
    override fun onPlayerStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {
        if (status == 3) bufferStartListener?.onBufferStart(watchCid)
    }

    // Called on video play, so on the first frame.
    override fun onPlayerVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {
        mixListener.onPlayerFirstFrame(player, width, height)
    }

    override fun onMixVideoInfos(player: IAthLiveMediaPlayer?, width: Int, height: Int, type: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {
        mixListener.onMixFrameContentType(player, width, height, type, infos)
    }

    override fun onMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, dataLen: Int) {
        mixListener.onRecvMediaExtraInfo(player, uid, data, dataLen)
    }

    override fun onMixLayoutInfos(player: IAthLiveMediaPlayer?, layoutWidth: Int, layoutHeight: Int, scaleMode: Int, layoutVideoInfos: ArrayList<ATHMixLayoutVideoInfo>) {
        mixListener.onMixVideoInfo(player, layoutWidth, layoutHeight, scaleMode, layoutVideoInfos)
    }
}
