/*
 * Watches another anchor's video in a given container and relays its events to one
 * OnWatchStateListener. watchOtherAnchorVideo checks its input, stores the target and builds a
 * fresh BroadcastLiveWatcher session whose callbacks forward to the listener.
 * unWatchOtherAnchorVideo stops that watch and drops the listener, and onDestroy does the same and
 * clears the target. state turns 1 when a watch starts and 2 once its stream is ready. Only
 * onDestroy resets it to 0, so onDestroy must run before another watch can begin.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.hiyo.voice.base.mediav1.callback.OnWatchLiveFailure
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class LinkedAnchorWatcher {
    private var state = 0
    private var anchorSid = ""
    private var anchorUid = 0L
    private var container: ViewGroup? = null
    private var listener: OnWatchStateListener? = null
    private var liveService: ILiveService? = null

    private var session: BroadcastLiveWatcher? = null

    fun watchOtherAnchorVideo(
        liveService: ILiveService?,
        sid: String?,
        watchUid: Long?,
        container: ViewGroup?,
        isOwner: Boolean,
        subscribe: Boolean,
        listener: OnWatchStateListener?
    ) {
        MLog.info(
            TAG,
            "watchOtherAnchorVideo sid:$sid, uid:$watchUid, container:$container, " +
                "lister:$listener, " +
                "state:$state, isOwner:$isOwner"
        )

        // Bad input is reported as error -1 and changes no state.
        if (StringUtils.isEmpty(sid) || watchUid == null || watchUid <= 0 || container == null) {
            listener?.onError(
                -1,
                "input param has some error"
            )
            return
        }

        // A watch that is already starting or ready makes new requests return silently, even for
        // another sid.
        if (state == 1 || state == 2) {
            return
        }

        this.liveService = liveService
        this.anchorSid = sid!!
        this.anchorUid = watchUid
        this.container = container
        this.listener = listener
        state = 1

        // Any previous session is destroyed before a new one replaces it.
        if (null != session) {
            session?.onDestroy()
        }
        session = BroadcastLiveWatcher(object : IWatchLiveCallback {
            override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
                MLog.info(
                    TAG,
                    "onVideoSizeChanged uid:$uid, w:$width, h:$height, r:$rotation, state:$state"
                )
                // Callbacks read the listener field at call time, so once unWatch or onDestroy
                // nulls it, they forward nothing.
                this@LinkedAnchorWatcher.listener?.onVideoSizeChanged(uid, width, height, rotation)
            }

            override fun onRemoteVideoPlay(
                uid: String,
                width: Int,
                height: Int,
                elapsed: Int,
                isCdn: Boolean
            ) {
                MLog.info(
                    TAG,
                    "onRemoteVideoPlay sid:$sid, wu:$watchUid, uid:$uid, w:$width, h:$height, " +
                        "el:$elapsed, isCdn:$isCdn"
                )
                // sid and watchUid come from this call's arguments, not from the stored fields.
                this@LinkedAnchorWatcher.listener?.onVideoStart(sid, watchUid)
                this@LinkedAnchorWatcher.listener?.onVideoPlay(uid, width, height)
            }

            override fun onStreamReady(stream: StreamInfo) {
                super.onStreamReady(stream)
                state = 2
            }

            override fun onRemoteVideoStopped(uid: String?, streamType: StreamType) {
                super.onRemoteVideoStopped(uid, streamType)
                this@LinkedAnchorWatcher.listener?.onVideoEnd(uid ?: "", watchUid)
            }

            override fun onJank(reason: Int) {

            }

        })
        session?.setFailureListener(object : OnWatchLiveFailure {
            override fun onWatchLiveFailed(code: Int, reason: String) {
                MLog.error(TAG, "onWatchLiveFailed code:$code, reason:$reason")
                // Failures come out as error -2 and leave state as it was, so later watch calls
                // are still ignored until onDestroy.
                this@LinkedAnchorWatcher.listener?.onError(
                    -2,
                    "inner code:$code, reason:$reason"
                )
            }
        })
        // Subscription is on for line listening and the switch to video, then set to the caller's
        // choice just before the watch starts.
        session?.setSubscribe(true)
        session?.listenLineInfo(sid, this.liveService)
        session?.changeToVideo()
        session?.setSubscribe(subscribe)
        session?.startWatchLive(this.liveService, container, watchUid, sid, "")

    }

    fun unWatchOtherAnchorVideo(sid: String?, uid: Long?, isOwner: Boolean) {
        MLog.info(TAG, "unWatchOtherAnchorVideo anchorSid:$sid, anchorUid:$uid, staate:$state")
        // isOwner is unused. A null uid stops with 0, and state, the stored target and the session
        // are all kept.
        session?.stopWatchLive(uid ?: 0, true)
        listener = null
    }

    fun onDestroy() {
        MLog.info(
            TAG,
            "onDestroy state:$state, mAnchorSid:$anchorSid, " +
                "mAnchorUid:$anchorUid"
        )

        if (StringUtils.isNotEmpty(anchorSid) && anchorUid > 0) {
            unWatchOtherAnchorVideo(anchorSid, anchorUid, false)
        }

        state = 0
        anchorSid = ""
        anchorUid = 0
        listener = null
    }

    companion object {
        private const val TAG = "LinkedAnchorWatcher"
    }
}
