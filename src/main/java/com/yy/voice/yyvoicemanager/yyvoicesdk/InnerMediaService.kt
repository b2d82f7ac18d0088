/*
 * A singleton facade that drives an ILiveService for room joining, playback, camera preview,
 * publishing settings, remote subscription, video effects and preload. Most calls are wrapped in a
 * task or lambda and handed to runOnVoiceThread, which runs them inline on the voice thread or
 * posts them there. A few calls act at once on the caller's thread: setRoomMode, the status
 * queries, startCameraPreview, updateVideoEncoderConfig and switchDefinition. Shared state is the
 * callbackListeners map, which pairs each IThunderEventCallback with its one forwarding listener,
 * and the cached local and remote video stats returned by the getters.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesConfig
import com.yy.appbase.unifyconfig.config.RadioLiveConfig
import com.yy.base.logger.MLog
import com.yy.base.startup.ActivityStackManager
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.voice.base.bean.LocalVideoStatus
import com.yy.hiyo.voice.base.bean.RemoteVideoStats
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.callback.IThunderEventCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.voice.mediav1impl.watcher.WatchLiveConfig
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.VideoEffectConfig
import tv.athena.live.player.AbsMediaPlayerEventHandler

/**
 * @ClassName InnerMediaService
 * @Description 媒体底层处理
 */
object InnerMediaService {
    /**
    音视频事件回调处理
     */
    private val callbackListeners = HashMap<IThunderEventCallback, AbscThunderEventListener>()

    /**
    缓存的最后一次本地视频状态
     */
    internal val localVideoStatus = LocalVideoStatus()

    /**
    缓存的最后一次远程视频统计信息
     */
    internal val remoteVideoStats = RemoteVideoStats()

    /**
     * 返回缓存的最后一次本地视频状态
     */
    fun getLocalVideoStatus() = localVideoStatus

    /**
     * 返回缓存的最后一次远程视频统计信息
     */
    fun getRemoteVideoStats() = remoteVideoStats

    /**
     * 加入直播房间
     * 分别为：
     *      @param liveService        直播service
     *      @param uId                用户id
     *      @param token              token
     *      @param sid                加入直播的唯一标识符
     *      @param testExpiredTs      过期时间
     *      @param languageId         语言 id
     *      @param roomCategory       房间小分类id
     *      @param jsonParam          自定义 json 参数
     */
    fun joinLiveRoom(
        liveService: ILiveService, uId: Long, token: String?, sid: String,
        testExpiredTs: String?, languageId: String?, roomCategory: String?, jsonParam: String?
    ) {
        // The call returns nothing; the join result arrives later through a fresh JoinRoomCallback
        // built for each call.
        liveService.joinRoom(
            uId, token, sid, testExpiredTs, languageId, roomCategory, jsonParam,
            JoinRoomCallback()
        )
    }

    /**
     * This dispatches onto the voice task thread. If the caller is already on
     * it, the block runs inline before this returns. Otherwise it is posted and runs later, so
     * callers must not expect its effect to be visible right away.
     */
    private fun runOnVoiceThread(block: () -> Unit) {
        if (VoiceTaskRunner.isVoiceThread()) {
            block.invoke()
        } else {
            VoiceTaskRunner.post(FunctionRunnable(block))
        }
    }

    /**
     * 添加音视频事件监听回调
     * 注意：addEventCallback和removeEventCallback在同一个线程，否则有可能removeEventCallback后又被add进去
     * @param liveService
     * @param callback
     */
    fun addEventCallback(liveService: ILiveService, callback: IThunderEventCallback) {
        // Each callback is registered only once, so the forwarder stored for it is the same
        // instance that removeEventCallback later unregisters.
        if (callbackListeners.containsKey(callback)) {
            return
        }
        // The forwarder wraps the callback. Only this wrapper is registered with the service, and
        // the map is how the wrapper is found again.
        val listener = ThunderEventForwarder(callback)
        addAthListener(liveService, listener)
        // The map entry is written at once, even when addAthListener only posts the registration.
        // A second add right away is therefore already rejected by the containsKey check.
        callbackListeners[callback] = listener
    }

    /**
     * 删除音视频事件监听回调
     * 注意：addEventCallback和removeEventCallback在同一个线程，否则有可能removeEventCallback后又被add进去
     * @param liveService
     * @param callback
     */
    fun removeEventCallback(liveService: ILiveService, callback: IThunderEventCallback) {
        // An unknown callback is a no-op. The map entry is dropped at once, while the listener
        // removal may be deferred by runOnVoiceThread.
        val listener = callbackListeners[callback]
        listener?.let {
            removeAthListener(liveService, it)
            callbackListeners.remove(callback)
        }
    }

    /**
     * 开始媒体播放
     *
     * @param service
     * @param viewGroup
     * @param channel
     * @param lineStreamInfo
     * @param useV2
     * @param v2Viewer
     * @param playType
     */
    fun startMediaPlay(
        service: ILiveService?,
        viewGroup: ViewGroup,
        channel: String,
        lineStreamInfo: LineStreamInfo,
        useV2: Boolean? = false,
        v2Viewer: AbsMediaPlayerEventHandler? = null,
        playType: String? = "cdnplay",
        roomData: MediaRoomData = MediaRoomData()
    ) {
        // If the service or its videoLiveService is null, nothing happens. Only lineStreamInfo,
        // viewGroup, v2Viewer and playType reach startPlay.
        runOnVoiceThread {
            service?.videoLiveService?.startPlay(lineStreamInfo, viewGroup, v2Viewer, playType)
        }
    }

    /**
     * 设置本地视频显示的View以及角色
     *
     * @param service
     * @param viewGroup
     * @param from
     */
    fun bindLiveView(service: ILiveService?, viewGroup: ViewGroup?, from: From = From.NONE) {
        // The view and role binding runs on the voice thread, so it may not have happened yet when
        // this returns.
        runOnVoiceThread(BindLiveViewTask(viewGroup, service, from))
    }

    /**
     * 发送房间广播消息
     *
     * @param service
     * @param command
     * @param param
     * @param callback
     */
    fun sendRoomCommand(
        service: ILiveService?,
        command: String?,
        param: String?,
        callback: IDataCallback<Int>?
    ) {
        // The broadcast result is delivered through the callback, which may be null, and not by a
        // return value.
        runOnVoiceThread(RegisterBroadcastTask(command, service, param, callback))
    }

    /**
     * 查询房间状态
     *
     * @param service
     * @param command
     * @param callback
     */
    fun queryRoomStatus(service: ILiveService?, command: String?, callback: IDataCallback<Int>?) {
        runOnVoiceThread(QueryRoomStatusTask(command, service, callback))
    }

    /**
     * 远端视频隐藏或显示
     *
     * @param service
     * @param visible
     * @param viewGroup
     */
    fun setRemoteViewVisible(service: ILiveService?, visible: Boolean, viewGroup: ViewGroup?) {
        runOnVoiceThread(RemoteViewVisibleTask(viewGroup, service, visible))
    }

    /**
     * 设置观众cdn地址在线状态监听器
     *
     * @param service
     * @param listener
     */
    fun setAudienceStreamListener(
        service: ILiveService?,
        listener: (AudienceLineStreamInfoListener) -> Unit
    ) {
        runOnVoiceThread(AudienceStreamListenerTask(service, listener))
    }

    /**
     * 判断 Cdn 是否播放结束
     *
     * @param service
     */
    fun isAudienceCdnEnded(service: ILiveService?): Boolean {
        // A null service or null videoLiveService gives false, because null never equals
        // AudienceCDNStatus.END.
        return service?.videoLiveService?.audienceCDNStatus == AudienceCDNStatus.END
    }

    /**
     * 判断麦列表有没有数据
     *
     * @param service
     */
    fun isMicListEmpty(service: ILiveService?): Boolean {
        // A null service, audio service or mic list counts as empty, so the result is true in each
        // of these cases.
        return service?.audioLiveService?.micInfos?.isEmpty() ?: true
    }

    /**
     * 添加
     *
     * @param service
     * @param listener
     */
    fun addAthListener(service: ILiveService?, listener: AbscThunderEventListener) {
        // Registration may be deferred, so events fired before the posted task runs are not
        // delivered to this listener.
        runOnVoiceThread(RegisterThunderListenerTask(service, listener))
    }

    /**
     * 设置 sceneId
     *
     * @param service
     * @param id
     */
    fun setSceneId(service: ILiveService?, id: Long) {
        MLog.info("InnerMediaService", "setSceneId $id")
        runOnVoiceThread(SetSceneIdTask(service, id))
    }

    /**
     * 设置房间 mode
     *
     * @param liveService
     * @param roomMode
     */
    fun setRoomMode(liveService: ILiveService?, roomMode: Int) {
        // Unlike most setters here, this runs synchronously on the caller's thread rather than
        // through runOnVoiceThread.
        liveService?.setRoomMode(roomMode)
    }

    /**
     * 订阅频道视频
     *
     * @param service
     * @param view
     * @param uid
     * @param channel
     * @param enable
     * @param callback
     */
    fun subscribeChannelVideo(
        service: ILiveService?,
        view: View,
        uid: Long,
        channel: String,
        enable: Boolean,
        callback: ICommonCallback<Boolean>
    ) {
        // The reader and writer are built on the caller's thread around the same service, and the
        // subscribe task uses them later on the voice thread.
        val stateReader = SubscribeStateReader(service)
        val stateWriter = SubscribeStateWriter(service)
        runOnVoiceThread(
            SubscribeChannelVideoTask(
                service,
                stateReader,
                uid,
                stateWriter,
                view,
                enable,
                channel,
                callback
            )
        )
    }

    /**
     * 设置远程 mute
     *
     * @param service
     * @param uid
     * @param channel
     * @param mute
     */
    fun setRemoteMute(service: ILiveService?, uid: Long, channel: String, mute: Boolean) {
        // Muting here applies to one uid in one channel. muteAllRemote works on every remote
        // stream at once.
        runOnVoiceThread(SetRemoteMuteTask(uid, channel, mute, service))
    }

    /**
     * 设置订阅 uid
     *
     * @param service
     * @param uid
     */
    fun setSubscribeUid(service: ILiveService?, uid: Long?) {
        runOnVoiceThread(SetSubscribeUidTask(uid, service))
    }

    /**
     * 移除
     *
     * @param service
     * @param listener
     */
    fun removeAthListener(service: ILiveService?, listener: AbscThunderEventListener) {
        // Removal may also be deferred. A removal posted after an add on the same thread runs
        // after it, because both go through the same voice-thread queue.
        runOnVoiceThread(UnregisterThunderListenerTask(service, listener))
    }

    /**
     * 设置推流码率
     *
     * @param service
     * @param profile
     */
    fun setVideoProfile(service: ILiveService?, profile: Int) {
        runOnVoiceThread(SetVideoProfileTask(service, profile))
    }

    /**
     * 停止推流
     *
     * @param service
     */
    fun stopLocalVideo(service: ILiveService?) {
        runOnVoiceThread(StopLocalVideoTask(service))
    }

    /**
     * 开始预览
     *
     * @param service
     * @param uid
     * @param previewView
     * @param cid
     * @param code
     */
    fun startCameraPreview(
        service: ILiveService?,
        uid: Long,
        previewView: View,
        cid: String,
        code: Int,
        callback: ICameraPreviewCallback
    ) {
        // The Activity for custom capture is the preview view's own context when that context is
        // an Activity; otherwise it is the current top activity from the stack manager.
        val context = previewView.context
        val activity: Activity? = if (context is Activity) {
            context
        } else {
            ActivityStackManager.getInstance().currentActivity()
        }
        // The preview listener is registered directly and synchronously, before the preview starts
        // below, so it is in place when startVideoPreview runs.
        val startListener = PreviewStartListener(callback, service)
        service?.registerAbsThunderEventListener(startListener)

        // The canvas uses the uid, turned into a string, as its id. The same canvas object is used
        // for both canvas setters.
        val canvas = ThunderVideoCanvas(previewView, 2, "$uid")
        // If neither the context nor the activity stack gives an Activity, the !! throws a
        // NullPointerException before any preview setup happens.
        setVideoCanvas(service, canvas, activity!!)
        service?.videoLiveService?.apply {
            // The local canvas is set here no matter what the custom-capture switch says. With
            // that switch off, it is therefore set twice.
            setLocalVideoCanvas(canvas)
            setLocalCanvasScaleMode(2)
            // The encoder configuration pairs a fixed first value with the caller's code, and the
            // code is also logged as the bitrate.
            setVideoEncoderConfig(ThunderVideoEncoderConfiguration(3, code))
            // Only devices on the buffer list get the extra JSON parameter. It is sent before the
            // preview starts, so it is in effect when the preview begins.
            if (isBufferEnabledDevice()) {
                val ext = JsonParser.obtainJSONObject()
                    .put("enableVideoPublishBufferProcess", true)
                    .toString()
                service.setParameters(ext)
            }
            startVideoPreview(cid, previewView)
            // The return value of stopLocalVideoStream(false) is used only in the log line below.
            val stopCode = stopLocalVideoStream(false)
            observeLivePublishQuality(true, null)
            MLog.info(
                "ZTAnchorLive",
                "startInnerLive code:$stopCode,[codeRate]:$code"
            )
        }
    }

    private fun setVideoCanvas(
        service: ILiveService?,
        canvas: ThunderVideoCanvas,
        activity: Activity
    ) {
        // The custom-capture switch picks the path. With it on, the Activity is handed over for a
        // custom camera and no canvas is set in this method. With it off, the canvas is set.
        if (CustomCaptureSwitch.isEnabled()) {
            service?.videoLiveService?.setCustomVideoCamera(activity)
        } else {
            service?.videoLiveService?.setLocalVideoCanvas(canvas)
        }
    }

    /**
     * The check matches Build.MODEL, ignoring case, first against the remote device list and then
     * against the hardcoded list. For example, model "ABC-1" matches a list entry "abc-1".
     */
    fun isBufferEnabledDevice(): Boolean {
        MLog.info("InnerMediaService", "getEnableBuffer:${Build.MODEL}")
        val config = UnifyConfig.getConfigData(BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG)
        // If the config is missing or has another type, the method returns false without looking
        // at the hardcoded list.
        if(config is MultiVideoEnableBufferDevicesConfig){
            // Only an explicit false turns the feature off. A null data or a null enableConfig
            // falls through to the list checks.
            if(config.data?.enableConfig == false){
                return false
            }
            config.data?.deviceList?.forEach {
                if(it.toLowerCase() == Build.MODEL.toLowerCase()){
                    return true
                }
            }
            // The hardcoded list is used only when the remote config object exists and is not
            // disabled. A match in it gives true even if the remote list is empty.
            MultiVideoEnableBufferDevicesConfig.hardcodeDeviceList.forEach {
                if(it.toLowerCase() == Build.MODEL.toLowerCase()){
                    return true
                }
            }
        }
        return false
    }

    /**
     * 设置推流 fps
     *
     * @param service
     * @param fps
     */
    fun setVideoFps(service: ILiveService?, fps: Int) {
        runOnVoiceThread(SetVideoFpsTask(service, fps))
    }

    /**
     * 停止预览
     *
     * @param service
     */
    fun stopPreview(service: ILiveService?) {
        runOnVoiceThread(StopPreviewTask(service))
    }

    /**
     * 快照视频位置
     *
     * @param service
     * @param videoPositionWrappers
     * @param positionWrapper
     * @param bitmap
     * @param viewGroup
     */
    fun snapshotVideoPositions(
        service: ILiveService?,
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        positionWrapper: VideoPositionWrapper?,
        bitmap: Bitmap?,
        viewGroup: ViewGroup?
    ) {
        runOnVoiceThread(
            SnapshotVideoPositionsTask(
                service,
                videoPositionWrappers,
                positionWrapper,
                bitmap,
                viewGroup
            )
        )
    }

    /**
     * 设置远端视频质量
     *
     * @param service
     * @param sid
     * @param remoteUid
     * @param quality
     */
    fun setRemoteVideoQuality(
        service: ILiveService?,
        sid: String,
        remoteUid: String,
        quality: Int
    ) {
        runOnVoiceThread(SetRemoteVideoQualityTask(service, sid, remoteUid, quality))
    }

    /**
     * @param service
     * @param sid
     * @param remoteUid
     */
    fun unsubscribeRemote(service: ILiveService?, sid: String, remoteUid: String) {
        runOnVoiceThread(UnsubscribeRemoteTask(service, sid, remoteUid))
    }

    /**
     * 设置视频特效配置
     *
     * @param config
     */
    fun setVideoEffectConfig(config: VideoEffectConfig) {
        runOnVoiceThread(VideoEffectConfigTask(config))
    }

    fun setVideoEffect(effect: VideoEffect) {
        // The bound reference to run is passed as the block, so the effect runnable runs on the
        // voice thread.
        runOnVoiceThread(VideoEffectRunnable(effect)::run)
    }

    fun setEffectRender(effectRender: EffectRender) {
        runOnVoiceThread(SetEffectRenderTask(effectRender))
    }

    /**
     * 加载特效文件
     *
     * @param effectFile
     * @param callback
     */
    fun loadEffectFile(effectFile: String, callback: ICommonCallback<String>?) {
        runOnVoiceThread(PlayArGiftEffectTask(effectFile, callback))
    }

    /**
     * 设置 watchLiveConfig
     *
     * @param service
     * @param config
     */
    fun setWatchLiveConfig(service: ILiveService?, config: WatchLiveConfig?) {
        runOnVoiceThread(SetWatchLiveConfigTask(service, config))
    }

    /**
     * The preload switch is read on the caller's thread at call time. If it is off, no task is
     * posted at all.
     */
    fun preloadLive(liveService: ILiveService) {
        if (!isPreloadEnabled()) {
            return
        }
        runOnVoiceThread(PreloadLiveTask(liveService))
    }

    /**
     * Same gate as preloadLive. The line stream is preloaded only when isPreloadEnabled is true at
     * the moment of the call.
     */
    fun preloadStream(liveService: ILiveService?, lineStreamInfo: LineStreamInfo) {
        if (!isPreloadEnabled()) {
            return
        }
        runOnVoiceThread(PreloadLineStreamTask(liveService, lineStreamInfo))
    }

    fun stopPreload(liveService: ILiveService) {
        // stopPreload is not gated by the switch, so a running preload can still be stopped after
        // the switch turns off. liveService must not be null here.
        runOnVoiceThread { liveService.videoLiveService.stopPreload() }
    }

    /**
     * preload开关
     */
    fun isPreloadEnabled(): Boolean {
        // The local flag "preload_switch" defaults to true and applies only when the env settings
        // are shown.
        val settingPreload = SettingFlags.getBoolean("preload_switch", true)
        val isShowEnv = SystemUtils.isShowEnvSetting()
        // A missing config, a config of another type or a null radioPreload all give false.
        val remotePreload =
            (UnifyConfig.getConfigData(BssCode.RADIO_LIVE_CONFIG) as? RadioLiveConfig)?.data?.radioPreload
                ?: false
        // An example: with env settings hidden and no RadioLiveConfig, needPreload is false even
        // though the local flag defaults to true.
        val needPreload = if (isShowEnv) {
            settingPreload
        } else {
            remotePreload
        }
        MLog.info(
            "InnerMediaService",
            "isPreloadSwitchOpen settingPreload:$settingPreload,envShow:$isShowEnv, needPreload:$needPreload"
        )
        return needPreload
    }

    /**
     * 停止直播
     *
     * @param liveService
     */
    fun stopLiveService(liveService: ILiveService) {
        runOnVoiceThread(StopLiveServiceTask(liveService))
    }

    /**
     * 暂停播放
     */
    fun muteAllRemote(cid: String, muted: Boolean) {
        // This overload acts by channel id and takes a muted flag, so it can also unmute. It needs
        // no service.
        MLog.info("InnerMediaService", "muteAllRemoteVideoAndVoice cid: $cid, muted:$muted")
        runOnVoiceThread(MuteRemoteStreamsTask(cid, muted))
    }

    /**
     * 静音所有远端声音（multi-person video; remote videos stay subscribed）
     */
    fun muteAllRemote(service: ILiveService?) {
        // This overload always passes true and only stops remote audio; it has no unmute path.
        runOnVoiceThread { service?.audioLiveService?.stopAllRemoteAudioStreams(true) }
    }

    /**
     * This runs synchronously. A null service or videoLiveService skips both the log and the
     * config change.
     */
    fun updateVideoEncoderConfig(
        service: ILiveService?,
        playType: Int,
        mode: Int,
        useRtc: Boolean
    ) {
        service?.videoLiveService?.run {
            // On the RTC path, only a log line is written and no encoder config is set. The
            // encoder config is applied only when useRtc is false.
            if (useRtc) {
                MLog.info(
                    "InnerMediaService",
                    "updateVideoEncoderConfig setATHRtcVideoTransConfig playType:$playType publishMode:$mode"
                )
            } else {
                MLog.info(
                    "InnerMediaService",
                    "updateVideoEncoderConfig setVideoEncoderConfig playType:$playType publishMode:$mode"
                )
                setVideoEncoderConfig(ThunderVideoEncoderConfiguration(playType, mode))
            }
        }
    }

    fun setVideoBitrate(service: ILiveService?, bitrate: Int) {
        // The bitrate is handed to the dash live-mode task on the voice thread.
        runOnVoiceThread(SetDashLiveModeTask(service, bitrate))
    }

    /**
     * 设置清晰度（空实现）
     * @param definition
     */
    fun setVideoDefinition(service: ILiveService?, definition: String) {
    }

    /**
     * 切换清晰度
     * @param definition
     * @param uid
     */
    fun switchDefinition(service: ILiveService?, definition: String, uid: String) {
        // transId exists only for the log. In auto mode with a null service, the apply block is
        // skipped and the log shows 0.
        var transId = 0
        // Only the exact string "auto" picks the auto branch. Any other string is mapped through
        // StreamSelector.getTransIdByDefinition.
        if (definition == "auto") {
            service?.videoLiveService?.apply {
                transId = StreamSelector.getAutoDefaultTransId()

                // In auto mode, the default trans id goes to the RTC auto setting, while the uid
                // is subscribed with the fixed 0xFF value and not with transId.
                setRtcDefaultTransIdInAuto(transId)
                setSubscribeVideoTransId(uid, 0xFF)
            }
        } else {
            // The mapping call runs even when the service is null, so the log still shows the
            // mapped id although nothing was subscribed.
            transId = StreamSelector.getTransIdByDefinition(definition)
            service?.videoLiveService?.setSubscribeVideoTransId(uid, transId)
        }
        MLog.info(
            "InnerMediaService",
            "switch definition rtc definition:$definition uid:$uid transId:${transId}"
        )
    }
}
