/*
 * Manages live video watching for one voice room, identified by cid, and keeps one StateContainer
 * and one AbstractWatcher per stream uid in two concurrent maps. Each entry point (watchLive,
 * preWatchCdnLive, watchPreviewLive, changeToCodeRate) gets or creates the uid's container,
 * records its From and makes it currentContainer. It then gets or creates a watcher that matches
 * the stream type: a SimpleCdnWatcher for CDN streams and a ThunderWatcher for Thunder video.
 * Watchers report back through the shared watcherCallback, which forwards media events to
 * watchLiveCallback and routes state changes to the UI and to watchStateListener. onDestroy tears
 * down every watcher and clears the containers.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import android.view.ViewGroup
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.extensions.onUi
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.hiyo.voice.base.mediav1.protocal.OnParseVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatcherStateListener
import com.yy.hiyo.voice.base.mediav1.protocal.ParseFail
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.voice.mediav1impl.watcher.AbstractWatcher
import com.yy.voice.mediav1impl.watcher.CodeRateInfo
import com.yy.voice.mediav1impl.watcher.SimpleCdnWatcher
import com.yy.voice.mediav1impl.watcher.ThunderWatcher
import com.yy.voice.mediav1impl.watcher.WatchLiveConfig
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.component.business.utils.ATHVideoUtils
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class VoiceRoomLiveManager(
    private val cid: String,
    private val liveService: ILiveService,
    context: Context,
    dataProvider: MediaRoomDataProvider,
    private val streamManager: IStreamManager
) : BaseRoomMediaService(context, dataProvider), IWatcherManager {
    init {
        // Asks the video play service to initialise its SDK, with a null argument, when the
        // manager is constructed and before any watcher exists.
        ServiceManagerProxy.getService(IVideoPlayService::class.java).initVideoPlaySdk(null)
    }

    private val tag: String = "VoiceRoomLiveManager_$cid"


    /**
     * Keyed by stream uid as a string. Entries are created on demand by getOrCreateContainer and
     * are only removed all at once, in onDestroy.
     */
    private val stateContainers = ConcurrentHashMap<String, StateContainer>()
    /**
     * Guards the iterations in enableAudioPlaySpectrum and onDestroy. getOrCreateContainer writes
     * to the map without taking this lock.
     */
    private val stateLock = Object()
    /**
     * The container most recently touched by an entry point. getCurrentWatchingLive and
     * changeToCodeRate read the stream and view being watched from it.
     */
    private var currentContainer: StateContainer? = null
    /**
     * A single listener, replaced by each call to setOnWatchFailCallback. onWatchStateChange
     * filters what it receives.
     */
    private var watchStateListener: OnWatcherStateListener? = null
    /**
     * Copy-on-write lists let callbacks be registered or removed while they are being iterated.
     * addIfAbsent keeps registrations unique, and null entries are accepted.
     */
    internal var parseFailCallbacks = CopyOnWriteArrayList<OnParseVideoFailCallback?>()
    /**
     * Uses the same uid keys as stateContainers, so a uid's watcher and container are looked up
     * with the same string.
     */
    private val watcherMap = ConcurrentHashMap<String, AbstractWatcher>()
    private val watcherLock = Object()

    /**
     * The shared preview surface is built on first use, by preWatchCdnLive, getPreVideoView or
     * getCacheWatchView, and then reused for the manager's lifetime.
     */
    private val preVideoView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ThunderPlayerView(context) }

    internal val watchFailCallbacks = CopyOnWriteArrayList<OnWatcherStateListener?>()



    /**
     * Renders into the shared preVideoView instead of a caller-supplied view. It calls the
     * watcher's startWatch, not startWatching, and marks the container as PREVIEW.
     */
    fun preWatchCdnLive(streamInfo: CdnStreamInfo) {
        MLog.info(tag, "preWatchCdnLive streamInfo:$streamInfo")
        val container = getOrCreateContainer(streamInfo.uid).apply {
            from = From.PREVIEW
        }
        currentContainer = container
        getOrCreateWatcher(streamInfo, container)
            .startWatch(streamInfo, preVideoView)
    }

    /**
     * After the base class stores the callback, the shared watcherCallback is passed again to
     * every watcher that already exists, under watcherLock.
     */
    override fun setWatchLiveCallback(callback: Any) {
        super.setWatchLiveCallback(callback)
        synchronized(watcherLock) {
            watcherMap.forEach {
                it.value.updateWatcherCallback(watcherCallback)
            }
        }
    }

    /**
     * True when any container is PLAYING, whatever its From, so a normal watch also counts as
     * preview playback.
     */
    override fun isPlayingPreVideo(): Boolean {
        return stateContainers.values.any { it.state == State.PLAYING }
    }

    /**
     * Checks only the type of the stream the uid is watching, not whether it is playing or
     * loading.
     */
    override fun isCdnPlaying(uid: String): Boolean {
        return stateContainers[uid]?.watchingStream is CdnStreamInfo
    }

    override fun hasCdnPlay(): Boolean {
        return stateContainers.values.any { it.watchingStream is CdnStreamInfo }
    }

    /**
     * Containers are only cleared in onDestroy, so this stays false from the first watch until the
     * manager is destroyed.
     */
    override fun waitStartWatch(): Boolean {
        return stateContainers.isEmpty()
    }

    override fun watchLive(
        streamInfo: StreamInfo,
        watchingView: ViewGroup?,
        from: From
    ) {
        MLog.info(tag, "watchLive stream:$streamInfo, v:$watchingView, isDestroy:$isDestroy")
        // After destruction a watch request is dropped without any callback. A null view is
        // dropped the same way.
        if (isDestroy) {
            return
        }
        if (watchingView == null) {
            return
        }
        getOrCreateContainer(streamInfo.uid).apply {
            this.from = from
        }.run {
            currentContainer = this
            // The two branches differ only in the third WatchLiveConfig flag, which is true just
            // for CHANGE_CODE_RATE.
            when (from) {
                From.CHANGE_CODE_RATE -> {
                    getOrCreateWatcher(streamInfo, this).startWatching(
                        watchingView,
                        streamInfo,
                        WatchLiveConfig(false, false,
                            true, from.mutateVoice
                        )
                    )
                }
                else -> {
                    getOrCreateWatcher(streamInfo, this).startWatching(
                        watchingView,
                        streamInfo,
                        WatchLiveConfig(false, false,
                            false, from.mutateVoice
                        )
                    )
                }
            }

        }
    }

    /**
     * Parses the middleware string into line streams, picks the "sd" line and hands it to
     * watchLive as EXT_LIST_PREVIEW. Each failure is reported as a ParseFail through
     * parseFailCallback.
     */
    fun watchPreviewLive(middleWareInfo: String, container: ViewGroup) {
        MLog.info(tag, "loadExtVideo info: $middleWareInfo, container:$container")
        // Logs the error and passes it to parseFailCallback, which notifies registered listeners
        // on the UI thread only when there are any.
        fun onParseFail(type: ParseFail, errorMsg: String) {
            MLog.error(tag, errorMsg)
            parseFailCallback.onParseVideoFailCallback(type, errorMsg)
        }
        if (middleWareInfo.isEmpty()) {
            onParseFail(
                ParseFail.ERR_INPUT_ERROR,
                "argument invalid. cid or middleWare is null or empty."
            )
            return
        }
        val streamList = ATHVideoUtils.parseLineStreamInfo(middleWareInfo)
        if (streamList.isNullOrEmpty()) {
            onParseFail(
                ParseFail.ERR_NO_CDN,
                "midwareinfo parse without cdn info"
            )
            return
        }
        // If no "sd" line can be selected from a non-empty list, this is reported as ERR_NO_CDN
        // with its own message.
        StreamSelector.findLineStream("sd", streamList)?.run {
            watchLive(streamInfo = StreamInfoFactory.toCdnStreamInfo(this), container, From.EXT_LIST_PREVIEW)
        } ?: onParseFail(
            ParseFail.ERR_NO_CDN,
            "get cdn from list error"
        )
    }

    fun hasVideoPlaying(): Boolean {
        return stateContainers.values.any { it.state == State.PLAYING }
    }

    /**
     * Finds a CDN container that has a view. When several match, the last one visited wins; when
     * none match, null is passed as the view.
     */
    override fun enableAudioPlaySpectrum(enable: Boolean) {
        var targetView: ViewGroup? = null
        synchronized(stateLock) {
            stateContainers.forEach { entry ->
                if (entry.value.watchingStream is CdnStreamInfo && entry.value.watchingView != null) {
                    targetView = entry.value.watchingView
                }
            }
        }
        InnerMediaService.setRemoteViewVisible(
            liveService,
            enable,
            targetView
        )
    }

    /**
     * Only the watcher is released. The watcher stays in watcherMap and the container stays in
     * stateContainers, so a later watch for the uid reuses both.
     */
    override fun stopWatchLive(uid: String) {
        val state = stateContainers[uid]
        MLog.info(tag, "stopWatchLive uid:$uid, state:$state")
        getWatcher(uid)?.run {
            release()
        }
    }

    fun stopPreviewLive() {
        MLog.info(tag, "stopPreviewVideo")
        stopWatchCdn()
    }

    /**
     * The Long uid is turned into the string key. It is true only while the container is LOADING
     * or PLAYING and still has a view.
     */
    fun isLoadingOrWatching(uid: Long): Boolean {
        return stateContainers[uid.toString()]?.run {
            (state == State.PLAYING || state == State.LOADING) && watchingView != null
        } ?: false
    }

    override fun getCurrentWatchingLive(): StateContainer? {
        return currentContainer
    }

    /**
     * Returns true whenever a matching stream is found, even if no switch happens because the view
     * is null or the manager is destroyed. Example: a non-DASH CDN stream for uid "100" with
     * codeRate "auto" is searched as codeRate "hd" for uid "100", but the label is built with
     * "auto".
     */
    override fun changeToCodeRate(
        codeRate: String,
        callback: OnNoMatchCodeRateCallback?
    ): Boolean {
        MLog.info(tag, "changeToCodeRate find:$codeRate")
        val info = getCurrentWatchingLive()?.watchingStream
        val view = getCurrentWatchingLive()?.watchingView
        // Candidates come from the stream manager's current holder, not from the watched
        // container.
        val streams = streamManager.getStreamHolder().getStreams()
        when (info?.type) {
            StreamType.STREAM_TYPE_CDN_AV -> {
                var findRate = codeRate
                if (info.subType != StreamSubType.STREAM_SUBTYPE_CDN_DASH && codeRate == "auto") {
                    // "auto" is looked up as "hd", as StreamSelector does for CDN streams
                    findRate = "hd"
                }
                // A DASH stream ignores the requested rate and takes the watched uid's first DASH
                // entry. Any other subtype needs an exact match on uid, subtype and codeRate.
                val targetinfo = (if (info.subType == StreamSubType.STREAM_SUBTYPE_CDN_DASH) {
                    streams.firstOrNull {
                        it.subType == StreamSubType.STREAM_SUBTYPE_CDN_DASH && it.uid == info.uid
                    }
                } else {
                    streams.firstOrNull {
                        it.subType == info.subType && it.codeRate == findRate && it.uid == info.uid
                    }
                })
                if (targetinfo != null) {
                    // beforeChangeCodeRate is posted to the main thread, while codeRadeChangeInfo
                    // below runs on the caller's thread.
                    YYTaskExecutor.postToMainThread {
                        callback?.beforeChangeCodeRate()
                    }
                    // Switching marks the target uid's container as CHANGE_CODE_RATE and makes it
                    // current before telling the watcher.
                    if (view != null && !isDestroy) {
                        getOrCreateContainer(targetinfo.uid).apply {
                            from = From.CHANGE_CODE_RATE
                        }.run {
                            currentContainer = this
                            getOrCreateWatcher(targetinfo, this).switchCodeRate(
                                targetinfo, codeRate,
                                view
                            )
                        }
                    }
                    callback?.codeRadeChangeInfo(
                        StreamSelector.buildStreamLabel(
                            targetinfo, codeRate = codeRate
                        )
                    )

                    return true
                } else {
                    MLog.error(tag, "can't find ${info.subType} stream!!!")
                    YYTaskExecutor.postToMainThread {
                        callback?.onNoCodeRate()
                    }
                }
                return false
            }
            // Thunder video matches on the watched uid and subtype only. The requested codeRate is
            // passed to the watcher unchanged.
            StreamType.STREAM_TYPE_THUNDER_VIDEO -> {
                val targetinfo = streams.firstOrNull {
                    it.subType == info.subType && it.uid == info.uid
                }
                if (targetinfo != null) {
                    if (view != null && !isDestroy) {
                        getOrCreateContainer(targetinfo.uid).apply {
                            from = From.CHANGE_CODE_RATE
                        }.run {
                            currentContainer = this
                            getOrCreateWatcher(targetinfo, this).switchCodeRate(
                                targetinfo, codeRate, view
                            )
                        }

                    }
                    callback?.codeRadeChangeInfo(
                        StreamSelector.buildStreamLabel(
                            targetinfo, codeRate = codeRate
                        )
                    )
                    return true
                } else {
                    MLog.error(tag, "can't find ${info.subType} stream!!!")
                    YYTaskExecutor.postToMainThread {
                        callback?.onNoCodeRate()
                    }
                    return false
                }
            }
            else -> {
            }
        }
        MLog.error(
            tag, "currentStream " + (info?.subType ?: "null")
                    + " can not change"
        )
        YYTaskExecutor.postToMainThread {
            callback?.onNoCodeRate()
        }
        return false
    }

    fun setPreviewTotalShow() {

    }

    override fun getPreVideoView(): ViewGroup? {
        return preVideoView
    }


    /**
     * Duplicates are skipped by a contains check, and null is accepted as an entry.
     */
    fun registerOnWatchVideoFailCallback(callback: OnWatcherStateListener?) {
        if (!watchFailCallbacks.contains(callback)) {
            watchFailCallbacks.add(callback)
        }
    }

    fun unRegisterOnWatchVideoFailCallback(callback: OnWatcherStateListener?) {
        watchFailCallbacks.remove(callback)
    }

    /**
     * Replaces any earlier listener. Only one watchStateListener is kept.
     */
    fun setOnWatchFailCallback(onWatcherFailCallback: OnWatcherStateListener) {
        this.watchStateListener = onWatcherFailCallback
    }


    fun registerOnParseVideoFailCallback(callback: OnParseVideoFailCallback?) {
        parseFailCallbacks.addIfAbsent(callback)
    }

    fun unRegisterOnParseVideoFailCallback(callback: OnParseVideoFailCallback?) {
        parseFailCallbacks.remove(callback)
    }

    /**
     * Falls back to the preview view, which creates it lazily when no container or view is
     * current.
     */
    fun getCacheWatchView(): ViewGroup? = getCurrentWatchingLive()?.watchingView ?: getPreVideoView()

    override fun onJoinSuccess() {
        super.onJoinSuccess()
    }

    /**
     * Destroys all watchers first. Then it calls bindLiveView with each container's From for every
     * container that still has a view, and finally clears the containers and the parse-fail
     * listeners.
     */
    override fun onDestroy() {
        super.onDestroy()

        synchronized(watcherLock) {
            watcherMap.forEach {
                it.value.destroy()
            }
        }

        synchronized(stateLock) {
            stateContainers.forEach { entry ->
                entry.value.watchingView?.run {
                    InnerMediaService.bindLiveView(
                        liveService,
                        this,
                        entry.value.from
                    )
                }
            }
            stateContainers.clear()
        }
        parseFailCallbacks.clear()

    }


    /**
     * Destroys only CDN watchers that still hold a view, and leaves them in watcherMap. Thunder
     * watchers are left untouched.
     */
    override fun stopWatchCdn() {
        synchronized(watcherLock) {
            watcherMap.forEach {
                if (it.value is SimpleCdnWatcher && it.value.watcherState.watchingView != null) {
                    MLog.info(tag, "stopWatchCdn stream:${it.value.watcherState.watchingStream}")
                    it.value.destroy()
                }
            }
        }
    }

    private fun getWatcher(streamUid: String): AbstractWatcher? {
        return watcherMap[streamUid]
    }

    /**
     * The uid selects the watcher. A newly built watcher receives the given container, while a
     * reused one keeps the container it was built with.
     */
    private fun getOrCreateWatcher(info: StreamInfo, container: StateContainer): AbstractWatcher {
        val lastOne = watcherMap[info.uid]
        val instance = if (lastOne == null) {
            val watcher = when (info) {

                is ThunderVideoStreamInfo -> {
                    ThunderWatcher(cid, liveService, container, dataProvider)
                }
                is CdnStreamInfo -> SimpleCdnWatcher(cid, liveService, container, dataProvider)
                else -> null
            }
            // Only ThunderVideoStreamInfo and CdnStreamInfo are accepted for a new uid. Any other
            // type leaves watcher null and makes the !! throw.
            watcherMap[info.uid] = watcher!!
            watcher
        } else {
            // a watcher of the wrong kind for this stream is destroyed and replaced
            when (info) {
                is CdnStreamInfo -> {
                    if (lastOne !is SimpleCdnWatcher) {
                        lastOne.destroy()
                        SimpleCdnWatcher(cid, liveService, container, dataProvider)
                    } else {
                        lastOne
                    }
                }
                is ThunderVideoStreamInfo -> {
                    if (lastOne !is ThunderWatcher) {
                        lastOne.destroy()
                        ThunderWatcher(cid, liveService, container, dataProvider)
                    } else {
                        lastOne
                    }
                }
                else -> lastOne
            }.apply {
                watcherMap[info.uid] = this
            }
        }
        // These settings are applied again on every reuse, so a provider set later through
        // setEnterEntryProvider reaches watchers that already exist.
        instance.apply {
            updateSelectedCid(cid)
            attachContext(context)
            updateEnterEntryProvider(enterEntryProvider)
            updateWatcherCallback(watcherCallback)
        }
        return instance
    }

    /**
     * A new container starts from StateContainer(null) and is stored before it is returned, so
     * later calls for the same uid get the same object.
     */
    private fun getOrCreateContainer(uid: String): StateContainer {
        var container = stateContainers[uid]
        if (container == null) {
            container = StateContainer(null)
            stateContainers[uid] = container
        }
        return container

    }

    /**
     * One object is shared by every watcher. Each override calls the WatchStateHost super method
     * first and then forwards the event.
     */
    private val watcherCallback = object : WatchStateHost(this) {

        override fun onVideoPlay(stream: StreamInfo, width: Int, height: Int, elapsed: Int) {
            super.onVideoPlay(stream, width, height, elapsed)
            stream
                .takeIf {
                    // Events pass only when the uid's container is watching a stream of the same
                    // type. For example, if the container now holds a CdnStreamInfo, a late event
                    // from a Thunder video stream for that uid is dropped.
                    stateContainers[it.uid]?.watchingStream?.type == it.type
                }
                ?.run {
                    // The last argument is true only for STREAM_TYPE_CDN_AV streams.
                    watchLiveCallback?.onRemoteVideoPlay(
                        uid,
                        width,
                        height,
                        elapsed,
                        type == StreamType.STREAM_TYPE_CDN_AV
                    )
                }
        }

        override fun onVideoSizeChanged(stream: StreamInfo, width: Int, height: Int, rotation: Int) {
            super.onVideoSizeChanged(stream, width, height, rotation)
            stream
                .takeIf { stateContainers[it.uid]?.watchingStream?.type == it.type }
                ?.run {
                    watchLiveCallback?.onVideoSizeChanged(uid, width, height, rotation)
                }
        }

        override fun onVideoStopped(stream: StreamInfo) {
            super.onVideoStopped(stream)
            // Unlike play and size events, stop events are forwarded without checking the
            // container's stream type.
            stream.run {
                watchLiveCallback?.onRemoteVideoStopped(uid, type)
            }
        }

        override fun onAudioPlayData(
            uid: Long,
            data: ByteArray?,
            pts: Long,
            duration: Long,
            cpt: Long
        ) {
            super.onAudioPlayData(uid, data, pts, duration, cpt)
            // The arguments are forwarded in a different order than they arrive: data, cpt, pts,
            // uid, then duration.
            watchLiveCallback?.onAudioPlayData(
                data,
                cpt,
                pts,
                uid,
                duration
            )
        }

        override fun onAudioPlaySpectrumData(bands: ByteArray?) {
            super.onAudioPlaySpectrumData(bands)
            watchLiveCallback?.onAudioPlaySpectrumData(bands)
        }

        override fun onAudioRenderPcmData(
            data: ByteArray?,
            dataSize: Int,
            duration: Long,
            sampleRate: Int,
            channel: Int
        ) {
            super.onAudioRenderPcmData(
                data, dataSize,
                duration, sampleRate,
                channel
            )
            watchLiveCallback?.onAudioRenderPcmData(
                data,
                dataSize,
                duration,
                sampleRate,
                channel
            )
        }

        override fun onAudioVolumeIndication(speakers: List<VolumeInfo>, totalVolume: Int) {
            super.onAudioVolumeIndication(speakers, totalVolume)
            watchLiveCallback?.onPlayVolumeIndication(speakers, totalVolume)
        }

        override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
            super.onRecvMediaExtraInfo(uid, data, dataLen)
            watchLiveCallback?.onRecvMediaExtraInfo(uid, data, dataLen)
        }


        override fun onWatchStateChange(
            state: StateContainer,
            reason: WatchState,
            msg: String?
        ) {
            super.onWatchStateChange(state, reason, msg)
            // Reads isDestroy once, so the log line and the forwarding check below use the same
            // value.
            val destroy: Boolean = isDestroy
            MLog.error(
                tag,
                "onWatchStateChange state：$state, reason:$reason, msg:$msg, destroy:$destroy"
            )
            // Every state change is posted to the UI thread, before the filter that guards
            // watchStateListener.
            onUi(WatchStateChangeAction(this, state, reason, msg))
            // watchStateListener is skipped after destruction, for containers without a view, for
            // invalid streams and for Thunder video. A null watchingStream still passes, because
            // null == false is false and null is not a ThunderVideoStreamInfo.
            if (destroy || state.watchingView == null
                || (state.watchingStream?.isValid() == false
                        || state.watchingStream is ThunderVideoStreamInfo)
            ) {
                return
            }
            watchStateListener?.onWatchStateChange(state, reason, msg)
        }

        override fun onJank(reason: Int) {
            super.onJank(reason)
            watchLiveCallback?.onJank(reason)
        }

    }

    private val parseFailCallback = object : ParseFailHost(this) {
        override fun onParseVideoFailCallback(reason: ParseFail, msg: String?) {
            MLog.info(tag, "mCurOnParseVideoFailCallback reason:$reason msg:$msg")
            // The UI action is posted only when at least one parse-fail listener is registered;
            // otherwise the failure is only logged.
            if (parseFailCallbacks.isNotEmpty()) {
                onUi(ParseVideoFailAction(this, reason, msg))
            }
        }
    }


    /**
     * Stays null until setEnterEntryProvider is called. getOrCreateWatcher passes it as it is,
     * including null.
     */
    private var enterEntryProvider: CodeRateInfo? = null


    /**
     * Only CDN streams whose lineInfo is a LineStreamInfo are recorded and preloaded. Any other
     * input, including null, is logged and ignored.
     */
    fun preLoadStream(find: StreamInfo?) {
        MLog.info(tag, "preLoadStream find:$find")
        ((find as? CdnStreamInfo)?.lineInfo as? LineStreamInfo)?.run {
            preLoadedStream = find
            InnerMediaService.preloadStream(
                liveService,
                this
            )
        }
    }

    private var preLoadedStream: StreamInfo? = null


    fun setEnterEntryProvider(enterEntryProvider: CodeRateInfo) {
        this.enterEntryProvider = enterEntryProvider
    }


}
