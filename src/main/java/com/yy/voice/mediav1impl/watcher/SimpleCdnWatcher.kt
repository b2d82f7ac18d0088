/*
 * Plays a CDN live stream, either FLV or DASH, into a view container and keeps the shared
 * StateContainer (watcherState) and the watcher callback up to date. startWatching, or startWatch
 * for preloading, first initializes the video play SDK and then runs startWatchLive on the voice
 * thread. startWatchLive picks the container, arms a main-thread load timeout and starts media
 * play with an event handler; the handler updates watcherState, forwards player events to
 * watcherCallback and feeds the quality monitor. The timeout is cleared by the first video frame,
 * a player error, a counted stop, release or destroy. release rebinds the view and forgets the
 * stream, and destroy reports the watch result at most once.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.View
import android.view.ViewGroup
import com.yy.appbase.extensions.onUi
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.RadioLiveConfig
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.videorecord.VideoSdkSoInitCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.callback.ILiveQualityCallback
import com.yy.hiyo.voice.base.mediav1.callback.IWatcherCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.MediaRoomDataProvider
import com.yy.voice.mediav1impl.utils.reattachWatchingView
import com.yy.voice.yyvoicemanager.VoiceStatsReporter
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import com.yy.voice.yyvoicemanager.yyvoicesdk.JankQualityMonitor
import com.yy.voice.yyvoicemanager.yyvoicesdk.QualityMonitor
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo
import java.nio.ByteBuffer

/**
 * Callers must pass a callback that implements ILiveQualityCallback (or null), because
 * updateWatcherCallback casts it unchecked and a non-null callback of another type throws.
 */
class SimpleCdnWatcher(cid: String, liveService: ILiveService, state: StateContainer, dataProvider: MediaRoomDataProvider) :
    AbstractWatcher(cid, liveService, state, dataProvider) {
    /**
     * The cid is part of the tag, so log lines from several watchers can be told apart.
     */
    private val TAG = "SimpleCdnWatcher_$cid"

    /*
     * 是否消费了首次onPlayStatus的1状态
     */
    @Volatile
    private var mHasConsumeFirstIdle = false
    /**
     * Gets its callback in updateWatcherCallback; state changes reach it only through main-thread
     * posts from onPlayStatus (statuses 3 and 4) and onPlayerError (4, -1).
     */
    private val qualityMonitor: QualityMonitor = JankQualityMonitor()

    /*
     * 8s未开播超时
     */
    private val timeoutMs: Long = 8000

    /**
     * Posted with a loadTimeout delay each time a new valid stream starts, and removed when the
     * first frame arrives. If it fires first, it reports the loadTimeout and loadType values
     * current at run time under "live/streamselect", then signals TIMEOUT to the callback.
     */
    private val timeoutTask =
        Runnable {
            HiidoStatis.reportAppMonitorReturnCode(
                "live/streamselect",
                loadTimeout,
                loadType
            )
            watcherCallback?.onWatchStateChange(watcherState, WatchState.TIMEOUT, "timeout watch cdn")
        }

    /**
     * Starts as "6" and is reset for each stream by getStreamTypeCode: "7" for DASH, "6"
     * otherwise.
     */
    private var loadType = "6"

    /**
     * timeoutMs must stay declared above this property, because Kotlin initializes properties in
     * order; otherwise the fallback read here would still be 0.
     */
    private var loadTimeout: Long = getFlvLoadTimeout()

    override fun updateWatcherCallback(callback: IWatcherCallback?) {
        super.updateWatcherCallback(callback)
        // The same callback also drives the quality monitor.
        qualityMonitor.setCallback(callback as ILiveQualityCallback?)
    }

    override fun startWatching(
        vg: ViewGroup,
        stream: StreamInfo,
        config: WatchLiveConfig?
    ) {
        // The base class runs first, then SDK initialization is asynchronous, so playback starts
        // later, from the init callback.
        super.startWatching(vg, stream, config)
        val videoPlaySdkService = ServiceManagerProxy.getService(
            IVideoPlayService::class.java
        )


        videoPlaySdkService.initVideoPlaySdk(object : VideoSdkSoInitCallback {
            override fun initComplete(success: Boolean) {
                // startWatchLive runs on the voice thread whether or not the success flag is true.
                VoiceTaskRunner.runOnVoiceThread(Runnable {
                    startWatchLive(vg, stream, config)
                })
            }

        })
    }

    /**
     * The container is resolved, stored and given the config even when the stream is invalid; only
     * a valid CDN stream starts playback. Asking for the stream that is already watched does not
     * restart it: if it is playing, onVideoPlay is replayed with the stored size and an elapsed
     * time of 0, then the method returns.
     */
    fun startWatchLive(
        vg: ViewGroup,
        stream: StreamInfo,
        config: WatchLiveConfig?
    ) {

        val isValid = isStreamValid(stream)
        MLog.info(
            TAG,
            "startWatchLive stream:$stream, config:$config, mPreLoad:$preloading, isValid:$isValid, vg:$vg"
        )
        // Can return the previous container instead of vg (see findOrUpdateVideoContainer), so the
        // player always renders into watchingView.
        val finalView = findOrUpdateVideoContainer(vg)

        watcherState.watchingView = finalView

        InnerMediaService.setWatchLiveConfig(liveService, config)

        attachView(finalView)

        if (isValid) {
            if (watcherState.watchingStream == stream) {
                MLog.error(TAG, "same stream!!!")
                if (watcherState.state == State.PLAYING) {
                    watcherCallback
                        ?.onVideoPlay(stream, watcherState.width, watcherState.height, 0)
                }
                return
            }
            // Storing the stream before play starts makes a repeated call with the same stream hit
            // the early return above.
            watcherState.watchingStream = stream
            watcherState.state = State.LOADING
            // Removing before posting keeps a single timeout pending. Example: a DASH stream with
            // no loadDashTimeout in config gets 8000 ms and type "7".
            removeTimeoutTask()
            loadTimeout = getLoadTimeout(stream.subType)
            loadType = getStreamTypeCode(stream.subType)
            YYTaskExecutor.postToMainThread(timeoutTask, loadTimeout)

            if (stream.subType == StreamSubType.STREAM_SUBTYPE_CDN_DASH) {
                // The bitrate is read from the "LIVE_DASH_MODE_SELECT" setting only when the
                // environment settings are shown; otherwise 0 is passed.
                val dashBitrate = if (SystemUtils.isShowEnvSetting())
                    SettingFlags.getIntValue("LIVE_DASH_MODE_SELECT", 0)
                else 0
                InnerMediaService.setVideoBitrate(liveService, dashBitrate)
            }

            // Cleared so that status 1 reports arriving before the new stream's first frame are
            // ignored.
            mHasConsumeFirstIdle = false
            // The CdnStreamInfo cast holds because isValid required it; the lineInfo cast is
            // unchecked.
            InnerMediaService.startMediaPlay(
                liveService, finalView, cid,
                (stream as CdnStreamInfo).lineInfo as LineStreamInfo,
                true,
                object : AbsMediaPlayerEventHandler() {
                    override fun onVideoPlay(
                        player: IAthLiveMediaPlayer?,
                        width: Int,
                        height: Int,
                        elapsedTime: Int
                    ) {
                        super.onVideoPlay(player, width, height, elapsedTime)
                        MLog.info(
                            TAG,
                            "onVideoPlay player:$player, w:$width, h:$height, elapsed:$elapsedTime，${watcherState.watchingView?.isShown}, ${watcherState.watchingView?.width}, ${watcherState.watchingView?.height}"
                        )
                        // Turns on extra-info delivery, which onRecvMediaExtraInfo forwards.
                        player?.enableMediaExtraInfoCallBack(true)
                        watcherState.state = State.PLAYING
                        watcherState.width = width
                        watcherState.height = height
                        watcherCallback?.onVideoPlay(stream, width, height, elapsedTime)
                        // From here on, status 1 reports count as stops and reach onVideoStopped.
                        mHasConsumeFirstIdle = true
                        removeTimeoutTask()
                        onWatchStateUpdated(watcherState)
                        watcherCallback?.onWatchStateChange(
                            watcherState,
                            WatchState.SUCEESS,
                            "cdn play success"
                        )
                    }

                    override fun onVideoSizeChanged(
                        player: IAthLiveMediaPlayer?,
                        width: Int,
                        height: Int
                    ) {
                        // The size is stored before the base handler runs, so watcherState already
                        // holds it when the callback fires.
                        watcherState.width = width
                        watcherState.height = height
                        super.onVideoSizeChanged(player, width, height)
                        MLog.info(
                            TAG,
                            "onVideoSizeChanged player:$player, w:$width, h:$height"
                        )
                        watcherCallback?.onVideoSizeChanged(stream, width, height, 0)
                    }

                    override fun onPlayerError(
                        player: IAthLiveMediaPlayer?,
                        what: Int,
                        ext: Int
                    ) {
                        super.onPlayerError(player, what, ext)
                        MLog.error(
                            TAG,
                            "onPlayerError what:$what, ext:$ext, player:$player"
                        )

                        // Marks on the room data that CDN playback has failed.
                        dataProvider.getRoomData().setCdnHasPlayFail(true)
                        watcherCallback?.onWatchStateChange(watcherState, WatchState.PLAY_ERROR, "watch cdn error, what:$what, extra:$ext")
                        removeTimeoutTask()
                        // After an error, later status 1 reports are ignored until a new first
                        // frame arrives.
                        mHasConsumeFirstIdle = false

                        YYTaskExecutor.postToMainThread(Runnable {
                            qualityMonitor.onStateChanged(4, -1)
                        })
                    }

                    override fun onPlayStatus(
                        player: IAthLiveMediaPlayer?,
                        playStatus: Int,
                        playReason: Int
                    ) {
                        super.onPlayStatus(player, playStatus, playReason)
                        MLog.info(
                            TAG,
                            "onPlayStatus player:$player, status:$playStatus, reason:$playReason mHasConsumeFirstIdle:$mHasConsumeFirstIdle"
                        )
                        // Only statuses of 4 or more are sent to the monitor, with return code 0
                        // and the status as text.
                        if (playStatus >= 4) {
                            HiidoStatis.reportAppMonitorReturnCode(
                                "live/playstatus",
                                0,
                                playStatus.toString()
                            )
                        }
                        when (playStatus) {
                            3, 4 -> {
                                // Posted to the main thread, matching the thread of the error
                                // path's monitor update.
                                YYTaskExecutor.postToMainThread(Runnable {
                                    qualityMonitor.onStateChanged(
                                        playStatus,
                                        playReason
                                    )
                                })
                            }

                            // Status 1 is ignored before the first frame and during a code-rate
                            // switch, so only a stop after real playback clears the timeout and
                            // reports onVideoStopped.
                            1 -> {
                                if (!mHasConsumeFirstIdle) {
                                    return
                                }
                                if (config?.switchCodeRate == true) {
                                    return
                                }
                                removeTimeoutTask()
                                watcherCallback?.onVideoStopped(stream)
                            }
                        }
                    }

                    override fun onAudioPlayData(
                        player: IAthLiveMediaPlayer?,
                        data: ByteArray?,
                        channelCount: Long,
                        pts: Long,
                        duration: Long
                    ) {
                        super.onAudioPlayData(player, data, channelCount, pts, duration)
                        // Tags PCM playback data with the watched stream's uid, as a Long.
                        watcherCallback?.onAudioPlayData(
                            stream.uid.toLong(),
                            data,
                            pts,
                            duration,
                            channelCount
                        )
                    }

                    override fun onPlayVolumeIndication(
                        player: IAthLiveMediaPlayer?,
                        speakers: ArrayList<out ProxyAudioVolumeInfo>?,
                        totalVolume: Int
                    ) {
                        super.onPlayVolumeIndication(player, speakers, totalVolume)
                        val value: MutableList<VolumeInfo> = ArrayList()
                        // A null list sends no callback, but an empty list still sends an empty
                        // one with totalVolume.
                        if (speakers == null) {
                            return
                        }
                        value.addAll(speakers.map {
                            // The third VolumeInfo argument is always 0 here.
                            VolumeInfo(it.getUid(), it.getVolume(), 0)
                        })

                        watcherCallback?.onAudioVolumeIndication(value, totalVolume)
                    }

                    override fun onAudioPlaySpectrumData(
                        player: IAthLiveMediaPlayer?,
                        data: ByteArray?
                    ) {
                        super.onAudioPlaySpectrumData(player, data)
                        watcherCallback?.onAudioPlaySpectrumData(data)
                    }

                    override fun onAudioRenderPcmData(
                        player: IAthLiveMediaPlayer?,
                        data: ByteArray?,
                        dataSize: Int,
                        duration: Long,
                        sampleRate: Int,
                        channel: Int
                    ) {
                        super.onAudioRenderPcmData(
                            player,
                            data,
                            dataSize,
                            duration,
                            sampleRate,
                            channel
                        )
                        watcherCallback?.onAudioRenderPcmData(
                            data,
                            dataSize,
                            duration,
                            sampleRate,
                            channel
                        )
                    }

                    override fun onRecvMediaExtraInfo(
                        player: IAthLiveMediaPlayer?,
                        uid: String?,
                        data: ByteBuffer?,
                        dataLen: Int
                    ) {
                        super.onRecvMediaExtraInfo(player, uid, data, dataLen)
                        watcherCallback?.onRecvMediaExtraInfo(uid, data, dataLen)
                    }
                },
                watcherState.from.source,
                dataProvider.getRoomData()
            )

            // Called after play has started; a code-rate switch or a DASH stream asks for "auto"
            // definition.
            if (config?.switchCodeRate == true || stream.subType == StreamSubType.STREAM_SUBTYPE_CDN_DASH) {
                InnerMediaService.setVideoDefinition(liveService, "auto")
            }
        }
    }


    /**
     * Sets the state to END and drops the stream, so the next start of the same stream is not
     * treated as a repeat.
     */
    override fun release() {
        MLog.info(TAG, "stopWatchLive v:" + watcherState.watchingView)
        removeTimeoutTask()
        watcherState.state = State.END

        mHasConsumeFirstIdle = false
        watcherState.watchingStream = null
        // The view is handed back through bindLiveView with the current From before it is cleared,
        // and a later startWatchLive then takes the given container as is.
        watcherState.watchingView?.let {
            InnerMediaService.bindLiveView(liveService, it, watcherState.from)
            watcherState.watchingView = null
        }


    }

    /**
     * Preloading needs a valid stream and a non-null container; otherwise the call does nothing,
     * and preloading stays unchanged.
     */
    override fun startWatch(stream: StreamInfo, preVG: ViewGroup?) {
        val isValid = isStreamValid(stream)
        MLog.info(TAG, "preLoad stream mPre:$preVG, isValid:$isValid")
        if (!isValid || preVG == null) {
            return
        }
        preloading = true
        // A null config means no code-rate-switch handling during preload.
        startWatching(preVG, stream, null)
    }

    /**
     * FLV restarts playback through startWatchLive with a new WatchLiveConfig built from
     * From.CHANGE_CODE_RATE. DASH changes only the definition on the running player. Any other
     * subtype is only logged.
     */
    override fun switchCodeRate(targetStream: StreamInfo, codeRate: String, container: ViewGroup) {
        MLog.info(TAG, "switchCodeRate codeRate[$codeRate] subType[${targetStream.subType}]")

        if (targetStream.subType == StreamSubType.STREAM_SUBTYPE_CDN_FLV) {
            startWatchLive(
                container,
                targetStream,
                WatchLiveConfig(false, false, true, From.CHANGE_CODE_RATE.mutateVoice)
            )
        } else if (targetStream.subType == StreamSubType.STREAM_SUBTYPE_CDN_DASH) {
            InnerMediaService.setVideoDefinition(liveService, codeRate)
        } else
            MLog.error(TAG, "wrong stream to switch code rate $targetStream")
    }

    private fun attachView(v: View?) {
    }

    /**
     * A stream that is not a CdnStreamInfo, including null, counts as invalid.
     */
    private fun isStreamValid(stream: StreamInfo?): Boolean {
        return stream is CdnStreamInfo && stream.isValid()
    }

    /**
     * The previous container is kept when one exists. If it is the new one, nothing changes; if it
     * sits directly inside vContainer, it is reused. Otherwise it is handed to
     * reattachWatchingView on the UI thread and returned right away, possibly before that move has
     * run. With no previous container, vContainer is returned.
     */
    private fun findOrUpdateVideoContainer(vContainer: ViewGroup): ViewGroup {
        // 上一个容器
        val originVideoContainer = watcherState.watchingView
        var finalFrameLayout: ViewGroup = vContainer
        if (originVideoContainer != null) {
            if (vContainer == originVideoContainer) {
                finalFrameLayout = vContainer
            } else if (originVideoContainer.parent == vContainer) {
                finalFrameLayout = originVideoContainer
            } else {
                onUi {
                    reattachWatchingView(originVideoContainer, vContainer)
                }
                finalFrameLayout = originVideoContainer
            }
        }
        return finalFrameLayout
    }

    override fun destroy() {
        super.destroy()
        MLog.debug(TAG, "onDestroy")
        // Clears the timeout so it cannot fire after destroy.
        videoContainer = null
        removeTimeoutTask()
        // The result is reported only once, because watching is cleared and the timestamps are
        // reset.
        if (watching) {
            // watching is cleared and both timestamps are reset to 0, so a second destroy reports
            // nothing.
            watching = false
            reportWatchResult()
            watchStartTime = 0L
            lastStateTime = 0L
        }
    }

    private fun reportWatchResult() {
        // Worked example: watchStartTime 1000 and lastStateTime 4500 give 3500. A zero timestamp,
        // or a last time not after the start, gives 0.
        val duration =
            if (watchStartTime > 0 && lastStateTime > 0 && lastStateTime > watchStartTime) {
                lastStateTime - watchStartTime
            } else {
                0L
            }
        // "0" when stateReady is set, otherwise "1".
        val state = if (stateReady) "0" else "1"
        when (watcherState.from) {
            // An enter entry of 24 appends "/1" to the CDN report, and any other value appends
            // "/0". Sources other than the listed ones report nothing.
            From.NORMAL, From.CHANGE_CODE_RATE -> {
                VoiceStatsReporter.reportCdnWatch(
                    state, if (enterEntryProvider?.getEnterEntry() == 24) "/1" else "/0",
                    duration
                )
            }
            From.EXT_LIST_PREVIEW, From.EXT_PREVIEW -> {
                VoiceStatsReporter.reportPreviewWatch(state, duration)

            }
            else -> {
            }


        }
    }

    private fun removeTimeoutTask() {
        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
    }

    private fun getStreamTypeCode(streamSubType: StreamSubType): String {
        // This code becomes loadType and goes to the timeout report.
        return when (streamSubType) {
            StreamSubType.STREAM_SUBTYPE_CDN_DASH -> "7"
            else -> "6"
        }
    }

    /*
    * 按流类型返回加载超时时间
    */
    private fun getLoadTimeout(streamSubType: StreamSubType): Long {
        // DASH and FLV take separate configured timeouts, and each falls back to timeoutMs.
        return when (streamSubType) {
            StreamSubType.STREAM_SUBTYPE_CDN_DASH -> getDashLoadTimeout()
            else -> getFlvLoadTimeout()
        }

    }

    private fun getFlvLoadTimeout(): Long {
        // Falls back to 8000 ms when the config is missing, of another type, has null data or has
        // no FLV value.
        val configData = UnifyConfig.INSTANCE.getConfigData(BssCode.RADIO_LIVE_CONFIG)
        return if (configData != null && configData is RadioLiveConfig) {
            configData.data?.loadFlvTimeout ?: timeoutMs
        } else {
            timeoutMs
        }
    }

    private fun getDashLoadTimeout(): Long {
        // Uses the same fallbacks as the FLV timeout, but reads loadDashTimeout.
        val configData = UnifyConfig.INSTANCE.getConfigData(BssCode.RADIO_LIVE_CONFIG)
        return if (configData != null && configData is RadioLiveConfig) {
            configData.data?.loadDashTimeout ?: timeoutMs
        } else {
            timeoutMs
        }
    }
}
