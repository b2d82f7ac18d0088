/*
 * Watches one remote user's video in a channel and reports what happens to a watch callback.
 * startWatchLive stores the uid, channel and service, registers thunderListener, then subscribes
 * the channel video into the view; a failed subscription goes to the failure listener with code
 * -3. thunderListener forwards video play, stop/ready and size events to watchCallback, and marks
 * videoReady on first play. stopWatchLive mutes the remote stream, removes the listener, reports
 * the stop and zeroes watchUid. onDestroy stops any live watch, drops the callbacks and, if a
 * watch was ever started, reports the CDN outcome.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.callback.IAfterJoinThunder
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.hiyo.voice.base.mediav1.callback.OnWatchLiveFailure
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.StreamInfoFactory
import com.yy.voice.yyvoicemanager.CdnReporter
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

internal class BroadcastLiveWatcher : LiveWatcherLifecycle {
    private var channel: String? = null
    /**
     * Zero means no active watch; onDestroy calls stopWatchLive only while this is positive.
     */
    private var watchUid: Long = 0
    private var liveService: ILiveService? = null
    /**
     * Readable from outside but set only here; onDestroy nulls it, so every forward uses a safe
     * call.
     */
    var watchCallback: IWatchLiveCallback? = null
        private set
    private var joinThunderCallback: IAfterJoinThunder? = null
    private var failureListener: OnWatchLiveFailure? = null
    /**
     * Set by startWatchLive and never cleared; gates the CDN report in onDestroy.
     */
    private var joined = false
    /**
     * Set on the first remote video play and never cleared; picks the CDN report value.
     */
    private var videoReady = false

    /**
     * Read by startWatchLive for the subscription and by stopWatchLive for the mute call, so set
     * it before starting.
     */
    private var subscribe = false

    fun setSubscribe(subscribe: Boolean) {
        MLog.info("BroadcastLiveWatcher", "set subscribe: $subscribe")
        this.subscribe = subscribe
    }

    fun changeToVideo() {
        MLog.info("BroadcastLiveWatcher", "changeToVideo")
        joinThunderCallback?.onJoinThunder()
        // Registers on whatever service listenLineInfo or startWatchLive stored last.
        InnerMediaService.addAthListener(liveService, thunderListener)
    }

    /**
     * 连麦用户连接时回调
     * @param cid
     */
    fun listenLineInfo(cid: String?, service: ILiveService?) {
        MLog.info("BroadcastLiveWatcher", "listenerLineInfo cid:" + cid)
        // Only the service is kept; cid is logged but not stored, so channel keeps the value from
        // startWatchLive.
        liveService = service
    }

    /**
     * One instance is both added and removed, so removal matches the registration.
     */
    private val thunderListener: AbscThunderEventListener = object : AbscThunderEventListener() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            MLog.info(
                "BroadcastLiveWatcher",
                "onRemoteVideoPlay uid:" + uid + ", w:" + width + ", h:" + height + ", e:" + elapsed
            )
            // A null uid becomes an empty string.
            watchCallback?.onRemoteVideoPlay(
                uid ?: "",
                width,
                height,
                elapsed,
                false
            )
            // Stays true after the first play, so onDestroy later reports "0".
            videoReady = true
        }

        override fun onRemoteVideoStopped(uid: String?, stop: Boolean) {
            super.onRemoteVideoStopped(uid, stop)
            MLog.info("BroadcastLiveWatcher", "onRemoteVideoStopped uid:" + uid + ", stop:" + stop)
            // stop true reports a stopped video stream; false reports a ready raw stream, with a
            // null uid mapped to "0".
            if (stop) {
                watchCallback?.onRemoteVideoStopped(
                    uid ?: "",
                    StreamType.STREAM_TYPE_THUNDER_VIDEO
                )
            } else {
                watchCallback?.onStreamReady(
                    StreamInfoFactory.createVideoStreamInfo(
                        uid ?: "0",
                        StreamSubType.STREAM_SUBTYPE_THUNDER_RAW
                    )
                )
            }
        }

        override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
            super.onVideoSizeChanged(uid, width, height, rotation)
            MLog.info(
                "BroadcastLiveWatcher",
                "onVideoSizeChanged uid:" + uid + ", w:" + width + ", h:" + height + ", r:" + rotation
            )
            watchCallback?.onVideoSizeChanged(
                uid ?: "",
                width,
                height,
                rotation
            )
        }
    }

    constructor(callback: IWatchLiveCallback?) {
        watchCallback = callback
    }

    /**
     * 频道加入并开始传输
     * @param view     渲染视图 需要渲染时才传
     * @param uid      用户uid
     * @param channel  频道cid
     */
    override fun startWatchLive(
        service: ILiveService?,
        view: View,
        uid: Long,
        channel: String,
        codeRate: String,
        callback: OnNoMatchCodeRateCallback?
    ) {
        watchUid = uid
        this.channel = channel
        liveService = service
        // Set before the subscription result, so a failed start still triggers a CDN report of
        // "1".
        joined = true

        InnerMediaService.addAthListener(liveService, thunderListener)
        InnerMediaService.subscribeChannelVideo(
            liveService,
            view,
            uid,
            channel,
            subscribe,
            object : ICommonCallback<Boolean> {
                override fun onFail(errCode: Int, msg: String?, vararg data: Any) {
                    // The SDK errCode and msg are dropped; listeners always see -3.
                    failureListener?.onWatchLiveFailed(-3, "startWatchLive fail!!!")
                }

                override fun onSuccess(data: Boolean?, vararg flag: Any) {

                }
            })
    }

    fun stopWatchLive(uid: Long, unsubscribe: Boolean) {
        // A null channel is passed as an empty string.
        InnerMediaService.setRemoteMute(liveService, uid, channel ?: "", subscribe)
        InnerMediaService.removeAthListener(liveService, thunderListener)
        // The uid is reported as its decimal string, e.g. 1234 becomes "1234".
        watchCallback?.onRemoteVideoStopped(
            uid.toString(),
            StreamType.STREAM_TYPE_THUNDER_VIDEO
        )
        // 0 means no watch, so onDestroy does not stop again after an earlier stop.
        watchUid = 0
    }

    public fun setFailureListener(listener: OnWatchLiveFailure?) {
        failureListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips a second stop when stopWatchLive already zeroed watchUid.
        if (watchUid > 0) {
            stopWatchLive(watchUid, true)
        }
        // Covers registrations left when no watch is active, e.g. from changeToVideo.
        InnerMediaService.removeAthListener(liveService, thunderListener)
        // Cleared only after the stop above, so its stopped event still reaches the callback.
        watchCallback = null
        failureListener = null
        if (joined) {
            // Started and played gives "0", started but never played gives "1", never started
            // reports nothing.
            CdnReporter.report(if (videoReady) "0" else "1")
        }
    }
}
