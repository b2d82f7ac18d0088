/*
 * Runs the media side of one voice channel: it joins a live service, picks and watches streams,
 * publishes local audio and sends and receives media extra info. Stream changes from the stream
 * manager reach WatchStreamListener, which updates the dash flag and preferred sub type, fills the
 * preloader while a prefetch is pending, and queues strategy calls on stateMachine. Most
 * watch-strategy calls are submitted to that state machine, which checkVideoStrategy sets to
 * RUNNING and leave sets to DESTROY. The stream manager and the watcher manager, which is built
 * lazily, are each registered as engine event callbacks and listed in voiceCallbacks, so join,
 * join success and leave reach them. Audio publishing and extra-info sending wait for
 * joinRoomState SUCCESS, and lock guards the extra-info queue and the receivers map.
 */
package com.yy.voice.mediav1impl.room

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderEventHandler.MixAudioInfo
import com.thunder.livesdk.ThunderEventHandler.MixVideoInfo
import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.env.RuntimeContext
import com.yy.base.featurelog.FeatureLog
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.ToastUtils
import com.yy.hago.media.MediaEntity
import com.yy.hago.media.MediaEntitySend
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.voice.base.VoiceConstant
import com.yy.hiyo.voice.base.bean.LocalVideoStatus
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.RemoteVideoStats
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoWatcher
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IGameVoiceRoomHandler
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.callback.IThunderEventCallback
import com.yy.hiyo.voice.base.mediav1.callback.JoinRoomCallback
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.MediaV1Provider
import com.yy.voice.mediav1impl.preload.BasePreloader
import com.yy.voice.mediav1impl.preload.CdnPreloader
import com.yy.voice.mediav1impl.watcher.CodeRateInfo
import com.yy.voice.yyvoicemanager.CdnReporter
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import com.yy.voice.yyvoicemanager.yyvoicesdk.CustomCaptureSwitch
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import com.yy.voice.yyvoicemanager.yyvoicesdk.ThunderInfoSender
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls.MultiVideoWatcher
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.isCdnVideoType
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.yylite.commonbase.hiido.HiidoStatis

import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.LivePublishQuality
import tv.athena.live.api.broadcast.bean.LivePublishQuality.CatTonLeval
import tv.athena.live.api.broadcast.bean.LivePublishQualityV2

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * Both an IMediaRoom for cid and an IThunderEventCallback that init registers on its own live
 * service; most engine events below are handed to watchLiveCallback, and a few are forwarded only
 * while a Thunder video stream is being watched.
 */
class VoiceMediaRoom(cid: String, mediaInterface: IMediaInterface) : IMediaRoom(cid, mediaInterface), IThunderEventCallback {
    internal val logTag = "VoiceRoom_$cid"
    internal var uid: Long = 0L
    /**
     * Set on every stream arrival and cleared by leave, so the dash check in onStreamArrive runs
     * again for the first arrival after a leave.
     */
    private var streamArrived = false
    /**
     * True from prefetchVideo until join; together with sceneState CONFIG_ONE_MIC it marks the
     * preload case in onStreamArrive.
     */
    private var joinPending = false
    internal var switchingBroadcast = false // 标志当前准备切换成语音聊天室转播模式

    internal var lastStartTs = 0L
    internal var lastBizTs = 0L
    internal var sceneState = 0 // 当前场景状态
    /**
     * One live service per room; leave stops it and removes every event callback this room put on
     * it.
     */
    private var liveService: ILiveService = MediaV1Provider.createLiveService()
    /**
     * Media services told about joining, join success, destroy and watch-callback updates; it
     * holds the stream manager and, once created, the watcher manager. Copy-on-write, so forEach
     * is not disturbed by adds made during a loop.
     */
    internal val voiceCallbacks: CopyOnWriteArrayList<IBaseMediaService> = CopyOnWriteArrayList<IBaseMediaService>()
    internal var multiVideoWatcher: IMultiVideoWatcher? = null
    internal var watcherManager: IWatcherManager? = null

    /**
     * Lazy, so mediaDataProvider, which is declared further down, is set before it is read; asking
     * for gameVoiceRoomHandler also builds this manager.
     */
    private val voiceManager by lazy {
        OtherRoomVoiceManager(cid, liveService, mediaInterface.context, mediaDataProvider)
    }
    private val gameVoiceRoomHandler by lazy {
        GameVoiceRoomHandler(cid, liveService, voiceManager)
    }
    /**
     * Sent to listenLineInfo unless the room is official, and to the multi-video watcher;
     * initMultipleVideoContainer clears it.
     */
    private var middleWareInfo: String = ""
    /**
     * NONE until join sets JOINING; setJoinRoomState changes it after that, and only SUCCESS lets
     * audio publishing and extra-info sending go ahead.
     */
    private var joinRoomState = JoinRoomState.NONE
    /**
     * Stream picked for preloading in onStreamArrive; it is kept even when cdnStopped stops it
     * from reaching the preloader.
     */
    private var preloadStream: StreamInfo? = null
    /**
     * Elapsed-realtime mark set when video mode is entered and 0 after leaving it; CDN_AV arrivals
     * report the time since this mark.
     */
    private var bizStartTs = 0L
    /**
     * Rate the business asked for: set by startWatchVideoInner, by a changeCodeRate the watcher
     * manager accepts, and by the hd upgrade in switchToHdIfSd.
     */
    internal var codeRate = ""
    internal var noMatchCodeRateCallback: OnNoMatchCodeRateCallback? = null
    private var streamPreloader: BasePreloader? = null  //预加载者
    private var cdnStopped = false // 业务停止播放CDN
    internal var preferStreamSubType: StreamSubType? = null // null until the stream listener chooses one
    private var canWatchRtc = false
    /**
     * Set from whether the first CDN_AV arrival holds a dash sub stream; together with canWatchRtc
     * it feeds the scene id adjustment and the sub type choice.
     */
    private var canWatchDash = false
    val mediaEventListeners = CopyOnWriteArrayList<MediaEventListener>()
    /**
     * Shared room state that managers read through mediaDataProvider; this room writes video mode,
     * enter entry, scene id, anchor uid and the CDN play-fail flag into it.
     */
    private val mediaRoomData = MediaRoomData()

    private var watchStateListener: OnWatchStateListener? = null
    /**
     * Built lazily by invoking a WatchLiveStrategyProvider for this room.
     */
    internal val watchStrategy by lazy<WatchLiveStrategy> { WatchLiveStrategyProvider(this, mediaInterface, cid)() }
    internal val stateMachine = DefaultVoiceRoom()

    /**
     * Always returns the same mediaRoomData instance, so managers see each change this room makes.
     */
    private val mediaDataProvider = object : MediaRoomDataProvider {
        override fun getRoomData(): MediaRoomData {
            return mediaRoomData
        }
    }

    /**
     * Reports the asked-for rate, the rate being watched and the best rate on offer. When the
     * watched stream is not CDN, both stay src. When it is CDN, the best rate is sd unless some
     * CDN stream in the holder has rate hd. Example: watching sd while an hd CDN stream exists
     * reports (codeRate, sd, hd).
     */
    internal fun reportWatchQuality() {
        var usedQuality = "src"
        var availableHighestQuality = "src"
        (getWatcherManager()?.getCurrentWatchingLive()?.watchingStream as? CdnStreamInfo)?.let { streamInfo ->
            usedQuality = streamInfo.codeRate
            availableHighestQuality = "sd"
            streamManager.streamHolder?.streams?.forEach { stream ->
                if (stream is CdnStreamInfo) {
                    if (stream.codeRate == "hd") {
                        availableHighestQuality = "hd"
                    }
                }
            }
        }
        MLog.info(logTag, "reportWatchQuality mCodeRate:$codeRate usedQuality:$usedQuality availableHighestQuality:$availableHighestQuality")
        CdnReporter.reportWatchQuality(codeRate, usedQuality, availableHighestQuality)
    }

    /**
     * Set by setIsVideoMode and bizChangeToVideoMode; when true, Thunder video stops are not
     * forwarded, and Thunder arrivals reach the strategy only for the current anchor.
     */
    internal var videoMode = false

    override fun setIsVideoMode(isVideoMode: Boolean) {
        videoMode = isVideoMode
        // Keeps the local flag and the shared room data in step.
        mediaRoomData.setVideoMode(isVideoMode)
    }

    /**
     * Held weakly, so the room does not keep the caller's callback alive; getLiveCallback returns
     * null once it has been collected.
     */
    private var liveCallbackRef: WeakReference<LiveCallback>? = null

    override fun registerLiveCallback(@NotNull videoCallback: LiveCallback) {
        MLog.debug(logTag, "registerLiveCallback $videoCallback")
        // The reference is replaced only when a different callback is given.
        if (liveCallbackRef?.get() != videoCallback) {
            liveCallbackRef = WeakReference<LiveCallback>(videoCallback)
        }
    }

    internal var voiceCallbackRef: WeakReference<VoiceCallBack>? = null
    override fun registerVoiceCallback(@Nullable voiceCallBack: VoiceCallBack?) {
        // A null argument keeps the earlier callback, and the same callback is not wrapped a
        // second time.
        if (voiceCallbackRef?.get() != voiceCallBack && voiceCallBack != null) {
            voiceCallbackRef = WeakReference<VoiceCallBack>(voiceCallBack)
        }
    }

    /**
     * Guards extraInfoSending, pendingMediaEntities, lastSendTs and mediaExtraReceivers.
     */
    internal val lock = Any()

    /**
     * Receivers keyed by business code; each decoded extra-info entry goes only to the list for
     * its own bizCode.
     */
    internal val mediaExtraReceivers = mutableMapOf<Int, MutableList<OnRecvMediaExtraInfoListener>>()

    /**
     * Null entries are allowed; the register methods skip duplicates, so null can be stored at
     * most once.
     */
    internal val videoSizeListeners = CopyOnWriteArrayList<OnVideoSizeChangeListener?>()
    internal val videoPlayListeners = CopyOnWriteArrayList<OnVideoPlayListener?>()

    /**
     * Adds the listener once. With notifyWhenAdd, and a current live that has a valid size, the
     * new listener gets that size at once, with an empty uid when the stream has none.
     */
    fun registerOnVideoSizeChangeListener(@Nullable l: OnVideoSizeChangeListener?, notifyWhenAdd: Boolean) {
        if (videoSizeListeners.contains(l)) {
            return
        }
        videoSizeListeners.add(l)
        if (notifyWhenAdd && getWatcherManager()?.getCurrentWatchingLive()?.hasValidSize() == true) {
            getWatcherManager()?.getCurrentWatchingLive()?.let {
                l?.onVideoSizeChangeListener(it.watchingStream?.uid ?: "", it.width, it.height, it.rotation)
            }
        }
    }

    /**
     * Adds the listener once and, if a live is already playing, calls onVideoPlay for its stream
     * so a late listener still learns of it.
     */
    fun registerOnVideoPlayListener(@Nullable l: OnVideoPlayListener?) {
        if (videoPlayListeners.contains(l)) {
            return
        }
        videoPlayListeners.add(l)
        getWatcherManager()?.getCurrentWatchingLive()?.let {
            if (it.isPlaying) {
                it.watchingStream?.let { streamInfo -> l?.onVideoPlay(streamInfo) }
            }
        }
    }

    fun unregisterOnVideoPlayListener(@Nullable l: OnVideoPlayListener?) {
        videoPlayListeners.remove(l)
    }

    fun unregisterOnVideoSizeChangeListener(@Nullable l: OnVideoSizeChangeListener?) {
        videoSizeListeners.remove(l)
    }

    override fun setUid(uid: Long) {
        this.uid = uid
    }


    /**
     * Replaces any multi-video watcher with a new one, then shows user info on the mics for thirty
     * seconds.
     */
    override fun prepareMultiVideo() {
        createMultiVideoWatcher()
        startShowUserDetail()
    }

    /**
     * Installs the extra-info callback, clears the prefetch flag, tells every media service it is
     * joining, then lets checkVideoStrategy move the state machine to RUNNING so the queued onJoin
     * can run.
     */
    override fun join() {
        MLog.info(logTag, "join voice room")
        liveService.setMediaExtraInfoCallback(mediaExtraInfoCallback)
        joinPending = false
        joinRoomState = JoinRoomState.JOINING
        voiceCallbacks.forEach {
            it.onJoining()
        }
        checkVideoStrategy()
        stateMachine.submitTask(Runnable {
            watchStrategy.onJoin()
        })
    }


    /**
     * After leave, the state is JoinRoomState.LEAVE and the scene is set to CONFIG_EXIT_VOICE. Pending
     * publish, watch and extra-info work is dropped, so nothing queued runs against the stopped
     * live service.
     */
    override fun leave() {
        // The base leave runs first; then every media service is destroyed before the strategy
        // stop is queued.
        super.leave()
        MLog.info(logTag, "leave voice room mStreamManager:$streamManager")
        voiceCallbacks.forEach {
            it.onDestroy()
        }
        videoSizeListeners.clear()
        stateMachine.submitTask(Runnable {
            watchStrategy.stop()
        })

        stateMachine.setState(State.DESTROY)
        InnerMediaService.stopLiveService(liveService)
        joinRoomState = JoinRoomState.LEAVE
        sceneState = CONFIG_EXIT_VOICE
        switchingBroadcast = false
        streamArrived = false
        pendingWatchRunnable = null
        noMatchCodeRateCallback = null
        watchStateListener = null
        // Under lock, so a scheduled batch sees extraInfoSending false and does not post again.
        synchronized(lock) {
            extraInfoSending = false
            pendingMediaEntities.clear()
        }
        // Drops a publish still waiting for join success and forgets which audio sources were
        // enabled.
        publishAudioRunnable = null
        publishAudioSource = 0

        // Unregisters this room, the stream manager and any watcher manager from the stopped live
        // service.
        InnerMediaService.removeEventCallback(liveService, this)
        InnerMediaService.removeEventCallback(liveService, streamManager as IThunderEventCallback)
        watcherManager?.let {
            InnerMediaService.removeEventCallback(liveService, it as IThunderEventCallback)
        }

        releaseThunderInfoSender()
    }

    /**
     * The watcher is given the join state at the time it is created, so one built before join
     * success gets false.
     */
    private fun createMultiVideoWatcher() {
        val context = mediaInterface.context
        multiVideoWatcher = MultiVideoWatcher(
            context, cid ?: "", liveService, watchLiveCallback, ForwardingLiveCallback(this)
        )
        multiVideoWatcher?.let {
            it.setJoinState(joinRoomState == JoinRoomState.SUCCESS)
        }
    }

    override fun setMiddleWareInfo(@NotNull middleWareInfo: String) {
        this.middleWareInfo = middleWareInfo
        multiVideoWatcher?.setMiddlewareInfo(middleWareInfo)
    }

    /**
     * If the channel type is already known, the state machine runs at once. Otherwise it waits for
     * getChannelType to succeed, and the returned value is not read. A failure changes nothing.
     */
    private fun checkVideoStrategy() {
        val enableVideo = ServiceManagerProxy.getService(IChannelCenterService::class.java)
            .hasExactlyChannelType(cid)
        if (enableVideo) {
            MLog.info(logTag, "checkVideoStrategy $enableVideo")
            stateMachine.setState(State.RUNNING)
        } else {
            MLog.error(logTag, "checkVideoStrategy $enableVideo")
            ServiceManagerProxy.getService(IChannelCenterService::class.java)
                .getChannelType(cid, object : ICommonCallback<Boolean?> {
                    fun onChannelTypeResult(b: Boolean?, vararg ext: Any?) {
                        stateMachine.setState(State.RUNNING)
                        MLog.error(logTag, "checkVideoStrategy success")
                    }

                    override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {

                    }

                    override fun onSuccess(type: Boolean?, vararg ext: Any?) {
                        onChannelTypeResult(type, *ext)
                    }
                })
        }
    }

    /**
     * Marks the room as preloading before its join, so the stream listener hands the first CDN
     * stream to the preloader, which previews it in the watcher manager's preview view.
     */
    override fun prefetchVideo(@NotNull middleWareInfo: String) {
        MLog.info(logTag, "prefetchVideo")
        this.middleWareInfo = middleWareInfo
        joinPending = true
        sceneState = CONFIG_ONE_MIC
        // The preloader is given the watcher manager, which getWatcherManager creates here if
        // needed.
        streamPreloader = CdnPreloader().also {
            it.mediaInterface = mediaInterface
            it.watcherManager = getWatcherManager()
        }
        // Listens without replaying a stream already held, so the preload choice happens in
        // onStreamArrive.
        listenerLineInfo(false)
    }

    override fun stopPrefetchVideo() {
        MLog.info(logTag, "stopPrefetchVideo")
        // After release the field is null, so a later preload choice is stored in preloadStream
        // only.
        streamPreloader?.release()
        streamPreloader = null
    }

    override fun startWatchVideo(
        uid: Long, @NotNull codeRate: String,
        @NotNull container: ViewGroup, @Nullable callback: OnNoMatchCodeRateCallback?
    ) {
        // The public entry always asks for the preview to be shown.
        startWatchVideoInner(uid, codeRate, container, callback, true)
    }

    /**
     * Applies the stored sceneId again so the adjustment uses the current rtc and dash flags,
     * keeps the rate and callback for later matching, then queues a StartWatchRunnable on the
     * state machine.
     */
    private fun startWatchVideoInner(
        anchorUid: Long, codeRate: String, container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?, showPreview: Boolean
    ) {
        MLog.info(logTag, "startWatchVideoInner")
        setSceneId(sceneId)
        this.codeRate = codeRate
        noMatchCodeRateCallback = callback
        stateMachine.submitTask(StartWatchRunnable(this, anchorUid, container, callback, showPreview))
    }

    internal val watchLiveCallback = VoiceRoomWatchLiveCallback(this, cid)
    /**
     * Created during construction, registered for engine events and as a media service, and given
     * the watch callback; init then adds the stream listener.
     */
    private val streamManager: IStreamManager =
        VoiceRoomStreamManager(cid, liveService, mediaInterface.context, mediaDataProvider).also {
            InnerMediaService.addEventCallback(liveService, it)
            voiceCallbacks.add(it)
            if (watchLiveCallback != null) {
                it.setWatchLiveCallback(watchLiveCallback)
            }
        }
    private val streamListener = WatchStreamListener(cid)
    /**
     * join installs this on the live service; only received extra info is acted on, and it goes to
     * dispatchMediaExtraInfo as the buffer's backing array.
     */
    private val mediaExtraInfoCallback = object : IThunderMediaExtraInfoCallback {
        override fun onRecvMixVideoInfo(uid: String?, infos: ArrayList<MixVideoInfo>?) {
        }

        override fun onRecvMixAudioInfo(uid: String?, infos: ArrayList<MixAudioInfo>?) {
        }

        override fun onSendMediaExtraInfoFailedStatus(status: Int) {
            MLog.error(logTag, "onSendMediaExtraInfoFailedStatus $status")
        }

        override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
            MLog.info(logTag, "onRecvMediaExtraInfo uid:$uid, data:$data, len:$dataLen")
            dispatchMediaExtraInfo(uid, data?.array())
        }
    }

    /**
     * Hands the watcher manager the enter entry held in mediaRoomData at the moment it asks.
     */
    private val enterEntryProvider = object : CodeRateInfo() {
        override fun getEnterEntry(): Int {
            return mediaRoomData.enterEntry
        }
    }

    private val watchFailCallback = WatcherStateHandler(this, cid)

    /**
     * From construction on, before join, stream changes reach WatchStreamListener and engine
     * events reach this room.
     */
    init {
        streamManager.addStreamListener(streamListener)
        InnerMediaService.addEventCallback(liveService, this)
    }

    override fun getStreamManager(): IStreamManager = streamManager

    /**
     * Created on the first call and cached. The new manager is registered for engine events and as
     * a media service, and it is given the watch callback, the fail handler and the enter-entry
     * provider.
     */
    override fun getWatcherManager(): IWatcherManager? {
        if (watcherManager == null) {
            watcherManager = VoiceRoomLiveManager(cid, liveService, mediaInterface.context, mediaDataProvider, streamManager)
            voiceCallbacks.add(watcherManager as IBaseMediaService)
            val liveManager = watcherManager as VoiceRoomLiveManager
            InnerMediaService.addEventCallback(liveService, watcherManager as IThunderEventCallback)
            if (watchLiveCallback != null) {
                liveManager.setWatchLiveCallback(watchLiveCallback)
            }
            liveManager.setOnWatchFailCallback(watchFailCallback)
            liveManager.setEnterEntryProvider(enterEntryProvider)
        }
        return watcherManager
    }

    override fun getVoiceManager(): IVoiceManager {
        return voiceManager
    }

    /**
     * The callback argument is not used; every media service is given this room's own
     * watchLiveCallback.
     */
    fun setWatchLiveCallback(@NotNull callback: Any) {
        voiceCallbacks.forEach {
            it.setWatchLiveCallback(watchLiveCallback)
        }
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        getWatcherManager()?.enableAudioPlaySpectrum(enable)
    }

    /**
     * Official rooms listen with an empty middleware string. With notifyImmediately and a video
     * stream already held, the first held stream goes to onStreamReady at once instead of waiting
     * for an arrival.
     */
    override fun listenerLineInfo(notifyImmediately: Boolean) {
        MLog.info(logTag, "listenerLineInfo state:$sceneState")
        streamManager.listenLineInfo(if (mediaInterface.isOfficialRoom(cid)) "" else middleWareInfo)
        if (notifyImmediately && streamManager.streamHolder.hasVideoStream()) {
            MLog.info(logTag, "listenerLineInfo state:" + streamManager.streamHolder.streams.first().subType)
            val streamInfo = streamManager.streamHolder.streams.first()
            streamInfo?.let {
                watchLiveCallback.onStreamReady(it)
            }
        }
    }

    /**
     * Reports whether the watcher manager is playing the preview video.
     */
    override fun isPlayingVideo(): Boolean {
        return getWatcherManager()?.isPlayingPreVideo()
                ?: false
    }

    fun setPreviewTotalShow() {
        MLog.info(logTag, "setPreviewTotalShow mPreLoadStream:$preloadStream, mPreloader:$streamPreloader")
        streamPreloader?.hidePreview()
    }

    /**
     * Marks switchingBroadcast even when no switch follows. If a CDN stream is being watched and
     * the holder has a Thunder video stream with the same uid, the CDN watch stops and that
     * Thunder stream plays in the same view with From.FORCE_SWITCH_THUNDER.
     */
    override fun switchBroadcast() {
        switchingBroadcast = true
        val watcherManager = getWatcherManager()
        val currentWatchingLive = watcherManager?.getCurrentWatchingLive()
        MLog.info(logTag, "switchBroadcast start")
        (currentWatchingLive?.watchingStream as? CdnStreamInfo)?.apply {
            val findThunderStream =
                streamManager.streamHolder?.streams?.find { it is ThunderVideoStreamInfo && it.uid == this.uid }
            MLog.info(logTag, "switchBroadcast findThunderStream;$findThunderStream")
            if (findThunderStream != null) {
                currentWatchingLive?.let { live ->
                    getWatcherManager()?.let {
                        val uid = this.uid
                        val watchingView = live.watchingView
                        it.stopWatchLive(uid)
                        it.watchLive(findThunderStream, watchingView, From.FORCE_SWITCH_THUNDER)
                    }
                }
            }
        }
    }

    /**
     * The strategy hears a STOP for the current live before the watch is stopped, so it still sees
     * the live that is ending; afterwards the switching and CDN play-fail flags are cleared.
     */
    override fun stopWatchLive(anchorUid: Long) {
        getWatcherManager()?.getCurrentWatchingLive()?.let {
            watchStrategy.onWatchFail(it, WatchState.STOP, "", null)
        }
        getWatcherManager()?.stopWatchLive(anchorUid.toString())
        switchingBroadcast = false
        mediaRoomData.setCdnHasPlayFail(false)
    }

    override fun changeCodeRate(@NotNull codeRate: String, @NotNull callback: OnNoMatchCodeRateCallback) {
        val currentWatchingLive = getWatcherManager()?.getCurrentWatchingLive()
        MLog.info(logTag, "changeCodeRate rate:$codeRate, currentWatchingLive:$currentWatchingLive")
        // codeRate changes only when the watcher manager accepts the switch; on refusal the old
        // value stays.
        if(getWatcherManager()?.changeToCodeRate(codeRate, callback) == true){
            this.codeRate = codeRate
        }
    }

    /**
     * Stores itself as pendingWatchRunnable, so a CDN_AV no-stream event runs the check again;
     * bizStopLinkMic and leave drop it. It fails with -3 only when CDN is not playing for uid and
     * a broadcast switch is marked; otherwise it succeeds.
     */
    override fun audienceCheckWatchLinkValid(
        sid: String?, uid: Long?,
        otherAnchorSid: String?, oUid: Long?,
        @Nullable callback: ICommonCallback<Boolean>?
    ) {
        val cdnPlaying = getWatcherManager()?.isCdnPlaying(uid?.toString() ?: "")
        MLog.info(
            logTag,
            "audienceCheckWatchLinkValid sid:$sid, uid:$uid, otherAnchorSid:$otherAnchorSid, oUid:$oUid, cdnPlaying:$cdnPlaying"
        )
        pendingWatchRunnable = Runnable {
            audienceCheckWatchLinkValid(sid, uid, otherAnchorSid, oUid, callback)
        }

        if (cdnPlaying != true && switchingBroadcast) {
            MLog.info(logTag, "anchor system playing, change to watch other user")
            callback?.onFail(-3, "force using source watcher, biz need to use spilt mode!!!")
            return
        } else {
            MLog.info(logTag, "cdn playing, no need to change")
            callback?.onSuccess(true)
        }
    }

    /**
     * Clears the CDN stop and play-fail flags first. Entering video mode picks
     * preferStreamSubType, or FLV by default, and starts the bizStartTs clock; leaving it picks
     * Thunder raw and sets the clock to 0.
     */
    override fun bizChangeToVideoMode(enabled: Boolean) {
        cdnStopped = false
        mediaRoomData.setCdnHasPlayFail(false)
        videoMode = enabled
        getStreamManager().bizChangeToVideoMode(enabled)
        stateMachine.submitTask(Runnable {
            watchStrategy.bizChangeToVideoMode(enabled)
            if (enabled) {
                watchStrategy.updateStreamType(preferStreamSubType ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV)
                bizStartTs = SystemClock.elapsedRealtime()
            } else {
                watchStrategy.updateStreamType(StreamSubType.STREAM_SUBTYPE_THUNDER_RAW)
                bizStartTs = 0L
            }
            MLog.info(logTag, "bizChangeToVideoMode mStartTs:$bizStartTs ,videoMode:$enabled")
        })
    }

    /**
     * True only when the watched stream is a Thunder video stream; no current live gives false.
     */
    override fun isAudienceWatchSourceLive(): Boolean {
        val streamInfo = getWatcherManager()?.getCurrentWatchingLive()?.watchingStream
        return streamInfo is ThunderVideoStreamInfo
    }

    override fun toString(): String {
        return "VoiceRoom(cid:$cid)"
    }

    /**
     * cdnStopped also keeps later preload choices from reaching the preloader, until
     * bizChangeToVideoMode clears it.
     */
    override fun stopCdnWatch() {
        cdnStopped = true
        getWatcherManager()?.stopWatchCdn()
    }

    /**
     * Line info of the watched CDN stream; null when nothing is watched or the stream is not CDN.
     */
    override fun getStreamInfo(): Any? {
        return (getWatcherManager()?.getCurrentWatchingLive()?.watchingStream as? CdnStreamInfo)?.lineInfo
    }

    /**
     * Drops the stored link check, so a later CDN_AV no-stream event does not run it again.
     */
    override fun bizStopLinkMic() {
        pendingWatchRunnable = null
    }

    fun setEnterEntry(enterEntry: Int) {
        mediaRoomData.setEnterEntry(enterEntry)
    }

    private var sceneId = VoiceConstant.SCENE_ID_RADIO

    /**
     * Lun-mic channels keep the id as given; other channels let StreamSubTypeSelector adjust it
     * for the rtc and dash flags. The adjusted id goes to room data and the live service, while
     * sceneId keeps the raw id so it can be adjusted again later.
     */
    override fun setSceneId(id: Long) {
        sceneId = id
        val sid =
            if (ServiceManagerProxy.getService(IChannelCenterService::class.java).isLunMicChannel(
                    cid
                )
            )
                id
            else
                StreamSubTypeSelector.adjustSceneId(id, canWatchRtc, canWatchDash)
        MLog.info(logTag, "sceneId: $sid canWatchRtc[$canWatchRtc] canWatchDash[$canWatchDash]")
        mediaRoomData.setSceneId(sid)
        InnerMediaService.setSceneId(liveService, sid)
    }

    override fun getLiveService(): ILiveService = liveService

    fun getMediaData(): MediaRoomData = mediaRoomData

    fun getGameVoiceRoomHandler(): IGameVoiceRoomHandler? {
        return gameVoiceRoomHandler
    }

    internal var joinRoomCallback: JoinRoomCallback? = null

    override fun setJoinRoomCallback(@NotNull joinRoomCallback: JoinRoomCallback) {
        this.joinRoomCallback = joinRoomCallback
    }

    /**
     * Queued on the state machine, so the strategy updates its anchor in order with the other
     * queued calls.
     */
    fun refreshAnchorInfo(anchorUid: Long) {
        stateMachine.submitTask(Runnable {
            watchStrategy.updateWatchUid(anchorUid)
        })
    }

    override fun setOnWatchStateListener(@Nullable listener: OnWatchStateListener?) {
        watchStateListener = listener
    }

    /**
     * Link check saved by audienceCheckWatchLinkValid; onNoStream for CDN_AV runs it, and
     * bizStopLinkMic or leave drop it.
     */
    internal var pendingWatchRunnable: Runnable? = null

    override fun getMultiLiveWatchView(): YYFrameLayout? {
        return multiVideoWatcher?.getMultiLiveWatchView()
    }

    override fun getMultiVideoMicView(): YYFrameLayout? {
        return multiVideoWatcher?.getMultiVideoMicView()
    }

    /**
     * With the watcher set to null, the multi-video calls below do nothing until prepareMultiVideo
     * or initMultipleVideoContainer creates a new one.
     */
    override fun stopMultiVideo() {
        multiVideoWatcher?.stopMultiVideo()
        multiVideoWatcher = null
    }

    override fun updateMultiMicStatus(@NotNull micStatus: ArrayList<MicStatusBean>) {
        multiVideoWatcher?.updateMultiMicStatus(micStatus)
    }

    override fun updateMini(@NotNull container: FrameLayout, mini: Boolean) {
        multiVideoWatcher?.updateMultiVideoMini(container, mini)
    }

    override fun showLightEffectView(@NotNull data: MultiVideoLightItemData) {
        multiVideoWatcher?.showLightEffectView(data)
    }

    override fun closeLightEffectView() {
        multiVideoWatcher?.closeLightEffectView()
    }

    /**
     * The hide runs 30 000 ms later on whichever watcher is current then, which may be null or a
     * newer one.
     */
    fun startShowUserDetail() {
        multiVideoWatcher?.showUserInfoOnMic()
        YYTaskExecutor.postToMainThread(Runnable {
            multiVideoWatcher?.hideUserInfoOnMic()
        }, 30 * 1000L)
    }

    override fun updateMultipleVideo(@NotNull livingUsers: ArrayList<MicInfo>) {
        multiVideoWatcher?.updateMultipleVideo(livingUsers)
    }

    /**
     * Creates a watcher if there is none and clears the stored middleware info. viewGroup is cast
     * to FrameLayout, so any other ViewGroup type throws ClassCastException.
     */
    override fun initMultipleVideoContainer(
        @NotNull viewGroup: ViewGroup,
        @Nullable bgBitmap: Bitmap?,
        @Nullable eventHandler: IMultiVideoEventHandler?,
        @Nullable micContainer: ViewGroup?,
        @NotNull config: MultiVideoConfig
    ) {
        if (multiVideoWatcher == null) {
            createMultiVideoWatcher()
        }
        middleWareInfo = ""
        multiVideoWatcher?.initMultipleVideoContainer(
            viewGroup as FrameLayout?,
            bgBitmap,
            eventHandler,
            micContainer,
            config
        )
    }

    override fun audienceRegisterMultiVideoLayoutChangeListener(
        @NotNull listener: OnVideoLayoutChangeListener,
        notifyWhenAdd: Boolean
    ) {
        multiVideoWatcher?.registerMultiVideoLayoutChangeListener(
            listener, notifyWhenAdd
        )
    }

    override fun audienceUnRegisterMultiVideoLayoutChangeListener(@NotNull listener: OnVideoLayoutChangeListener) {
        multiVideoWatcher?.unRegisterMultiVideoLayoutChangeListener(listener)
    }

    /**
     * Installed only through observeLivePublishQuality. The first callback reports when
     * catonFpsColect or CustomCaptureSwitch is off, and the V2 callback reports only when both are
     * on, so one report path is live at a time.
     */
    private val publishQualityListener = object : ILivePublishQualityListener {

        override fun notifyLivePublishQuality(livePublishQuality: LivePublishQuality) {
            MLog.info("AudientLiveWatcher", "notifyLivePublishQuality $livePublishQuality")
            // Levels: NONE 0, WEAK 1, NORMAL 2, MEDIUM 3, HIGH 4, DUMP 5. A non-zero level is sent
            // as 2 for HIGH or DUMP and as 1 otherwise; for example MEDIUM gives level 3 and
            // onAnchorLag(uid, 1).
            if (!catonFpsColect || !CustomCaptureSwitch.isEnabled()) {
                var catTonLeval = 0
                when (livePublishQuality.catTonLeval) {
                    CatTonLeval.NONE -> {
                        catTonLeval = 0
                    }
                    CatTonLeval.WEAK -> {
                        catTonLeval = 1
                    }
                    CatTonLeval.NORMAL -> {
                        catTonLeval = 2
                    }
                    CatTonLeval.MEDIUM -> {
                        catTonLeval = 3
                    }
                    CatTonLeval.HIGH -> {
                        catTonLeval = 4
                    }
                    CatTonLeval.DUMP -> {
                        catTonLeval = 5
                    }
                    else -> {}
                }
                if (catTonLeval != 0)
                    lagCallbacks.forEach {
                        it.onAnchorLag(livePublishQuality.uid, if (catTonLeval == 4 || catTonLeval == 5) 2 else 1)
                    }
            }
        }

        override fun notifyLivePublishQualityV2(livePublishQuality: LivePublishQualityV2) {
            MLog.info(logTag, "notifyLivePublishQualityV2")
            if (!catonFpsColect || !CustomCaptureSwitch.isEnabled()) {
                return
            }
            // Float ratio of encoded to configured bit rate, floored at 0; 600 of 800 gives 0.75.
            // A configured rate of 0 gives infinity or NaN rather than an exception.
            var rate = livePublishQuality.encodedBitrate.toFloat() / livePublishQuality.configBitRate
            if (rate < 0) {
                rate = 0f
            }
            MLog.info(
                logTag,
                "机器卡顿: " + livePublishQuality.robotQuality.conclusion + " reason:" + livePublishQuality.robotQuality.reason + " networkQuality:" + livePublishQuality.networkQuality + " 配置码率:" + livePublishQuality.configBitRate + " 实际码率:" + livePublishQuality.encodedBitrate
                + " rate:" + rate
            )
            // The toast is shown only in debuggable builds.
            if (RuntimeContext.sIsDebuggable) {
                ToastUtils.showToast(
                    RuntimeContext.sApplicationContext,
                    "机器卡顿: " + livePublishQuality.robotQuality.conclusion + " \" +\n                    \"reason:" + livePublishQuality.robotQuality.reason + " networkQuality:" + livePublishQuality.networkQuality + " 配置码率:" + livePublishQuality.configBitRate + " 实际码率:" + livePublishQuality.encodedBitrate
                            + " rate:" + rate, Toast.LENGTH_SHORT
                )
            }
            // Lag is reported as true only when the robot conclusion equals 1.
            val isCaton = livePublishQuality.robotQuality.conclusion ==
                    1

            lagCallbacks.forEach {
                it.onAnchorLagV2(isCaton, livePublishQuality.networkQuality, rate)
            }
        }
    }

    internal fun getLiveCallback(): LiveCallback? {
        return liveCallbackRef?.get()
    }

    /**
     * The constants are sceneState values; leave sets CONFIG_EXIT_VOICE, prefetchVideo sets
     * CONFIG_ONE_MIC, and the preload choice moves to CONFIG_TEAM_BATTLE.
     */
    companion object FpsCollectConfig {
        internal const val CONFIG_AUDIENCE = 3
        private const val CONFIG_ONE_MIC = 1
        private const val CONFIG_TEAM_BATTLE = 2
        private const val CONFIG_EXIT_VOICE = 4

        /**
         * Worked out again on each read: A/B group B turns it on. In debuggable builds the
         * LIVE_CATON_SELECT setting 1 forces it on and 2 forces it off, while release builds
         * ignore the setting. Each read logs.
         */
        val catonFpsColect : Boolean //是否开启卡顿搜集
        get() {
            var catonColect = NewABDefine.CUSTOM_CATON_FPS_COLECT.test == NAB.B
            var intValue: Int = SettingFlags.getIntValue("LIVE_CATON_SELECT", 0)
            if (!RuntimeContext.sIsDebuggable) {
                intValue = 0
            }
            if (intValue == 1) {
                catonColect = true
            } else if (intValue == 2) {
                catonColect = false
            }
            MLog.info("VoiceRoom", "getCatonFpsColect catonColect:$catonColect")
            return catonColect
        }
    }




    // 加锁
    private var extraInfoSending = false

    /**
     * Latest entity per bizCode; a new start for the same code replaces the old entry, and each
     * batch sends every entry that is still here.
     */
    internal val pendingMediaEntities = hashMapOf<Int, MediaEntity>()

    /**
     * Time of the last batch attempt; a start soon after it is delayed.
     */
    private var lastSendTs = 0L
    private val sendIntervalMs = 300

    /**
     * The entity is queued before the checks, so one given before join success waits until a later
     * start call after the join starts the loop. With sendIntervalMs 300: 100 ms after the last
     * send it posts with delay 100; 400 ms after, or with a clock that went back, it sends now.
     */
    override fun startSendMediaExtraInfo(@NotNull data: MediaEntity) {
        synchronized(lock) {
            pendingMediaEntities[data.bizCode] = data
            if (extraInfoSending || !isJoinChannelSuccess()) {
                return
            }
            extraInfoSending = true
            val delay = System.currentTimeMillis() - lastSendTs
            if (delay <= sendIntervalMs && delay >= 0) {
                VoiceTaskRunner.postDelayed(sendInfoRunnable, delay)
            } else {
                sendMediaExtraInfoBatch()
            }
        }
    }

    /**
     * Only an empty queue stops the loop; the next scheduled batch then finds extraInfoSending
     * false and does not post again.
     */
    override fun stopSendMediaExtraInfo(bizCode: Int) {
        synchronized(lock) {
            pendingMediaEntities.remove(bizCode)
            if (pendingMediaEntities.isEmpty()) {
                extraInfoSending = false
            }
        }
    }

    private val sendInfoRunnable = Runnable { sendMediaExtraInfoBatch() }

    /**
     * Stamps lastSendTs even when it returns early. Otherwise it encodes all pending entities into
     * one MediaEntitySend message, sends it and posts itself again after 300 ms, so entries are
     * sent again until stopped or left.
     */
    private fun sendMediaExtraInfoBatch() {
        synchronized(lock) {
            lastSendTs = System.currentTimeMillis()
            if (!extraInfoSending || pendingMediaEntities.isEmpty()) {
                return
            }
            val data = MediaEntitySend.Builder()
                .sendInfo(pendingMediaEntities.values.toList())
                .build().let { MediaEntitySend.ADAPTER.encode(it) }
            val buffer = ByteBuffer.wrap(data)
            liveService.sendMediaExtraInfo(buffer, data.size)
            VoiceTaskRunner.postDelayed(sendInfoRunnable, sendIntervalMs.toLong())
        }
    }

    /**
     * A set with a contains check under localVideoLock, so each callback is held once.
     */
    override fun registerLocalVideoCallback(@NotNull localVideoCallback: ILocalVideoStatsCallback) {
        synchronized(localVideoLock) {
            if (!localVideoCallbacks.contains(localVideoCallback)) {
                localVideoCallbacks.add(localVideoCallback)
            }
        }
    }

    override fun unregisterLocalVideoCallback(@NotNull localVideoCallback: ILocalVideoStatsCallback) {
        synchronized(localVideoLock) {
            localVideoCallbacks.remove(localVideoCallback)
        }
    }

    /**
     * Copy-on-write list with no duplicate check, so registering twice gives two calls per lag
     * event.
     */
    override fun registerLagCallback(@NotNull onLagCallback: OnLagCallback) {
        lagCallbacks.add(onLagCallback)
    }

    override fun unRegisterLagCallback(@NotNull onLagCallback: OnLagCallback) {
        lagCallbacks.remove(onLagCallback)
    }

    override fun registerRemoteVideoCallback(@NotNull remoteVideoCallback: IRemoteVideoStatsCallback) {
        synchronized(remoteVideoLock) {
            if (!remoteVideoCallbacks.contains(remoteVideoCallback)) {
                remoteVideoCallbacks.add(remoteVideoCallback)
            }
        }
    }

    override fun unregisterRemoteVideoCallback(@NotNull remoteVideoCallback: IRemoteVideoStatsCallback) {
        synchronized(remoteVideoLock) {
            remoteVideoCallbacks.remove(remoteVideoCallback)
        }
    }

    /**
     * The list is created the first time a bizCode is used; unregistering leaves an empty list in
     * the map.
     */
    override fun registerMediaExtraInfoReceiver(bizCode: Int, @NotNull listener: OnRecvMediaExtraInfoListener) {
        synchronized(lock) {
            var listeners = mediaExtraReceivers[bizCode]
            if (listeners == null) {
                listeners = mutableListOf()
                mediaExtraReceivers[bizCode] = listeners
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun unRegisterMediaExtraInfoReceiver(bizCode: Int, @NotNull listener: OnRecvMediaExtraInfoListener) {
        synchronized(lock) {
            val listeners = mediaExtraReceivers[bizCode]
            listeners?.remove(listener)
        }
    }

    /**
     * Turning reports off passes a null listener.
     */
    override fun observeLivePublishQuality(startReport: Boolean) {
        if (startReport) {
            liveService.videoLiveService.observeLivePublishQuality(true, publishQualityListener)
        } else {
            liveService.videoLiveService.observeLivePublishQuality(false, null)
        }
    }

    override fun isJoinChannelSuccess(): Boolean = joinRoomState == JoinRoomState.SUCCESS

    /**
     * Holds the latest publish request made before join success; a newer request replaces it, so
     * only the last one runs at join.
     */
    private var publishAudioRunnable: Runnable? = null

    /**
     * On SUCCESS a publish asked for before the join runs now, and the media services hear of it.
     */
    internal fun setJoinRoomState(state: JoinRoomState) {
        joinRoomState = state
        if (state == JoinRoomState.SUCCESS) {
            publishAudioRunnable?.run()
            publishAudioRunnable = null
            voiceCallbacks.forEach { it.onJoinSuccess() }
        }
    }
    /**
     * Bit mask of enabled audio sources; 0 means local audio is stopped.
     */
    private var publishAudioSource: Int = 0

    override fun enablePublishAudio(audioSource: Int) {
        prepareEnablePublishAudio(true, audioSource)
    }

    override fun disablePublishAudio(audioSource: Int) {
        prepareEnablePublishAudio(false, audioSource)
    }

    /**
     * Builds the change as a runnable that reads the mask when it runs; it runs at once if joined,
     * otherwise setJoinRoomState runs it. Example: mask 1 plus enable 2 gives 3 and mode 2;
     * disable 1 then gives 2 and mode 1; disable 2 gives 0 and stops local audio.
     */
    private fun prepareEnablePublishAudio(enable: Boolean, audioSource: Int) {
        MLog.info(logTag, "doEnablePublishAudio enable 0 $enable, su:${isJoinChannelSuccess()}")
        publishAudioRunnable = Runnable {
            FeatureLog.i(
                logTag,
                "doEnablePublishAudio enable: $enable, current source: $publishAudioSource, add source: $audioSource"
            )
            var newSrc = if (enable) publishAudioSource or audioSource else publishAudioSource and audioSource.inv()
            if (publishAudioSource == newSrc) {
                return@Runnable
            }

            if (newSrc == 0) {
                publishAudioSource = 0
                liveService.audioLiveService.stopLocalAudioStream(true)
                voiceCallbackRef?.get()?.onMicStatus(false)
                return@Runnable
            }

            val audioLiveService = liveService.audioLiveService
            // Commits the new mode and mask, and reports the mic as on, only when
            // stopLocalAudioStream(false) returns 0; any other result or null leaves the mask
            // unchanged.
            val ret = audioLiveService.stopLocalAudioStream(false)
            MLog.info(logTag, "enable:$ret, newSrc:$newSrc")
            if (ret?.toInt() == 0) {
                audioLiveService.setAudioSourceType(toPublishMode(newSrc))
                publishAudioSource = newSrc
                voiceCallbackRef?.get()?.onMicStatus(true)
            }
        }

        if (isJoinChannelSuccess()) {
            publishAudioRunnable?.run()
            publishAudioRunnable = null
        }
    }

    override fun setMicVolume(volume: Int) {
        liveService.audioLiveService.setMicVolume(volume)
    }

    /**
     * Both bits 1 and 2 give 2, only bit 1 gives 0 and only bit 2 gives 1; other bits are ignored,
     * so 5 gives 0. A mask with neither bit, such as 4, throws inside the publish runnable.
     */
    private fun toPublishMode(newSrc: Int): Int {
        return when {
            (newSrc and 3) == 3 -> {
                2
            }
            (newSrc and 1) == 1 -> {
                0
            }
            (newSrc and 2) == 2 -> {
                1
            }
            else -> {
                throw Exception("illegal audio source to convert to publish mode")
            }
        }
    }

    override fun getEnabledPublishAudioSource(): Int = publishAudioSource

    override fun updateCurrentLiveAnchor(anchorUid: Long) {
        super.updateCurrentLiveAnchor(anchorUid)
        mediaRoomData.setAnchorUid(anchorUid)
    }

    fun getCurrentWatchingStreamInfo(): StreamInfo? {
        return getWatcherManager()?.getCurrentWatchingLive()?.watchingStream
    }

    private var thunderInfoSender: ThunderInfoSender? = null

    /**
     * The sender is created on first use; leave destroys it, and the next start creates a new one.
     */
    override fun startSendInfoToThunder(@NotNull data: MediaEntity) {
        if (thunderInfoSender == null) {
            thunderInfoSender = ThunderInfoSender(liveService)
        }
        thunderInfoSender?.startSendMediaExtraInfo(data)
    }

    override fun stopSendInfoToThunder(bizCode: Int) {
        thunderInfoSender?.stopSendMediaExtraInfo(bizCode)
    }

    private fun releaseThunderInfoSender() {
        thunderInfoSender?.let {
            it.destroy()
            thunderInfoSender = null
        }
    }

    /**
     * Forwarded only while the watched stream is Thunder video; a null uid becomes "0".
     */
    override fun onThunderVideoSizeChanged(@Nullable uid: String?, width: Int, height: Int, rotation: Int) {
        if (getWatcherManager()?.getCurrentWatchingLive()?.watchingStream?.type == StreamType.STREAM_TYPE_THUNDER_VIDEO) {
            watchLiveCallback.onVideoSizeChanged(uid ?: "0", width, height, rotation)
        }
    }

    override fun onThunderVideoPlay(@Nullable uid: String?, width: Int, height: Int, elapsed: Int) {
        if (getWatcherManager()?.getCurrentWatchingLive()?.watchingStream?.type == StreamType.STREAM_TYPE_THUNDER_VIDEO) {
            watchLiveCallback.onRemoteVideoPlay(uid ?: "0", width, height, elapsed, false)
        }
    }

    /**
     * Stops are forwarded only while video mode is off.
     */
    override fun onThunderVideoStopped(@Nullable uid: String?) {
        if (!videoMode) {
            watchLiveCallback.onRemoteVideoStopped(uid, StreamType.STREAM_TYPE_THUNDER_VIDEO)
        }
    }

    override fun onAudioPlayData(
        @Nullable data: ByteArray?,
        cpt: Long,
        pts: Long,
        @Nullable uid: String?,
        duration: Long
    ) {
        // A null uid gives 0; a non-numeric uid makes toLong throw NumberFormatException.
        watchLiveCallback.onAudioPlayData(data, cpt, pts, uid?.toLong() ?: 0L, duration)
    }

    override fun onAudioPlaySpectrumData(@Nullable data: ByteArray?) {
        watchLiveCallback.onAudioPlaySpectrumData(data)
    }

    override fun onAudioRenderPcmData(@Nullable data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {
        watchLiveCallback.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
    }

    override fun onPlayVolumeIndication(@NotNull speakers: MutableList<VolumeInfo>, totalVolume: Int) {
        watchLiveCallback.onPlayVolumeIndication(speakers, totalVolume)
    }

    override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
        watchLiveCallback.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
    }

    override fun onAudioCapturePcmData(@Nullable data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {
        watchLiveCallback.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
    }

    override fun onSendAppMsgDataFailedStatus(status: Int) {
        watchLiveCallback.onSendAppMsgDataFailedStatus(status)
    }

    /**
     * App messages go to the watch callback and are also decoded as extra info for the receivers
     * of each bizCode.
     */
    override fun onRecvUserAppMsgData(@Nullable data: ByteArray?, @Nullable uid: String?) {
        watchLiveCallback.onRecvUserAppMsgData(data, uid)
        // 数据转发给到对应索引的业务
        dispatchMediaExtraInfo(uid, data)
    }

    override fun onLocalVideoStats(@Nullable stats: LocalVideoStatus?) {
        watchLiveCallback.onLocalVideoStats(stats)
    }

    override fun onRemoteVideoStatsOfUid(@Nullable uid: String?, @NotNull stats: RemoteVideoStats) {
        watchLiveCallback.onRemoteVideoStatsOfUid(uid, stats)
    }

    override fun onPublishStreamToCDNStatus(@Nullable url: String?, errorCode: Int) {
        watchLiveCallback.onPublishStreamToCDNStatus(url, errorCode)
    }

    override fun onFirstLocalVideoFrameSent(elapsed: Int) {
        watchLiveCallback.onFirstLocalVideoFrameSent(elapsed)
    }

    override fun onJoinRoomSuccess(@Nullable room: String?, @Nullable uid: String?, elapsed: Int) {
        watchLiveCallback.onJoinRoomSuccess(room, uid, elapsed)
    }

    override fun onLeaveRoom(@Nullable status: Int?) {
        watchLiveCallback.onLeaveRoom(status)
    }

    override fun onError(error: Int) {
        watchLiveCallback.onError(error)
    }

    /**
     * Null or empty buffers are dropped, and a decode error is logged and the message dropped.
     * Listeners are called while holding lock, so a slow listener delays register, unregister and
     * the send loop.
     */
    private fun dispatchMediaExtraInfo(uid: String?, buffer: ByteArray?) {
        if (buffer != null && buffer.isNotEmpty()) {
            try {
                val media = MediaEntitySend.ADAPTER.decode(buffer)
                if (media?.sendInfo != null && media.sendInfo.isNotEmpty()) {
                    // 数据转发给到对应索引的业务
                    synchronized(lock) {
                        media.sendInfo.forEach {
                            mediaExtraReceivers[it.bizCode]?.forEach { listener ->
                                listener.onRecvMediaExtraInfo(uid, it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                MLog.error(logTag, "onReceiveMediaExtraInfoCallback")
            }
        }
    }

    internal val localVideoLock = Any()
    /**
     * Copy-on-write, so both quality callbacks can loop over it while it changes.
     */
    internal val lagCallbacks = CopyOnWriteArrayList<OnLagCallback>()
    internal var localVideoCallbacks = mutableSetOf<ILocalVideoStatsCallback>()
    internal val remoteVideoLock = Any()
    internal var remoteVideoCallbacks = mutableSetOf<IRemoteVideoStatsCallback>()

    /**
     * Reacts to stream changes for channelId; strategy calls are queued on stateMachine, while
     * flag updates and preload choice happen right away on the calling thread.
     */
    private inner class WatchStreamListener(private val channelId: String) : StreamStatusListener() {
        override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
            MLog.info(logTag, "onStreamArrive state:" + sceneState + ", added:" + added + ", type:" + type + ", isPreLoad:" + joinPending + ", " +
                    "holder:" + holder + ", mPauseAllPendingWatch:" + cdnStopped + ", mCuUid:" + getCurrentLiveAnchor())

            // The block runs only while streamArrived is false; the flag is set true on every
            // arrival, so later arrivals skip the dash check until it is cleared again.
            if (!streamArrived) {
                if (type === StreamType.STREAM_TYPE_CDN_AV) {
                    val hasDash = added.firstOrNull {
                        it.subType === StreamSubType.STREAM_SUBTYPE_CDN_DASH
                    } != null
                    // Only a change in dash availability chooses the sub type again, and not in
                    // the preload role; lun-mic channels are offered neither rtc nor dash.
                    if (hasDash != canWatchDash) {
                        MLog.info(logTag, "dash permission $canWatchDash change to $hasDash")
                        canWatchDash = hasDash
                        if (sceneState != CONFIG_ONE_MIC) {
                            val channelCenterService = ServiceManagerProxy.getService(IChannelCenterService::class.java)
                            val isMic = channelCenterService.isLunMicChannel(channelId)
                            preferStreamSubType = StreamSubTypeSelector.chooseSubType(
                                    canWatchRtc && !isMic,
                                    canWatchDash && !isMic)
                            stateMachine.submitTask(Runnable { watchStrategy.updateStreamType(preferStreamSubType ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV) })
                        }
                    }
                } else if (type === StreamType.STREAM_TYPE_THUNDER_VIDEO) {

                }
            }
            streamArrived = true

            if (isCdnVideoType(type)) {
                val isPre = sceneState == CONFIG_ONE_MIC && joinPending
                // Preload selection needs a non-empty list, the preload role and a pending join;
                // moving to CONFIG_TEAM_BATTLE stops it repeating.
                if (!added.isEmpty() && isPre) {
                    // The preload pick prefers preferStreamSubType, or FLV while it is still null.
                    val preloadCodeRate: String = ServiceManagerProxy.getService(IMediaRoomService::class.java).getPreloadCodeRate()
                    // the third parameter is left at its default value
                    preloadStream = StreamSelector.selectStream(preloadCodeRate, added, matchTypeIfExist = preferStreamSubType ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV)
                    if (!cdnStopped) {
                        streamPreloader?.streamInfo = preloadStream
                    }
                    sceneState = CONFIG_TEAM_BATTLE
                }
            }
            // Strategy calls go through the state machine, so they wait for the room to run and
            // keep arrival order.
            stateMachine.submitTask(Runnable {
                // Thunder video arrivals reach the strategy when the first added stream belongs to
                // the current anchor or video mode is off; all other types always do.
                if (type === StreamType.STREAM_TYPE_THUNDER_VIDEO) {
                    val streamInfo = added.firstOrNull()
                    val isAnchorStream = streamInfo?.uid == getCurrentLiveAnchor().toString()
                    if (isAnchorStream || !videoMode) {
                        watchStrategy.onStreamArrive(holder, added, type)
                    }
                } else {
                    watchStrategy.onStreamArrive(holder, added, type)
                }
            })
            // Reports the time since bizStartTs under live/streamselect with return code 0.
            if (type === StreamType.STREAM_TYPE_CDN_AV) {
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", SystemClock.elapsedRealtime() - bizStartTs, "0")
            }

            switchToHdIfSd()
        }
        // Acts only when the asked-for rate is something other than empty, sd or auto, such as hd.
        // If the current live has a view and is watching sd, it asks for hd, and codeRate becomes
        // hd only if that is accepted. It reads the watcherManager field, so it does nothing
        // before one exists.
        private fun switchToHdIfSd() {
            if (StringUtils.isEmpty(codeRate) || "sd" == codeRate || "auto" == codeRate) return
            val currentLive = watcherManager?.currentWatchingLive
            val streamInfo = currentLive?.watchingStream
            val currentCodeRate = streamInfo?.codeRate
            val view = currentLive?.watchingView
            if (view != null && "sd" == currentCodeRate) { // 主播可能开推高清了，优先给高清
                if (watcherManager?.changeToCodeRate("hd", null) == true) {
                    codeRate = "hd"
                    if (SystemUtils.isShowEnvSetting()) {
                        ToastUtils.showToast(RuntimeContext.sApplicationContext, "主播高清开播，切换到高清观看！！", Toast.LENGTH_SHORT)
                    }
                }
            }
        }

        override fun onStreamLeave(holder: StreamHolder, leaved: List<StreamInfo>, type: StreamType) {
            super.onStreamLeave(holder, leaved, type)
            // Queued, so the strategy sees streams leave in order with arrivals.
            stateMachine.submitTask(Runnable { watchStrategy.onStreamLeave(holder, leaved, type) })
        }

        override fun onNoStream(holder: StreamHolder, type: StreamType) {
            MLog.info(logTag, "onNoStream type:$type, holder:$holder")
            stateMachine.submitTask(Runnable { watchStrategy.onNoStream(holder, type) })
            // For CDN_AV it marks a broadcast switch and runs the stored link check; that check
            // stores a fresh runnable, but the next line clears it, so each stored check runs at
            // most once here.
            if (type === StreamType.STREAM_TYPE_CDN_AV) {
                switchingBroadcast = true
                pendingWatchRunnable?.run()
                pendingWatchRunnable = null
            }
        }
    }
}

/**
 * A single-method interface, so a listener in mediaEventListeners can be a lambda.
 */
fun interface MediaEventListener {
    fun onFirstVideoFrameSent()
}
