/*
 * Drives a multi-person video room in one of two modes: anchor mode (curState 2) subscribes each
 * remote user's stream and pushes the local camera through the live service, while mixed-stream
 * mode (curState 3) plays one combined stream through an AudienceWatcher.
 * initMultipleVideoContainer registers the event listener, hands the views to VideoViewManager and
 * sets curState to 1. updateMultipleVideo is the entry point for mic lists: it holds each list in
 * pendingUsers until both room join and view readiness are reported, then diffs it against
 * userLivingList to find users who started or stopped streaming. While isInitialWatch is true, or
 * when the local uid is in the list, state 1 takes the anchor path; otherwise it takes the
 * mixed-stream path, whose failure listener can switch back to the anchor path. Layouts are
 * published to listeners on the main thread, and onDestroy stops both paths and sets curState to
 * 4.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.edit
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.extensions.setGoneRight
import com.yy.appbase.extensions.setVisibleRight
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ScreenUtils
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.framework.core.ui.StatusBarManager
import com.yy.hiyo.videoeffect.OrangeFilterService
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoWatcher
import com.yy.hiyo.voice.base.channelvoice.LiveConstansUtil
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.hiyo.voice.base.mediav1.callback.OnWatchLiveFailure
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.AudienceLiveWatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.BufferStartListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.MixVideoInfoListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.SelfLiveHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.TimeRecorder
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.VideoLayoutUtils
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.VideoViewManager
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

/**
 * liveService is only passed through to InnerMediaService, SelfLive and the AudienceWatcher.
 * watchLiveCallback hears which source is in use and the volume levels. liveCallback hears when a
 * video starts and when a mixed stream opens.
 */
class MultiVideoWatcher(
    val context: Context,
    val channelId: String,
    val liveService: ILiveService?,
    val watchLiveCallback: IWatchLiveCallback?,
    val liveCallback: LiveCallback?
) : IMultiVideoWatcher {
    companion object {
        private const val TAG = "MultiVideoWatcher"
    }

    /**
     * While true, state 1 always picks the anchor path. Starting the anchor path clears it, and
     * switchToAnchorSystem sets it again so the fallback also lands on the anchor path.
     */
    private var isInitialWatch = true
    private var multiVideoConfig: MultiVideoConfig? = null
    /**
     * initMultipleVideoContainer sets 1, and updateMultipleVideo moves 1 to 2 or 1 to 3, or 3 to 2
     * when the local uid appears. A mixed-stream failure goes from 3 back to 1 and re-runs the
     * update. onDestroy sets 4, and mic lists that reach states 0 or 4 are dropped.
     */
    private var curState: Int = 0       // 0 初始， 1: 开始Watch ， 2 开始Live， 3 ， 旁路Watch, 4 Destroy
    /**
     * Gets its start time in init and per-uid stats from the thunder listener. A uid is dropped
     * when its remote preview stops, and everything is reset on destroy.
     */
    private val timeRecorder = TimeRecorder()
    /**
     * Measured again on every updateMultipleVideo, before the join and view gate, and read by
     * every later layout calculation, including the mic layouts in the mixed-stream callbacks.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * A copy-on-write list, so the forEach in updateAllViewPositionAndNotify iterates a snapshot
     * even if a listener registers or unregisters during the callback.
     */
    private val layoutChangeListeners = CopyOnWriteArrayList<OnVideoLayoutChangeListener>()
    /**
     * The last mic list that was accepted, keyed by uid in the order it arrived. Every access
     * synchronizes on the map itself. It is rebuilt wholesale after each diff and emptied by
     * switchToAnchorSystem.
     */
    private val userLivingList = linkedMapOf<Long, MicInfo>()
    /**
     * Non-null while the local camera is being pushed. It is created by startSelfLive and set to
     * null when the local user is removed from the live list.
     */
    private var selfLive: SelfLiveHandler? = null
    /**
     * Kept so that an AudienceWatcher created later still receives the key through
     * setBroadcastKey.
     */
    private var middlewareInfo = ""
    private var audienceWatcher: AudienceWatcher? = null
    /**
     * The last published positions, video slots first and then mic slots. The same list object
     * goes to VideoViewManager at init and to listeners that register with notify. It is written
     * only inside the main-thread post.
     */
    private val videoLayoutParams = mutableListOf<VideoPositionWrapper>()
    /**
     * Read from the event handler at init, or 0 without one. It keys the full-screen audience
     * loading view and is passed to stopWatchLive.
     */
    private var ownerUid = 0L
    /**
     * Recomputed by updateNoOneLiving. It is true when no entry of userLivingList has status 1 or
     * 3, which includes an empty map.
     */
    private var noOneLiving = false
    /**
     * Set by onJoinRoomSuccess or setJoinState. Together with viewReady it gates
     * updateMultipleVideo.
     */
    @Volatile
    private var joinSuccess = false
    /**
     * Only the newest deferred list is kept. Whichever of onViewReady and onJoinRoomSuccess fires
     * last replays it.
     */
    @Volatile
    private var pendingUsers: ArrayList<MicInfo>? = null
    /**
     * Owns every view: live, mic, audience and self-preview containers, loading placeholders, nick
     * views and light effects.
     */
    private val videoViewManager: VideoViewManager = VideoViewManager(context)
    @Volatile
    private var viewReady: Boolean = false
    /**
     * Makes flipping a gate and replaying pendingUsers one step, so a list deferred at the same
     * moment is not skipped.
     */
    private val lock = Object()
    private var bgBitmap: Bitmap? = null
    /**
     * Records whether the last snapshot had a user other than the local one. It lets an empty
     * layout be snapshotted once to clear the screen, and then skipped.
     */
    private var hasUserShowing = false
    /**
     * Registered in initMultipleVideoContainer and removed in onDestroy, so it only reports while
     * the container is alive.
     */
    private val thunderEventListener = object : AbscThunderEventListener() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            MLog.info(TAG, "onRemoteVideoPlay uid:$uid")
            // A null uid is parsed from "0", so hideLoading receives 0. onVideoStart fires only
            // with a uid, and its last argument is false here but true from the mixed-stream
            // callback.
            videoViewManager.hideLoading(StringUtils.safeParseLong(uid ?: "0"))
            uid?.let {
                liveCallback?.onVideoStart(it.toLong(), width, height, false)
            }
        }


        override fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
            super.onRemoteVideoStatsOfUid(uid, stats)
            MLog.info(TAG, "onRemoteVideoStatsOfUid uid:$uid, stats:[totalFrozenTime:${stats?.totalFrozenTime},frozenRate:${stats?.frozenRate}")
            // Frozen-time statistics are stored per uid until stopMultiRemotePreview or onDestroy
            // removes them.
            timeRecorder.recordStats(uid, stats)
        }
    }

    /**
     * Stopping is the same teardown as onDestroy.
     */
    override fun stopMultiVideo() {
        onDestroy()
    }

    /**
     * The steps run in a set order: register the listener, set the room mode, start timing, replay
     * the join, store the bitmap and config, initialise the views, then enter state 1. curState
     * becomes 1 only on the last line, so a list replayed earlier meets whatever state was current
     * before.
     */
    override fun initMultipleVideoContainer(
        viewGroup: FrameLayout,
        bgBitmap: Bitmap?,
        eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?,
        config: MultiVideoConfig
    ) {
        InnerMediaService.addAthListener(liveService, thunderEventListener)
        InnerMediaService.setRoomMode(liveService, 6)
        MLog.info(TAG, "initMultipleVideoContainer v:$viewGroup, bg:$bgBitmap, state:$curState")
        timeRecorder.setStartTime(SystemClock.elapsedRealtime())
        // setJoinState may already have reported the join before the container existed. Replaying
        // it here gives pendingUsers a chance to be drained.
        if (joinSuccess) {
            onJoinRoomSuccess(channelId)
        } else {
            MLog.info(TAG, "JoinFail cid:$channelId")
        }
        this.bgBitmap = bgBitmap
        multiVideoConfig = config

        // onViewReady calls updateMultipleVideo while holding lock. The nested synchronized(lock)
        // inside it is allowed because JVM monitors are reentrant.
        videoViewManager.init(viewGroup, micContainer, eventHandler, videoLayoutParams, object : VideoViewManager.ViewReadyCallback() {
            override fun onViewReady() {
                MLog.info(TAG, "onViewReady")
                synchronized(lock) {
                    viewReady = true
                    val list = pendingUsers
                    if (!FP.empty(list)) {
                        updateMultipleVideo(list!!)
                    }
                }
            }
        })
        ownerUid = eventHandler?.getOwnerUid() ?: 0L
        curState = 1
    }

    /**
     * Forwarded immediately if a mixed-stream watcher exists, and also stored for a watcher
     * created later.
     */
    override fun setMiddlewareInfo(middlewareInfo: String) {
        this.middlewareInfo = middlewareInfo
        audienceWatcher?.setBroadcastKey(this.middlewareInfo)
    }

    /**
     * Example diff: the stored map is {A:1, B:1} and the incoming list is [A:1, B:2, C:1]. A keeps
     * status 1, so nothing changes for it. B goes from 1 to 2 and is removed. C is new with status
     * 1 and is appended. No stored entries are left over, and the map becomes {A, B, C}.
     */
    override fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        val viewSize = VideoLayoutUtils.getViewSize(videoViewManager.getVideoContainer())
        videoWidth = viewSize[0]
        // Behind a translucent status bar, a container shorter than the screen gets the bar height
        // added. For example, a height of 2200 on a 2340 screen with an 80 bar becomes 2280.
        videoHeight = if (StatusBarManager.INSTANCE.isTranslucent() && viewSize[1] < ScreenUtils.getInstance().heightPixels) {
            viewSize[1] + StatusBarManager.INSTANCE.getStatusBarHeight(context)
        } else {
            viewSize[1]
        }
        MLog.info(
            TAG, "updateMultipleVideo info:$livingUsers, w:$videoWidth, h:$videoHeight, state:$curState, " +
                    "hasJoinSuccess: $joinSuccess, mViewReady:$viewReady"
        )
        // This check is made without the lock, and a later deferred list replaces an earlier one.
        if (!joinSuccess || !viewReady) {
            pendingUsers = livingUsers
            return
        }
        synchronized(lock) {
            pendingUsers = null
        }

        // State 0 means the container has not been initialised yet, and state 4 means it has been
        // destroyed.
        if (curState == 0 || curState == 4) return

        // The shortcut applies only when the sizes match and every incoming MicInfo equals the
        // stored entry under its uid, using MicInfo's own equals. It is skipped on the initial
        // watch, so the first list is always processed.
        if (!isInitialWatch && userLivingList.size == livingUsers.size) {
            var allEqual = true
            synchronized(userLivingList) {
                for (micInfo in livingUsers) {
                    if (micInfo != userLivingList[micInfo.uid]) {
                        allEqual = false
                        break
                    }
                }
            }
            if (allEqual) {
                MLog.info(TAG, "total equals return!!!")
                return
            }
        }

        // Set when the local uid is present with any status, not only status 1.
        var selfInLive = false
        val appendLiveUser = arrayListOf<MicInfo>()
        val removeLiveUser = arrayListOf<MicInfo>()
        // Each seen uid is removed from the map, so afterwards only the uids missing from the new
        // list remain there.
        livingUsers.forEach { micInfo ->
            val uid = micInfo.uid
            if (uid == AccountUtil.getUid()) {
                selfInLive = true
            }
            val oldMicInfo: MicInfo?
            synchronized(userLivingList) {
                oldMicInfo = userLivingList.remove(uid)
            }
            // A status-1 user is appended only if the uid is new or its old status was not 1.
            if (micInfo.status == 1) {
                if (oldMicInfo == null) {
                    appendLiveUser.add(micInfo)
                } else if (oldMicInfo.status != 1) {
                    appendLiveUser.add(micInfo)
                }
            } else if (micInfo.status == 2 || micInfo.status == 3) {
                // Status 2 or 3 causes a removal only if the user was previously at status 1. Any
                // other status changes nothing in this loop.
                if (oldMicInfo != null) {
                    if (oldMicInfo.status == 1) {
                        removeLiveUser.add(micInfo)
                    }
                }
            }
        }
        // Users who disappeared from the list while at status 1 are also removed.
        synchronized(userLivingList) {
            if (userLivingList.isNotEmpty()) {
                userLivingList.forEach { (_, micInfo) ->
                    if (micInfo.status == 1) {
                        removeLiveUser.add(micInfo)
                    }
                }
            }
            // The map is rebuilt in the incoming order, whether or not any change was found.
            userLivingList.clear()
            livingUsers.forEach {
                userLivingList[it.uid] = it
            }
        }

        when (curState) {
            1 -> {
                var settingSource = false
                // The debug setting multivideo_ramdon_force_source_watch, read only when the env
                // settings are shown, forces the anchor branch.
                if (SystemUtils.isShowEnvSetting()) {
                    settingSource = SettingFlags.getBoolean("multivideo_ramdon_force_source_watch", false)
                    MLog.info(TAG, "settingSource true!!!")
                }
                if (!selfInLive && !isInitialWatch && !settingSource) {
                    curState = 3
                    watchLiveCallback?.onSourceChange(true)
                    startAudienceWatch(livingUsers)
                } else {
                    curState = 2
                    watchLiveCallback?.onSourceChange(false)
                    isInitialWatch = false
                    startAnchorLive(livingUsers)
                }
            }
            // In anchor mode only the computed differences are applied.
            2 -> {
                updateLivingStatus(livingUsers, appendLiveUser, removeLiveUser)
            }
            // In mixed-stream mode a list changes nothing unless the local uid appears. Otherwise
            // the layout comes from the onMixVideoInfo callbacks.
            3 -> {
                if (selfInLive) {
                    stopAudienceWatch()
                    curState = 2
                    watchLiveCallback?.onSourceChange(false)
                    startAnchorLive(livingUsers)
                }
            }
        }
    }

    /**
     * Does nothing unless curState is 3, and it never changes curState itself. Each caller sets
     * the next state afterwards.
     */
    private fun stopAudienceWatch() {
        MLog.info(TAG, "stopAudienceWatch state:$curState")
        if (curState != 3) {
            return
        }
        videoViewManager.resetAudienceView()
        audienceWatcher?.stopWatchLive(ownerUid, true)
        audienceWatcher = null
    }


    /**
     * Status 1 and 3 users get video slots, and status 2 users get mic slots. The steps then run
     * in order: snapshot the background layout, start appended streams, stop removed ones, place
     * the self preview, publish, apply positions, and set the push role. The role is 3 for up to 3
     * active users, 2 for 4 to 6, and 1 above that, so 5 active users give 2.
     */
    private fun updateLivingStatus(livingUsers: List<MicInfo>, appendLiveUser: List<MicInfo>, removeLiveUser: List<MicInfo>) {
        MLog.info(TAG, "updateLivingStatus livingUsers:$livingUsers, appendLiveUser:$appendLiveUser, removeLiveUser:$removeLiveUser")
        val activeLiveUser = arrayListOf<MicInfo>()
        val connectingUser = arrayListOf<MicInfo>()
        livingUsers.forEach { micInfo ->
            when (micInfo.status) {
                1, 3 -> activeLiveUser.add(micInfo)
                2 -> connectingUser.add(micInfo)
            }
        }
        val videoLayout = VideoLayoutUtils.calculateVideoLayout(activeLiveUser, videoWidth, videoHeight)
        // 进入观众连接状态时的布局
        val videoPositionForAudienceLink = VideoLayoutUtils.calculateMicLayout(videoWidth, connectingUser)
        updateMultiVideoViewLayoutParam(
            videoLayout,
            VideoPositionWrapper(0, 0, 0, 0, videoWidth, videoHeight),
            bgBitmap, videoViewManager.getLiveContainer()
        )
        // 这里需要先更新位置，再开流
        appendLiveUser.forEach { micInfo ->
            if (micInfo.uid == AccountUtil.getUid()) {
                // The null check keeps a second push from starting when the local user is appended
                // again.
                if (selfLive == null) {
                    startSelfLive()
                }
            } else {
                // A remote stream is shown loading and subscribed only if its uid got a slot in
                // the computed layout.
                videoLayout.forEach { slot ->
                    if (micInfo.uid == slot.uid) {
                        videoViewManager.showLoading(micInfo.uid, slot)
                        startMultiRemotePreview(channelId, micInfo.uid.toString())
                    }
                }
                // Muting runs again for each appended remote user while the layout is non-empty.
                if (videoLayout.isNotEmpty()) {
                    MLog.info(TAG, "mute all config:$multiVideoConfig")
                    if (multiVideoConfig?.shouldMuteAllVoice == true) {
                        InnerMediaService.muteAllRemote(liveService)
                    }
                }

            }
        }

        // Removed remote users lose their subscription. The local user stops pushing and its
        // preview is hidden.
        removeLiveUser.forEach { micInfo ->
            if (micInfo.uid != AccountUtil.getUid()) {
                videoViewManager.hideLoading(micInfo.uid)
                stopMultiRemotePreview(channelId, micInfo.uid.toString(), micInfo.position)
            } else {
                selfLive?.stopLive()
                videoViewManager.hideSelfPreview()
                selfLive = null
            }
        }
        // The self preview follows the local user's slot, or is hidden when the local user has
        // none.
        val selfRect = videoLayout.find { it.uid == AccountUtil.getUid() }
        updateSelfPreview(selfRect)

        updateAllViewPositionAndNotify(
            VideoLayoutUtils.calculateVideoLayout(activeLiveUser, videoWidth, videoHeight),
            videoPositionForAudienceLink
        )
        applyVideoPositions(videoLayout)
        // With no local push, selfLive is null and no role is set.
        selfLive?.setClientRole(
            if (activeLiveUser.size <= 3) {
                3
            } else if (activeLiveUser.size <= 6) {
                2
            } else {
                1
            }
        )
    }

    private fun applyVideoPositions(videoPositionWrappers: ArrayList<VideoPositionWrapper>) {
        videoViewManager.updateVideoPositions(videoPositionWrappers)
    }

    /**
     * When the local user has a slot, showSelfPreview receives the slot and the current
     * videoWidth.
     */
    private fun updateSelfPreview(videoPositionWrapper: VideoPositionWrapper?) {
        MLog.info(TAG, "updateSelfPreview , mic:$videoPositionWrapper")
        if (videoPositionWrapper == null) {
            videoViewManager.hideSelfPreview()
        } else {
            videoViewManager.showSelfPreview(videoPositionWrapper, videoWidth)
        }
    }

    // 更新布局并通知监听者
    private fun updateAllViewPositionAndNotify(videoPositionWrappers: ArrayList<VideoPositionWrapper>, mic: ArrayList<VideoPositionWrapper>) {
        // The whole body is posted to the main thread, so videoLayoutParams and the listeners are
        // touched only there. Listeners get video slots followed by mic slots.
        YYTaskExecutor.postToMainThread {
            MLog.info(
                TAG,
                "updateAllViewPositionAndNotify videoLayoutParams:$videoPositionWrappers, mic:$mic，" +
                        " config:$multiVideoConfig"
            )
            // Nick views change only when the config enables them, but listeners are always
            // notified.
            if (multiVideoConfig?.showVideoNick == true) {
                videoViewManager.updateNickViews(videoPositionWrappers, mic)
            }
            val allPositions = videoPositionWrappers + mic
            videoLayoutParams.clear()
            videoLayoutParams.addAll(allPositions)
            layoutChangeListeners.forEach {
                it.onVideoLayoutChange(allPositions)
            }
        }
    }

    /**
     * On entering anchor mode nothing is streamed yet. So every status 1 or 3 user counts as
     * appended, nothing is removed, and status 2 users are left to the mic layout.
     */
    private fun startAnchorLive(users: ArrayList<MicInfo>) {
        MLog.info(TAG, "anchorStartWatchAndStartLive users:$users")
        val connectingUsers = arrayListOf<MicInfo>()
        val appendLiveUser = arrayListOf<MicInfo>()
        users.forEach {
            if (it.status == 1 || it.status == 3) {
                appendLiveUser.add(it)
            } else if (it.status == 2) {
                connectingUsers.add(it)
            }
        }
        updateLivingStatus(users, appendLiveUser, arrayListOf())
    }

    /**
     * The preview is hidden first and placed again later by the updateSelfPreview call in the same
     * updateLivingStatus. startLive is posted and reads selfLive when it runs, so if selfLive was
     * cleared before then, nothing starts.
     */
    private fun startSelfLive() {
        MLog.info(TAG, "startSelfLive")
        selfLive = SelfLive(liveService)
        videoViewManager.hideSelfPreview()
        val cameraPreviewCallback = object : ICameraPreviewCallback {
            override fun startPreview() {
                // A stored mask_id of -1 means no mask, and onDestroy writes -1 back through
                // resetMaskId.
                val maskId = LiveConstansUtil.multiVideoSp.getInt("mask_id", -1)
                if (maskId != -1) {
                    OrangeFilterService.OrangeFilterManager.getInstance()
                        .useMask(maskId)
                }
            }

            override fun onPreviewBack(width: Int, height: Int, data: ByteArray?, dataLength: Int) {
            }
        }
        YYTaskExecutor.postToMainThread {
            selfLive?.startLive(videoViewManager.getSelfPreviewContainer(), channelId, 3, cameraPreviewCallback)
        }
    }

    /**
     * A full-area loading view keyed by ownerUid covers the container until the first remote video
     * plays or the watch fails. The watcher is configured with the broadcast key and line info,
     * then switched to video.
     */
    private fun startAudienceWatch(list: ArrayList<MicInfo>) {
        MLog.info(TAG, "audienceStartWatch")
        videoViewManager.showAudienceLoading(ownerUid, VideoPositionWrapper(ownerUid, 0, 0, 0, videoWidth, videoHeight))
        audienceWatcher = AudienceWatcher(channelId, object : MixVideoInfoListener {

            // Ignored unless curState is 3. Each mixed entry other than the local user gets a
            // loading view over its region, numbered from 1, when frameContentTYpe is 2, and has
            // its loading hidden otherwise.
            override fun onMixFrameContentType(player: IAthLiveMediaPlayer?, maxw: Int, maxh: Int, type: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {
                MLog.info(TAG, "onATHRecMixFrameContentType state:$curState, w:$maxw, h:$maxh, t:$type, info:$infos")
                if (curState != 3) {
                    return
                }
                infos.forEachIndexed { index, mixInfo ->
                    val uid = StringUtils.safeParseLong(mixInfo.uid)
                    if (uid != AccountUtil.getUid()) {
                        if (mixInfo.frameContentTYpe == 2) {
                            videoViewManager.showLoading(
                                uid, VideoPositionWrapper(uid, index + 1, mixInfo.info.layoutX, mixInfo.info.layoutY, mixInfo.info.layoutW, mixInfo.info.layoutH, VideoLayoutUtils.TYPE_VIDEO)
                            )
                        } else {
                            videoViewManager.hideLoading(uid)
                        }
                    }
                }
            }

            // Render regions become video slots numbered from 1. Stored users missing from the
            // render get mic slots instead. For example, with render [A, B] and a map of {A, B,
            // C}, C becomes a mic slot.
            override fun onMixVideoInfo(player: IAthLiveMediaPlayer?, maxW: Int, maxH: Int, type: Int, renderInfo: ArrayList<ATHMixLayoutVideoInfo>) {
                MLog.info(TAG, "onATHRecMixVideoInfo state:$curState, w:$maxW, h:$maxH, t:$type, infos:$renderInfo")
                if (curState != 3) {
                    return
                }
                val uids = hashSetOf<Long>()
                var index = 0
                val list = renderInfo.map {
                    index++
                    val uid = StringUtils.safeParseLong(it.uid)
                    uids.add(uid)
                    VideoPositionWrapper(uid, index, it.layoutX, it.layoutY, it.layoutW, it.layoutH, VideoLayoutUtils.TYPE_VIDEO)
                } as ArrayList<VideoPositionWrapper>
                val remove = arrayListOf<MicInfo>()
                synchronized(userLivingList) {
                    userLivingList.entries.forEach {
                        if (!uids.contains(it.key)) {
                            remove.add(it.value)
                        }
                    }
                }
                updateAllViewPositionAndNotify(list, VideoLayoutUtils.calculateMicLayout(videoWidth, remove))
            }

            // When muting is configured, the mixed player's volume is set to 0 as soon as its
            // first frame arrives.
            override fun onPlayerFirstFrame(player: IAthLiveMediaPlayer?, maxW: Int, maxH: Int) {
                if (multiVideoConfig?.shouldMuteAllVoice == true) {
                    player?.setAudioStreamsVolume(0)
                }
            }

            override fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, buffer: ByteBuffer?, payloadType: Int) {
                MLog.info(TAG, "onRecvMediaExtraInfo state:$curState, uid:$uid, data:$buffer, l:$payloadType")
            }

            override fun onPlayerError(player: IAthLiveMediaPlayer?, isPlayOrigin: Int, error: Int, athError: Int) {

            }
        }, object : IWatchLiveCallback {
            // The first remote video removes the full-area loading view, and onVideoStart is
            // reported with true as its last argument.
            override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
                super.onRemoteVideoPlay(uid, width, height, elapsed, isCdn)
                MLog.info(TAG, "onRemoteVideoPlay uid:$uid, status:$curState")
                videoViewManager.hideAudienceLoading(ownerUid)
                liveCallback?.onVideoStart(uid.toLong(), width, height, true)
            }

            // Posted to the main thread, the watch starts only if curState is still 3 by then. A
            // stream uid of 0 is not reported as opened.
            override fun onStreamReady(stream: StreamInfo) {
                super.onStreamReady(stream)
                YYTaskExecutor.postToMainThread {
                    MLog.info(TAG, "onRemoteVideoStopped stream:$stream state:$curState")
                    if (curState == 3) {
                        val view = videoViewManager.getCdnPlayerView()
                        audienceWatcher?.startWatchLive(liveService, view, StringUtils.safeParseLong(stream.uid), channelId, "sd")
                        if (stream.uid.toLong() != 0L) {
                            liveCallback?.onVideoStreamOpen(stream.uid.toLong())
                        }
                    }
                }
            }

            override fun onPlayVolumeIndication(speakers: List<VolumeInfo>, totalVolume: Int) {
                super.onPlayVolumeIndication(speakers, totalVolume)
                watchLiveCallback?.onPlayVolumeIndication(speakers, totalVolume)
            }
        })
        // Video is always reported as open to the watcher.
        audienceWatcher?.setVideoOpenChecker(object : AudienceLiveWatcher.VideoOpenChecker {
            override fun isVideoOpen(): Boolean {
                return true
            }
        })
        // noOneLiving is recomputed, and the handler returns if the watcher is already gone. If
        // nobody is live, an empty video layout is published with every stored user in a mic slot.
        // For codes -4 and -5, the only case that waits is CDN ended with empty mic info. Every
        // other case switches to the anchor path.
        audienceWatcher?.setFailureListener(object : OnWatchLiveFailure {
            override fun onWatchLiveFailed(code: Int, reason: String) {
                updateNoOneLiving()
                val watcher = audienceWatcher ?: return
                val cdnEnd = watcher.isCdnEnd()
                val cdnMicInfoEmpty = watcher.isMicInfoEmpty()
                MLog.info(
                    TAG, "onWatchLiveFailed code:$code, reason:$reason, " +
                            "nooneliving:$noOneLiving, cdnEnd:$cdnEnd, cdnMicInfoEmpty:$cdnMicInfoEmpty"
                )
                videoViewManager.hideAudienceLoading(ownerUid)
                if (noOneLiving) {
                    val empty = arrayListOf<VideoPositionWrapper>()
                    updateAllViewPositionAndNotify(
                        empty,
                        VideoLayoutUtils.calculateMicLayout(videoWidth, userLivingList.values.toMutableList())
                    )
                }
                if (code == -4 || code == -5) {
                    when {
                        cdnEnd && cdnMicInfoEmpty -> MLog.info(TAG, "only wait cdn ${userLivingList.size}")
                        cdnEnd && !cdnMicInfoEmpty -> switchToAnchorSystem()
                        !cdnEnd && cdnMicInfoEmpty -> switchToAnchorSystem()
                        !cdnEnd && !cdnMicInfoEmpty -> switchToAnchorSystem()
                    }
                } else {
                    switchToAnchorSystem()
                }
            }

            // The failure listener is detached first so the switch cannot run again. The map is
            // copied and then emptied, so the replayed diff treats every user as new. curState and
            // isInitialWatch are then set so that updateMultipleVideo takes the anchor branch.
            private fun switchToAnchorSystem() {
                MLog.info(TAG, "switchToAnchorSystem")
                audienceWatcher?.setFailureListener(null)
                val copy = ArrayList(userLivingList.values)
                synchronized(userLivingList) { userLivingList.clear() }
                // The audience watch is stopped while curState is still 3.
                stopAudienceWatch()
                curState = 1
                isInitialWatch = true
                updateMultipleVideo(copy)
            }
        })
        // Buffering is ignored outside state 3. If nobody is live, the mic-only layout is
        // published. When the CDN has ended and the mic info is empty, the watch is restarted.
        audienceWatcher?.setBufferStartListener(object : BufferStartListener {

            override fun onBufferStart(cid: String?) {
                updateNoOneLiving()
                val cdnEnd = audienceWatcher?.isCdnEnd() == true
                val cdnMicInfoEmpty = audienceWatcher?.isMicInfoEmpty() == true
                MLog.info(
                    TAG, "onBufferStart on buffer start cid:$cid, state:$curState," +
                            " mCdnNoOneLivingOnlyUseUpdateView:$noOneLiving, cdnEnd:$cdnEnd, micInfoEmpty:$cdnMicInfoEmpty"
                )
                if (curState != 3) {
                    return
                }
                if (noOneLiving) {
                    val empty = arrayListOf<VideoPositionWrapper>()
                    updateAllViewPositionAndNotify(
                        empty,
                        VideoLayoutUtils.calculateMicLayout(videoWidth, userLivingList.values.toMutableList())
                    )
                }
                if (cdnEnd && cdnMicInfoEmpty) {
                    audienceWatcher?.restartWatch()
                }
            }
        })
        audienceWatcher?.setBroadcastKey(middlewareInfo)
        // AudienceLiveWatcher never plays the origin (thunder) line and has no low-latency mode.

        audienceWatcher?.listenLineInfo(channelId, liveService)
        audienceWatcher?.changeToVideo()
    }

    /**
     * Example: an empty map, or a map with only status-2 users, leaves the result true.
     */
    private fun updateNoOneLiving() {
        noOneLiving = true
        synchronized(userLivingList) {
            for (micInfo in userLivingList.values) {
                if (micInfo.status == 1 || micInfo.status == 3) {
                    noOneLiving = false
                }
            }
        }
    }

    /**
     * The registration is posted to the main thread, and a listener already in the list is not
     * added twice. With notify set, it receives the current videoLayoutParams right away, which is
     * empty before the first publish.
     */
    override fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notify: Boolean) {
        YYTaskExecutor.postToMainThread {
            MLog.info(TAG, "registerMultiVideoLayoutChangeListener  $listener, notify:$notify")
            if (!layoutChangeListeners.contains(listener)) {
                layoutChangeListeners.add(listener)
            }
            if (notify) {
                listener.onVideoLayoutChange(videoLayoutParams)
            }
        }
    }

    /**
     * Removal is posted to the main thread, the same thread that adds listeners and iterates them.
     */
    override fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        YYTaskExecutor.postToMainThread {
            MLog.info(TAG, "unRegisterMultiVideoLayoutChangeListener :$listener")
            layoutChangeListeners.remove(listener)
        }
    }

    /**
     * Example: with the layout [self] and nothing showing, the method returns early. With [self,
     * B], the container is made visible, a snapshot is taken, and hasUserShowing becomes true. A
     * later [self] hides and clears the container and snapshots once, and another [self] returns
     * again.
     */
    private fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper,
        bg: Bitmap?, v: ViewGroup?
    ) {
        val noUserInfoInList = videoPositionWrappers.isNullOrEmpty() || (videoPositionWrappers.size == 1 && videoPositionWrappers[0].uid == AccountUtil.getUid())
        MLog.info(
            TAG,
            "updateMultiVideoViewLayoutParam videoPositionWrappers:$videoPositionWrappers, bgPositionWrapper:$bgPositionWrapper, " +
                "bg:$bg, v:$v, onViewReady:$viewReady, noUserInfoInList:$noUserInfoInList, hasUserShowing:$hasUserShowing"
        )
        if (noUserInfoInList) {
            val removeViewAction = Runnable {
                v?.setGoneRight()
                v?.removeAllViews()
            }
            // The views are hidden and cleared on the main thread, either directly or through a
            // post.
            if (YYTaskExecutor.isMainThread()) {
                removeViewAction.run()
            } else {
                YYTaskExecutor.postToMainThread(removeViewAction)
            }
        } else {
            v?.setVisibleRight()
        }
        if (noUserInfoInList && !hasUserShowing) {
            return
        }
        hasUserShowing = !noUserInfoInList
        val listWrapper = arrayListOf<tv.athena.live.api.videoarea.VideoPositionWrapper>()
        videoPositionWrappers.forEach {
            listWrapper.add(VideoLayoutUtils.toAthWrapper(it))
        }
        // The background snapshot always covers the full area given by bgPositionWrapper.
        val bgWrapper = VideoLayoutUtils.toAthWrapper(bgPositionWrapper)
        InnerMediaService.snapshotVideoPositions(liveService, listWrapper, bgWrapper, bg, v)
    }


    /**
     * Starting a remote view is a single setRemoteVideoQuality call for that uid.
     */
    private fun startMultiRemotePreview(sid: String, remoteUid: String) {
        MLog.info(TAG, "startMultiRemotePreview sid:$sid, remoteUid:$remoteUid")
        InnerMediaService.setRemoteVideoQuality(liveService, sid, remoteUid, 2)
    }

    /**
     * seatPosition is only logged. Loading is hidden, the uid is unsubscribed and its stats are
     * dropped.
     */
    private fun stopMultiRemotePreview(sid: String, remoteUid: String, seatPosition: Int) {
        MLog.info(TAG, "stopMultiRemotePreview sid:$sid, remoteUid:$remoteUid, seatPosition:$seatPosition")
        videoViewManager.hideLoading(StringUtils.safeParseLong(remoteUid))
        InnerMediaService.unsubscribeRemote(liveService, sid, remoteUid)
        timeRecorder.removeUid(remoteUid)
    }

    /**
     * Does nothing outside state 2. It unsubscribes every stored status-1 user and stops the local
     * push, but leaves selfLive set.
     */
    private fun stopAnchorWatch() {
        MLog.info(TAG, "stopAnchorWatch, infos:$userLivingList, state:$curState")
        if (curState != 2) {
            return
        }
        synchronized(userLivingList) {
            userLivingList.entries.forEach {
                if (it.value.status == 1)
                    stopMultiRemotePreview(channelId, it.value.uid.toString(), it.value.position)
            }
        }
        selfLive?.stopLive()
    }

    override fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        MLog.info(TAG, "updateMultiMicStatus micStatus:$micStatus")
        videoViewManager.updateMicStatus(micStatus)
    }

    override fun updateUserSpeaking(volumes: HashMap<Long, Int>) {
        videoViewManager.updateSpeaking(volumes)
    }

    /**
     * The watchers are stopped before curState becomes 4, because stopAudienceWatch and
     * stopAnchorWatch both check the current state. Setting 4 afterwards makes later joins and mic
     * lists be ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        MLog.info(TAG, "onDestroy mCurState:$curState")
        timeRecorder.reset()
        InnerMediaService.removeAthListener(liveService, thunderEventListener)
        videoViewManager.resetAudienceView()
        stopAudienceWatch()
        stopAnchorWatch()
        curState = 4
        videoViewManager.destroy()
        layoutChangeListeners.clear()
        resetMaskId()
    }

    /**
     * Writing -1 means the next camera preview applies no mask.
     */
    fun resetMaskId() {
        LiveConstansUtil.multiVideoSp.edit {
            putInt("mask_id", -1)
        }
    }

    /**
     * Only state 2 returns the live container. Every other state, including 0 and 4, returns the
     * audience container.
     */
    override fun getMultiLiveWatchView(): YYFrameLayout? {
        MLog.info(TAG, "getMultiLiveWatchView state:$curState")
        return when (curState) {
            2 -> videoViewManager.getLiveContainer()
            else -> videoViewManager.getAudienceContainer()
        }
    }

    /**
     * There is a mic container only in anchor mode.
     */
    override fun getMultiVideoMicView(): YYFrameLayout? {
        MLog.info(TAG, "getMultiVideoMicView state:$curState")
        return when (curState) {
            2 -> videoViewManager.getMicContainer()
            else -> null
        }
    }

    /**
     * Runs on the main thread and only in anchor mode. It lays the stored users out again for the
     * given container, adding the status bar height only when mini is false and the same
     * conditions as updateMultipleVideo hold.
     */
    override fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        YYTaskExecutor.postToMainThread {
            MLog.info(TAG, "updateMultiVideoMini container:$container, mini:$mini, cur:$curState")
            if (curState != 2) {
                return@postToMainThread
            }
            val livingUsers = arrayListOf<MicInfo>()
            val connectingUser = arrayListOf<MicInfo>()
            synchronized(userLivingList) {
                userLivingList.values.forEach { micInfo ->
                    when (micInfo.status) {
                        1, 3 -> livingUsers.add(micInfo)
                        2 -> connectingUser.add(micInfo)
                    }
                }
            }
            val viewSize = VideoLayoutUtils.getViewSize(container)
            val height = if (StatusBarManager.INSTANCE.isTranslucent() && viewSize[1] < ScreenUtils.getInstance().heightPixels && !mini) {
                viewSize[1] + StatusBarManager.INSTANCE.getStatusBarHeight(context)
            } else {
                viewSize[1]
            }
            val videoLayout = VideoLayoutUtils.calculateVideoLayout(livingUsers, viewSize[0], height)
            val miniLayoutParams = VideoLayoutUtils.calculateVideoLayout(livingUsers, viewSize[0], height)
            videoViewManager.updateMiniLayout(miniLayoutParams)
            updateMultiVideoViewLayoutParam(videoLayout, VideoPositionWrapper(0, 0, 0, 0, viewSize[0], height), bgBitmap, videoViewManager.getLiveContainer())
            videoViewManager.updateVideoPositions(videoLayout)
        }
    }

    override fun showLightEffectView(data: MultiVideoLightItemData) {
        videoViewManager.showLightEffectView(data)
    }

    override fun closeLightEffectView() {
        videoViewManager.closeLightEffectView()
    }

    override fun showUserInfoOnMic() {
        videoViewManager.showUserInfoOnMic()
    }

    override fun hideUserInfoOnMic() {
        videoViewManager.hideUserInfoOnMic()
    }

    /**
     * Ignored after destroy and for other channels. Under lock, it opens the join gate and replays
     * any deferred list.
     */
    override fun onJoinRoomSuccess(cid: String) {
        if (curState == 4) {
            return
        }
        MLog.info(TAG, "onJoinSuccess cid:$cid, cur;$channelId")
        if (channelId != cid) {
            return
        }
        synchronized(lock) {
            joinSuccess = true
            val cache = pendingUsers
            if (!FP.empty(cache)) {
                updateMultipleVideo(cache!!)
            }
        }
    }

    /**
     * Only sets the flag, with no replay. Passing false closes the gate again, so later lists stay
     * pending.
     */
    override fun setJoinState(joinRoomSuccess: Boolean) {
        joinSuccess = joinRoomSuccess
    }
}
