/*
 * Plays one remote user's video through the Thunder SDK into a caller-supplied view and mirrors
 * progress into the shared StateContainer. startWatching registers an SDK event listener, marks
 * the state LOADING and subscribes to that uid's video. The listener's first-frame event for the
 * matching uid switches the state to PLAYING and notifies the callback, while a subscribe failure
 * sets FAIL instead. release unregisters the listener and ends the session, destroy reports watch
 * stats once per session, and preloading through startWatch is rejected.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.MediaRoomDataProvider
import com.yy.voice.yyvoicemanager.VoiceStatsReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class ThunderWatcher(
    cid: String, liveService: ILiveService, watcherState: StateContainer,
    dataProvider: MediaRoomDataProvider
) : AbstractWatcher(cid, liveService, watcherState, dataProvider) {

    private val logTag = "SimpleThunderWatcher_$cid"

    override fun startWatching(videoLayout: ViewGroup, streamInfo: StreamInfo, config: WatchLiveConfig?) {
        super.startWatching(videoLayout, streamInfo, config)
        MLog.info(logTag, "startWatchLive vg:$videoLayout, stream:$streamInfo, config:$config")
        // Registered before subscribing, so the listener is already in place when play events for
        // this subscription arrive.
        InnerMediaService.addAthListener(liveService, eventListener)
        // Kept so release can read the subscribe flag when it resets remote mute.
        activeConfig = config
        watcherState.watchingStream = streamInfo
        watcherState.watchingView = videoLayout
        watcherState.state = State.LOADING
        // The string uid is converted with toLong, so a non-numeric uid throws here. Success only
        // logs: the state stays LOADING until onRemoteVideoPlay reports a frame for this uid.
        InnerMediaService.subscribeChannelVideo(liveService, videoLayout, streamInfo.uid.toLong(),
            "", false,
            object : ICommonCallback<Boolean> {

                override fun onSuccess(data: Boolean?, vararg ext: Any?) {
                    MLog.info(logTag, "startSourceWatchLive success:$data, ext:$ext")
                }

                // The failure path marks the shared state FAIL, pushes it through
                // onWatchStateUpdated, then reports PLAY_ERROR with the SDK error code in the
                // message.
                override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                    MLog.error(logTag, "startSourceWatchLive onFail code:$errCode, msg:$msg, ext:$ext")
                    watcherState.state = State.FAIL
                    onWatchStateUpdated(watcherState)
                    watcherCallback?.onWatchStateChange(watcherState, WatchState.PLAY_ERROR, "thunder subscribe fail:$errCode")
                }

            })
        // Transcoded Thunder streams start on the "auto" definition.
        if (streamInfo.subType == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS) {
            switchCodeRate(streamInfo, "auto", videoLayout)
        }
    }

    /**
     * Acts only while a stream is being watched; clearing watchingStream makes a second call a
     * no-op.
     */
    override fun release() {
        val streamInfo = watcherState.watchingStream
        MLog.info(logTag, "stopWatchLive stream:$streamInfo")
        if (null != streamInfo) {
            InnerMediaService.removeAthListener(liveService, eventListener)
            watcherState.state = State.END
            watcherState.watchingStream = null
            // Passes the config's subscribe flag, or false when startWatching got no config.
            InnerMediaService.setRemoteMute(
                liveService, streamInfo.uid.toLong(), cid,
                activeConfig?.subscribe ?: false
            )
        }
    }

    /**
     * Only the code rate and the stream's uid reach the SDK call.
     */
    override fun switchCodeRate(targetStream: StreamInfo, codeRate: String, container: ViewGroup) {
        MLog.debug(logTag, "switchCodeRate $codeRate stream:$targetStream")
        InnerMediaService.switchDefinition(liveService, codeRate, targetStream.uid)
    }

    /**
     * Thunder streams cannot be preloaded: debuggable builds throw, other builds only log and
     * return.
     */
    override fun startWatch(stream: StreamInfo, group: ViewGroup?) {
        val msg = "thunder not support preload!!! info:$stream"
        MLog.error(logTag, msg)
        if (RuntimeContext.sIsDebuggable) {
            throw RuntimeException(msg)
        }
    }

    /**
     * SDK callbacks can carry any uid, so each handler compares it with the currently watched
     * stream before touching shared state.
     */
    private val eventListener = object : AbscThunderEventListener() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsedTime: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsedTime)
            MLog.info(
                logTag,
                "onRemoteVideoPlay cur:${watcherState.watchingStream}, uid:$uid, w:$width, h:$height, el:$elapsedTime"
            )
            // Only a non-empty uid that matches the watched stream stores its size and counts as
            // playback success.
            if (watcherState.watchingStream?.uid == uid && StringUtils.isNotEmpty(uid)) {
                watcherState.height = height
                watcherState.width = width
                watcherState.state = State.PLAYING
                onWatchStateUpdated(watcherState)
                watcherCallback?.onWatchStateChange(watcherState, WatchState.SUCEESS, "thunder play success")
            }
        }

        // Size changes for the watched uid update the dimensions only; the state and callbacks are
        // left alone.
        override fun onVideoSizeChanged(uid: String?, w: Int, h: Int, rotation: Int) {
            super.onVideoSizeChanged(uid, w, h, rotation)
            MLog.info(
                logTag,
                "onVideoSizeChanged cur:${watcherState.watchingStream}, uid:$uid, w:$w, h:$h, r:$rotation"
            )
            if (watcherState.watchingStream?.uid == uid) {
                watcherState.height = h
                watcherState.width = w
            }
        }
    }

    /**
     * The watching guard makes the stats report go out once per watch session.
     */
    override fun destroy() {
        super.destroy()
        // The watching guard makes stats report once per watch session.
        if (watching) {
            watching = false
            // Result is "0" once the state became ready, otherwise "1".
            val result = if (stateReady) "0" else "1"
            val codeRate = if (enterEntryProvider?.getEnterEntry() == 24) "/1" else "/0"
            // Load time counts only when both timestamps are set and ordered: start 1000, last
            // state 1800 gives 800; a zero or earlier last state gives 0.
            val loadTime = if (watchStartTime > 0 && lastStateTime > 0 && lastStateTime > watchStartTime) {
                lastStateTime - watchStartTime
            } else {
                0L
            }
            VoiceStatsReporter.reportWatchStats(result, codeRate, loadTime)
            // Timestamps are cleared so the next session measures from scratch.
            watchStartTime = 0
            lastStateTime = 0
        }
    }
}
