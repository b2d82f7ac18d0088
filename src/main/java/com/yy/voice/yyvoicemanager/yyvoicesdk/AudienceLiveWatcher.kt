/*
 * Drives an audience's CDN video watch for one room: it learns candidate lines from a
 * recommend-line listener, offers the first line to the IWatchLiveCallback, plays a chosen line
 * through InnerMediaService, and relays player events to that callback and to overridable hooks.
 * The expected order is listenLineInfo to register the listeners, changeToVideo to enter the
 * requested state, startWatchLive to pick and play a line, and stopWatchLive to return to idle. A
 * small integer state machine, shared by the listener, broadcast, player and timer callbacks,
 * decides which events are acted on, and the streamInfos cache is guarded by lock. Failures reach
 * the OnWatchLiveFailure listener as negative codes, and two main-thread timers bound the wait for
 * a line list and for the first frame.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.extensions.setInvisibleRight
import com.yy.appbase.extensions.setVisibleRight
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.hiyo.voice.base.mediav1.callback.OnWatchLiveFailure
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.StreamInfoFactory
import com.yy.voice.yyvoicemanager.VoiceStatsReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.WatcherListener
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.nio.ByteBuffer
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

/**
 * 观众视频的 watcher
 *
 * 调用 startWatchLive 拉流，调用 stopWatchLive 停止流
 *
 * @param cid 房间的 cid
 *
 * @param liveCallback 视频流回调
 *
 * @see showCodeRateToast 显示码率切换 toast
 */
open class AudienceLiveWatcher(cid: String, liveCallback: IWatchLiveCallback?) :
    LiveWatcherLifecycle {

    companion object {
        private const val TAG = "AudientLiveWatcher"

        /**
         * State machine values: IDLE after construction or stopWatchLive, LINE_LIST_REQUESTED
         * while waiting for a recommend list after changeToVideo, LINE_LIST_VALID once a list was
         * answered, LINE_LIST_NEG after the broadcast registration failed, OLD_VERSION when the
         * CDN reported END while video was open and idle.
         */
        private const val STATE_IDLE = 0
        private const val STATE_LINE_LIST_REQUESTED = 1
        private const val STATE_LINE_LIST_VALID = 2
        private const val STATE_LINE_LIST_NEG = 3
        private const val STATE_OLD_VERSION = 4
    }

    /**
     * Latest recommended lines. Each recommend callback that passes the channel check replaces it,
     * and stopWatchLive clears it; line selection and failover read it under lock.
     */
    private val streamInfos = mutableListOf<LineStreamInfo>()

    /**
     * Guards streamInfos, which is written from the recommend callback and read from
     * startWatchLive and the player error handler.
     */
    private val lock = Any()

    /**
     * registerBroadcast reads this key, so it must be set before listenLineInfo for the
     * registration to carry it.
     */
    fun setBroadcastKey(str: String) {
        this.broadcastKey = str
    }

    private var broadcastKey: String = ""

    open fun setFailureListener(l: OnWatchLiveFailure?) {
        failureListener = l
    }

    private var failureListener: OnWatchLiveFailure? = null
    private var stopped = false
    /**
     * Does not change state. A recommend list that arrives here is only acted on if changeToVideo
     * has already moved state to LINE_LIST_REQUESTED; otherwise it just fills the cache. Clearing
     * failedDefinitions gives failover a fresh start on each (re)listen.
     */
    open fun listenLineInfo(channelId: String?, service: ILiveService?) {
        MLog.info(TAG, "listenerLineInfo channel:$channelId, cur:$state")

        this.liveService = service
        this.channelId = channelId
        failedDefinitions.clear()

        requestRecommendLines()

        registerBroadcast()
    }

    /**
     * startTime is captured once at registration, so the cost reported for every later list or END
     * event is measured from that moment, not from the latest changeToVideo.
     */
    private fun requestRecommendLines() {
        val startTime = SystemClock.elapsedRealtime()
        InnerMediaService.setAudienceStreamListener(liveService) { watchApi ->
            watchApi.onRecommendLineStream(
                object : Function1<List<LineStreamInfo>, Unit> {
                    override fun invoke(list: List<LineStreamInfo>) {
                        val costTime = SystemClock.elapsedRealtime() - startTime
                        MLog.info(
                            TAG,
                            "onRecommendLineStream list:$list, mCurState:$state"
                        )
                        if (stopped) {
                            return
                        }
                        // An empty list skips the channel check and still replaces the cache,
                        // which leaves startWatchLive with nothing to pick.
                        if (!FP.empty(list)) {
                            if (list.firstOrNull()?.streamRoomId != channelId) {
                                MLog.error(TAG, "onRecommendLineStream sid not equal!!!")
                                return
                            }
                        }
                        // The request timeout is dropped for any accepted list, even when the
                        // state check below then ignores it.
                        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
                        var empty = false
                        var ownerUid = 0L
                        var firstLine: LineStreamInfo? = null
                        // The cache is replaced and read in one locked block, so empty, ownerUid
                        // and firstLine describe the same list the decision below uses.
                        synchronized(lock) {
                            streamInfos.clear()
                            streamInfos.addAll(list)
                            empty = streamInfos.isEmpty()
                            firstLine = streamInfos.firstOrNull()
                            ownerUid = firstLine?.joinUids?.firstOrNull() ?: 0L
                        }
                        // Only the first list after a request is answered; later lists only
                        // refresh the cache used by startWatchLive and failover.
                        if (state != STATE_LINE_LIST_REQUESTED) {
                            return
                        }
                        state = STATE_LINE_LIST_VALID
                        // A first line without a positive joinUid counts as no match. For example,
                        // a list whose first line has joinUids [] gives ownerUid 0, reports "1"
                        // and fails with -6, while joinUids [42] reports "0" and hands that line
                        // to onStreamReady.
                        if (!empty && ownerUid > 0L) {
                            HiidoStatis.reportAppMonitorReturnCode(
                                "live/streamselect",
                                costTime,
                                "0"
                            )
                            firstLine?.apply {
                                watchLiveCallback?.onStreamReady(StreamInfoFactory.toCdnStreamInfo(this))
                            }
                        } else {
                            HiidoStatis.reportAppMonitorReturnCode(
                                "live/streamselect",
                                costTime,
                                "1"
                            )
                            MLog.error(TAG, "no match line info!!!")
                            failureListener?.onWatchLiveFailed(
                                -6,
                                "recomment list empty"
                            )
                        }
                    }
                })
            watchApi.onAudienceCDNStatus(
                object : Function1<AudienceCDNStatus, Unit> {
                    override fun invoke(status: AudienceCDNStatus) {
                        MLog.info(
                            TAG,
                            "onAudienceCDNStatus $status, mCur:$state, videoOpen:${videoOpenChecker?.isVideoOpen()}"
                        )
                        // An END while video is open and the watcher is idle is remembered as
                        // OLD_VERSION, so a later changeToVideo reports -5 at once instead of
                        // waiting.
                        if (videoOpenChecker != null && videoOpenChecker!!.isVideoOpen() && state == STATE_IDLE && status == AudienceCDNStatus.END) {
                            state = STATE_OLD_VERSION
                        } else if (state == STATE_LINE_LIST_REQUESTED && status == AudienceCDNStatus.END) {
                            HiidoStatis.reportAppMonitorReturnCode(
                                "live/streamselect",
                                SystemClock.elapsedRealtime() - startTime,
                                "2"
                            )
                            YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
                            if (lastStreamInfo == null) {
                                notifyOldVersion()
                            } else {
                                failureListener?.onWatchLiveFailed(
                                    -4,
                                    "start watching but cdn invoke end error!!"
                                )
                            }
                        }
                    }
                })
        }
    }

    private fun notifyOldVersion() {
        failureListener?.onWatchLiveFailed(-5, "old version live")
    }

    /**
     * Posted for 10000 ms by startTimeoutCountDown; removed when a list or END arrives, in
     * startWatchLive, in stopWatchLive, and by setTimeoutEnabled(false). It reports the fixed
     * 10000 as the cost and fails with -2 only if the state is still waiting; otherwise it only
     * reports "5".
     */
    private val timeoutTask = Runnable {
        MLog.info(TAG, "mTimeOutTask state:$state")
        if (state == STATE_LINE_LIST_REQUESTED) {
            HiidoStatis.reportAppMonitorReturnCode(
                "live/streamselect",
                10000L,
                "4"
            )
            failureListener?.onWatchLiveFailed(-2, "timeout and not origin")
        } else {
            HiidoStatis.reportAppMonitorReturnCode(
                "live/streamselect",
                10000L,
                "5"
            )
        }
    }

    /**
     * Set by startWatchLive and not cleared by stopWatchLive; the player error handler skips its
     * work while this is null.
     */
    protected var videoView: View? = null
        private set
    private var watching = false
    protected var liveService: ILiveService? = null
        private set
    /**
     * Room key passed to muteAllRemote when the first frame plays and again on stop.
     */
    var watchCid = cid
        private set
    /**
     * Set by listenLineInfo and compared with the first line's streamRoomId to drop lists meant
     * for another channel.
     */
    @Volatile
    private var channelId: String? = null
    @Volatile
    private var roomOwnerUid = 0L
    val watchLiveCallback = liveCallback

    /**
     * Picks a line from the cache, skipping THUNDER_BOLOT lines. A line whose streamDefinition
     * equals codeRate wins; otherwise the last non-matching line is used. Example: cache [A
     * thunder, B "720", C "480"] with codeRate "720" plays B and reports 0; with codeRate "1080"
     * it plays C and reports 1; a cache holding only A fails with -1 and reports 4.
     */
    override fun startWatchLive(
        service: ILiveService?,
        videoView: View,
        roomOwnerUid: Long,
        cid: String,
        codeRate: String,
        codeRateChange: OnNoMatchCodeRateCallback?
    ) {
        this.liveService = service
        this.videoView = videoView
        this.roomOwnerUid = roomOwnerUid
        // A start supersedes any pending line-request timeout.
        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
        var cdnInfo: LineStreamInfo? = null
        var originInfo: LineStreamInfo? = null
        // Both picks are overwritten in the loop, so when several lines qualify, the last one in
        // list order is used.
        synchronized(lock) {
            streamInfos.forEach {
                if (!it.isThunderProtocol()) {
                    if (codeRate == it.streamDefinition) {
                        cdnInfo = it
                    } else {
                        originInfo = it
                    }
                }
            }
        }

        MLog.info(
            TAG,
            "startWatchLive roomOwnerUid:$roomOwnerUid, channel:$cid, codeRate:$codeRate, mAudientInfo:$originInfo, mTargetCdnInfo:$cdnInfo"
        )

        val reportCode: Int
        when {
            // 正常CDN流
            cdnInfo != null && !watching -> {
                reportCode = 0
                watchStream(cdnInfo!!, videoView, codeRateChange)
            }
            originInfo != null && !watching -> {
                reportCode = 1
                watchStream(originInfo!!, videoView, codeRateChange)
            }
            else -> {
                state = STATE_IDLE
                reportCode = 4
                failureListener?.onWatchLiveFailed(
                    -1,
                    "info not match!!!"
                )
            }
        }
        HiidoStatis.reportAppMonitorReturnCode("live/watchline", 0, reportCode.toString())
    }

    /**
     * Shown only in debuggable builds whose channel plugin id is "radio"; the same text is also
     * sent to codeRateChange.
     */
    private fun showCodeRateToast(info: LineStreamInfo, codeRateChange: OnNoMatchCodeRateCallback?) {
        if (RuntimeContext.sIsDebuggable && "radio" == RuntimeContext.getChannelPluginId()) {
            val content = if (info.isThunderProtocol()) "源流观看" else "cdn观看:${info.streamDefinition}"
            ToastUtils.showToast(RuntimeContext.sApplicationContext, content, Toast.LENGTH_SHORT)
            codeRateChange?.codeRadeChangeInfo(content)
        }
    }

    private fun cancelLoadCdnTimeout() {
        YYTaskExecutor.removeRunnableFromMainThread(loadCdnTimeoutTask)
    }

    /**
     * Every play, first start or failover, goes through here. lastStreamInfo is set before
     * playback starts so that the error, status and audio callbacks refer to the line now playing.
     */
    private fun watchStream(
        info: LineStreamInfo,
        videoView: View?,
        codeRateChange: OnNoMatchCodeRateCallback?
    ) {
        // Cancelling before reposting keeps a single load timeout pending across repeated calls
        // and failover switches. It is cleared by onVideoPlay, onPlayerError or stopWatchLive,
        // otherwise -8 is reported after LOAD_CDN_TIMEOUT.
        cancelLoadCdnTimeout()
        YYTaskExecutor.postToMainThread(loadCdnTimeoutTask, LOAD_CDN_TIMEOUT.toLong())
        lastStreamInfo = info
        showCodeRateToast(info, codeRateChange)
        videoView.setVisibleRight()
        MLog.info(TAG, "setCodeRate info:$info, v:$videoView")
        // videoView is cast to ViewGroup, so the view given to startWatchLive must be a non-null
        // ViewGroup.
        InnerMediaService.startMediaPlay(
            liveService,
            videoView as ViewGroup,
            channelId ?: "",
            info,
            true,
            object : AbsMediaPlayerEventHandler() {

                // The handler forwards each player event to the IWatchLiveCallback and/or the
                // matching open hook on this watcher, so subclasses see the same events.
                override fun onATHRecMixVideoInfo(
                    athLiveMediaPlayer: IAthLiveMediaPlayer?,
                    layoutWidth: Int,
                    layoutHeight: Int,
                    scaleMode: Int,
                    layoutVideoInfos: ArrayList<ATHMixLayoutVideoInfo>
                ) {
                    super.onATHRecMixVideoInfo(
                        athLiveMediaPlayer,
                        layoutWidth,
                        layoutHeight,
                        scaleMode,
                        layoutVideoInfos
                    )
                    this@AudienceLiveWatcher.onMixLayoutInfos(
                        athLiveMediaPlayer,
                        layoutWidth,
                        layoutHeight,
                        scaleMode,
                        layoutVideoInfos
                    )
                }

                override fun onRecvMediaExtraInfo(
                    athLiveMediaPlayer: IAthLiveMediaPlayer?,
                    uid: String?,
                    data: ByteBuffer?,
                    dataLen: Int
                ) {
                    super.onRecvMediaExtraInfo(athLiveMediaPlayer, uid, data, dataLen)
                    // The callback receives the extra info before the onMediaExtraInfo hook does.
                    watchLiveCallback?.onRecvMediaExtraInfo(uid, data, dataLen)
                    this@AudienceLiveWatcher.onMediaExtraInfo(
                        athLiveMediaPlayer,
                        uid,
                        data,
                        dataLen
                    )
                }

                override fun onATHRecMixFrameContentType(
                    athLiveMediaPlayer: IAthLiveMediaPlayer?,
                    width: Int,
                    height: Int,
                    type: Int,
                    mixvideoInfos: ArrayList<ATHLiveMixVideoInfo>
                ) {
                    super.onATHRecMixFrameContentType(
                        athLiveMediaPlayer,
                        width,
                        height,
                        type,
                        mixvideoInfos
                    )
                    this@AudienceLiveWatcher.onMixVideoInfos(
                        athLiveMediaPlayer,
                        width,
                        height,
                        type,
                        mixvideoInfos
                    )
                }

                override fun onVideoSizeChanged(
                    player: IAthLiveMediaPlayer?,
                    width: Int,
                    height: Int
                ) {
                    super.onVideoSizeChanged(player, width, height)
                    MLog.info(
                        TAG,
                        "onVideoSizeChanged player:$player, w:$width, h:$height"
                    )
                    // Reported under the roomOwnerUid given to startWatchLive, not under the
                    // line's joinUids.
                    watchLiveCallback?.onVideoSizeChanged(roomOwnerUid.toString(), width, height, 0)
                }

                override fun onVideoPlay(
                    player: IAthLiveMediaPlayer?,
                    width: Int,
                    height: Int,
                    elapsedTime: Int
                ) {
                    super.onVideoPlay(player, width, height, elapsedTime)
                    MLog.info(
                        TAG,
                        "onVideoPlay player:$player, w:$width, h:$height, el:$elapsedTime"
                    )
                    watchLiveCallback?.onRemoteVideoPlay(
                        roomOwnerUid.toString(),
                        width,
                        height,
                        elapsedTime,
                        true
                    )
                    this@AudienceLiveWatcher.onPlayerVideoPlay(player, width, height, elapsedTime)
                    // After the first frame, the first status-1 event is no longer swallowed and
                    // leads to onRemoteVideoStopped.
                    hasPlayed = true
                    // Remote audio for watchCid stays muted while the CDN stream plays;
                    // stopWatchLive unmutes it.
                    InnerMediaService.muteAllRemote(watchCid, true)
                    VoiceStatsReporter.reportCdnPlayResult("0")
                    cancelLoadCdnTimeout()
                }

                override fun onPlayerError(
                    player: IAthLiveMediaPlayer?,
                    error: Int,
                    dwParam1: Int
                ) {
                    super.onPlayerError(player, error, dwParam1)
                    MLog.info(
                        TAG,
                        "on play error state:$state, v:${this@AudienceLiveWatcher.videoView}, mIsChangingRate:$changingRate, mEnableAutoChangeCdnWhenFail: $autoChangeCdnOnFail"
                    )
                    // Errors are ignored unless a line list was answered and a view exists; this
                    // also stops errors that arrive after stopWatchLive (state IDLE) from failing
                    // over.
                    if (state != STATE_LINE_LIST_VALID) {
                        return
                    }
                    if (this@AudienceLiveWatcher.videoView == null) {
                        return
                    }
                    cancelLoadCdnTimeout()
                    // Failover marks the failed definition and takes the last other non-thunder
                    // line not yet marked. Example: lines "720", "480", "360", playing "720": the
                    // error marks 720 and switches to "360"; if 360 fails, it switches to "480";
                    // if 480 fails, no candidate is left.
                    if (autoChangeCdnOnFail) {
                        // failedDefinitions grows across switches and is emptied only by
                        // listenLineInfo.
                        failedDefinitions.add(lastStreamInfo?.streamDefinition ?: "")
                        var willTakeCdnInfo: LineStreamInfo? = null
                        synchronized(lock) {
                            streamInfos.forEach {
                                if (!it.isThunderProtocol()) {
                                    if (it.streamDefinition != lastStreamInfo?.streamDefinition && !failedDefinitions.contains(
                                            it.streamDefinition
                                        )
                                    ) {
                                        willTakeCdnInfo = it
                                    }
                                }
                            }
                        }
                        MLog.info(
                            TAG,
                            "exception watch!!!,test change, willTakeCdnInfo:$willTakeCdnInfo,"
                        )
                        if (willTakeCdnInfo != null) {
                            changingRate = true
                            watchStream(willTakeCdnInfo!!, this@AudienceLiveWatcher.videoView!!, codeRateChange)
                        } else {
                            // While a switch is still in progress (changingRate not yet cleared by
                            // a status-1 event), running out of candidates only resets the flag
                            // and reports nothing.
                            if (!changingRate) {
                                failureListener?.onWatchLiveFailed(
                                    -4,
                                    "all fail flow!!"
                                )
                            }
                            changingRate = false
                        }
                    } else {
                        failureListener?.onWatchLiveFailed(-4, "all fail flow2!!")
                    }
                }

                override fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {
                    super.onPlayStatus(player, status, reason)
                    this@AudienceLiveWatcher.onPlayerStatus(player, status, reason)
                    MLog.info(
                        TAG,
                        "player:$player, status:$status, reason:$reason, mIsChangingRate:$changingRate"
                    )
                    // Only statuses 4 and above go to the live/playstatus report.
                    if (status >= 4) {
                        HiidoStatis.reportAppMonitorReturnCode(
                            "live/playstatus",
                            0,
                            status.toString()
                        )
                    }
                    when (status) {
                        // Posted to the main thread, where stateHelper is also reset, so the
                        // monitor is only touched there; status 3 additionally tells the watcher
                        // listener that watching began.
                        3, 4 -> {
                            YYTaskExecutor.postToMainThread {
                                stateHelper.onStateChanged(status, reason)
                                if (status == 3) {
                                    watcherListener?.onWatchStarted(channelId)
                                }
                            }
                        }
                        // The `return` inside the inline run leaves onPlayStatus. The first
                        // status-1 event with nothing played yet is swallowed; later ones report a
                        // stop unless a rate switch caused them, and either way they clear
                        // changingRate.
                        1 -> {
                            run {
                                if (!hasPlayed) {
                                    hasPlayed = true
                                    // 首次切换cdn视频流不用回调 video stopped了
                                    return
                                }
                                if (!changingRate) {
                                    watchLiveCallback?.onRemoteVideoStopped(
                                        roomOwnerUid.toString(),
                                        StreamType.STREAM_TYPE_CDN_AV
                                    )
                                }
                                changingRate = false
                            }
                        }
                    }

                }

                override fun onAudioPlayData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?,
                    cpt: Long,
                    pts: Long,
                    duration: Long
                ) {
                    // Audio is attributed to the first joinUid of the line now playing, or 0 when
                    // there is none.
                    val mediaOwnerUid = lastStreamInfo?.joinUids?.firstOrNull() ?: 0L
                    watchLiveCallback?.onAudioPlayData(data, cpt, pts, mediaOwnerUid, duration)
                }

                override fun onPlayVolumeIndication(
                    player: IAthLiveMediaPlayer?,
                    infos: ArrayList<out ProxyAudioVolumeInfo>?,
                    totalVolume: Int
                ) {
                    super.onPlayVolumeIndication(player, infos, totalVolume)
                    // A null list is dropped; each entry is mapped to VolumeInfo with 0 as the
                    // third argument.
                    if (infos != null) watchLiveCallback?.onPlayVolumeIndication(infos.map {
                        VolumeInfo(
                            it.uid,
                            it.volume,
                            0
                        )
                    }, totalVolume)
                }

                override fun onAudioPlaySpectrumData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?
                ) {
                    super.onAudioPlaySpectrumData(player, data)
                    watchLiveCallback?.onAudioPlaySpectrumData(data)
                }

                override fun onAudioRenderPcmData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?,
                    dataSize: Int,
                    duration: Long,
                    sampleRate: Int,
                    channel: Int
                ) {
                    super.onAudioRenderPcmData(player, data, dataSize, duration, sampleRate, channel)
                    watchLiveCallback?.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
                }
            }
        )
    }

    /**
     * Undoes startWatchLive: idle state, hidden and rebound view, empty cache, unmuted remote
     * audio and both timers cancelled. notifyRemoteCallback decides whether onRemoteVideoStopped
     * is sent for roomOwnerUid.
     */
    open fun stopWatchLive(roomOwnerUid: Long, notifyRemoteCallback: Boolean) {
        MLog.info(TAG, "stopWatchLive roomOwnerUid:$roomOwnerUid")
        state = STATE_IDLE
        (videoView as? ViewGroup)?.apply {
            lastStreamInfo.let { info ->
                setInvisibleRight()
                MLog.info(TAG, "stopWatchLive inner lastWatchInnfo this:$this, last:$info")
                InnerMediaService.bindLiveView(liveService, this)
                lastStreamInfo = null
                synchronized(lock) {
                    streamInfos.clear()
                }
            }
        }
        InnerMediaService.muteAllRemote(watchCid, false)
        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
        cancelLoadCdnTimeout()
        // roomOwnerUid is passed to the callback as the uid string.
        if (notifyRemoteCallback) {
            watchLiveCallback?.onRemoteVideoStopped(
                roomOwnerUid.toString(),
                StreamType.STREAM_TYPE_CDN_AV
            )
        }
        // Posted so that the monitor reset runs on the main thread after any status updates
        // already queued there.
        YYTaskExecutor.postToMainThread {
            stateHelper.reset()
        }
    }

    /**
     * Set when failover switches lines; cleared by the next status-1 event or when failover runs
     * out of candidates.
     */
    @Volatile
    private var changingRate: Boolean = false
    /**
     * Null means nothing has been played since the last stop; the CDN END branch uses this to
     * choose between -5 and -4.
     */
    @Volatile
    private var lastStreamInfo: LineStreamInfo? = null
    /**
     * Definitions that already failed during this listen session; it is not guarded by lock.
     */
    private val failedDefinitions = HashSet<String>()
    /**
     * Read and written from listener, player and timer callbacks; see the state constants for
     * meanings.
     */
    @Volatile
    protected var state = STATE_IDLE

    /**
     * The data callback's result moves an idle watcher to LINE_LIST_NEG or fails a pending request
     * with -7.
     */
    private fun registerBroadcast() {
        MLog.info(TAG, "registerBroadcastByStreamRoomId cid:$this, info:$broadcastKey")
        InnerMediaService.sendRoomCommand(
            liveService,
            channelId,
            broadcastKey,
            dataCallback
        )
    }

    /**
     * A null receiver is not THUNDER_BOLOT, so it returns false.
     */
    private fun LineStreamInfo?.isThunderProtocol(): Boolean {
        return this?.mediaProtocol == MediaProtocol.THUNDER_BOLOT
    }

    /**
     * While a request is pending, a non-zero result fails it with -7; while idle, it marks
     * LINE_LIST_NEG so changeToVideo re-listens. Results in other states are only logged.
     */
    private val dataCallback = object : IDataCallback<Int> {
        override fun onDataLoaded(result: Int) {
            MLog.info(TAG, "onDataLoaded result:$result, state:$state")
            if (state == STATE_LINE_LIST_REQUESTED) {
                if (result != 0) {
                    failureListener?.onWatchLiveFailed(
                        -7,
                        "register listener onDataLoaded:$result"
                    )
                }
            } else if (state == STATE_IDLE) {
                if (result != 0) {
                    state = STATE_LINE_LIST_NEG
                }
            }
        }

        // Outside a pending request, any state, including LINE_LIST_VALID, becomes LINE_LIST_NEG.
        override fun onDataNotAvailable(
            errorCode: Int,
            desc: String
        ) {
            MLog.info(
                TAG,
                "onDataNotAvailable errorCode:$errorCode, desc:$desc, state:$state"
            )
            if (state == STATE_LINE_LIST_REQUESTED) {
                failureListener?.onWatchLiveFailed(
                    -7,
                    "register listener onDataNotAvailable :$errorCode, desc:$desc"
                )
            } else {
                state = STATE_LINE_LIST_NEG
            }
        }
    }

    /**
     * After a failed registration it re-requests with a fresh timeout; in OLD_VERSION it fails
     * with -5 at once; with a cached list it offers the first line without a timer; otherwise it
     * waits for the recommend listener, with a timer.
     */
    open fun changeToVideo() {
        val enableABTest =
            RuntimeContext.sIsDebuggable || SystemUtils.isShowEnvSetting()
        MLog.info(
            TAG,
            "changeToVideo state:$state, cid:$channelId, infos:${streamInfos.size}, debug:$enableABTest,  test:${NewABDefine.VIDEO_WATCH_SOURCE.test}"
        )
        if (state == STATE_LINE_LIST_NEG) {
            // 可能失败，重新请求，重新开启超时
            state = STATE_LINE_LIST_REQUESTED
            startTimeoutCountDown()
            listenLineInfo(channelId, liveService)
        } else if (state == STATE_OLD_VERSION) {
            notifyOldVersion()
        } else if (streamInfos.isNotEmpty()) {
            streamInfos.first().apply {
                this@AudienceLiveWatcher.state = STATE_LINE_LIST_REQUESTED
                watchLiveCallback?.onStreamReady(StreamInfoFactory.toCdnStreamInfo(this))
            }
        } else {
            state = STATE_LINE_LIST_REQUESTED
            startTimeoutCountDown()
        }
    }

    /**
     * 10 * 1000 = 10000 ms to reach the first frame after each watchStream call.
     */
    private val LOAD_CDN_TIMEOUT = 10 * 1000
    /**
     * Fires when no frame and no player error arrived within LOAD_CDN_TIMEOUT; it fails with -8
     * and reports "1".
     */
    private val loadCdnTimeoutTask = Runnable {
        val errorMsg =
            "mLoadCdnTimeoutTask execute info:$lastStreamInfo, state:$state"
        MLog.error(TAG, errorMsg)
        failureListener?.onWatchLiveFailed(-8, errorMsg)
        VoiceStatsReporter.reportCdnPlayResult("1")
    }

    /**
     * When false, startTimeoutCountDown posts nothing, so a request can wait indefinitely.
     */
    @Volatile
    private var timeoutEnabled = true

    /**
     * Empty hooks for subclasses; each is called from the player handler, after the
     * IWatchLiveCallback where both are notified.
     */
    open fun onPlayerStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {

    }

    open fun onPlayerVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {

    }

    open fun onMixVideoInfos(
        player: IAthLiveMediaPlayer?,
        width: Int,
        height: Int,
        type: Int,
        infos: ArrayList<ATHLiveMixVideoInfo>
    ) {

    }

    open fun onMediaExtraInfo(
        player: IAthLiveMediaPlayer?,
        uid: String?,
        data: ByteBuffer?,
        dataLen: Int
    ) {

    }

    open fun onMixLayoutInfos(
        player: IAthLiveMediaPlayer?,
        layoutWidth: Int,
        layoutHeight: Int,
        scaleMode: Int,
        layoutVideoInfos: ArrayList<ATHMixLayoutVideoInfo>
    ) {

    }

    /**
     * Receives status 3 and 4 changes and is reset on stop, always on the main thread.
     */
    private val stateHelper: QualityMonitor = JankQualityMonitor()
    private var watcherListener: WatcherListener? = null
    fun setWatcherListener(l: WatcherListener?) {
        watcherListener = l
    }

    /**
     * When null, the idle END-to-OLD_VERSION transition never happens.
     */
    private var videoOpenChecker: VideoOpenChecker? = null

    /**
     * 用来判断视频是否开启
     */
    fun setVideoOpenChecker(checker: VideoOpenChecker?) {
        videoOpenChecker = checker
    }

    /**
     * Set by the first frame or the first status-1 event and not reset by stopWatchLive.
     */
    @Volatile
    private var hasPlayed = false
    /**
     * Only changeToVideo starts this wait; a recommend list or END cancels it.
     */
    private fun startTimeoutCountDown() {
        MLog.info(TAG, "startTimeoutTaskCountDown enable:$timeoutEnabled")
        if (timeoutEnabled)
            YYTaskExecutor.postToMainThread(
                timeoutTask,
                10000L
            )
    }

    /**
     * Disabling also cancels a pending wait, so an already-running request will not time out.
     */
    fun setTimeoutEnabled(enable: Boolean) {
        MLog.info(TAG, "setEnableTimeoutTask enable:$enable")
        timeoutEnabled = enable
        if (!timeoutEnabled) {
            YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
        }
    }

    /**
     * When false, any player error during a valid session fails with -4 at once instead of
     * switching lines.
     */
    @Volatile
    private var autoChangeCdnOnFail = false
    fun setAutoChangeCdnWhenFail(enableAutoChangeCdnWhenFail: Boolean) {
        MLog.info(TAG, "mEnableAutoChangeCdnWhenFail enable:$enableAutoChangeCdnWhenFail")
        autoChangeCdnOnFail = enableAutoChangeCdnWhenFail
    }

    /**
     * Consulted only when the CDN reports END.
     */
    interface VideoOpenChecker {
        fun isVideoOpen(): Boolean
    }
}
