/*
 * Tracks the CDN line streams and Thunder video streams of one channel in a shared StreamHolder,
 * and tells registered listeners when streams arrive, leave or end. listenLineInfo registers an
 * audience stream listener through InnerMediaService and then sends a room command. Each
 * recommended line list is diffed against the previous one, turned into StreamInfo entries in the
 * holder and reported as removals, then additions. The Thunder callbacks onThunderStreamReady and
 * onThunderVideoStopped update the same holder inside synchronized(lock), as the line-list and END
 * handlers do. A 10 second timeout task reports a monitor code unless a line or CDN status
 * callback cancels it first.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.appbase.account.AccountUtil
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.voice.base.mediav1.bean.CdnStatus
import com.yy.hiyo.voice.base.mediav1.bean.ServiceProvider
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.callback.IStreamStatusListener
import com.yy.hiyo.voice.base.mediav1.callback.JoinRoomCallback
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.yylite.commonbase.hiido.HiidoStatis
import com.yy.voice.mediav1impl.utils.toCdnStreamInfos
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.bean.LineStreamInfo
import java.util.concurrent.CopyOnWriteArrayList

class VoiceRoomStreamManager(cid: String, private var liveService: ILiveService, context: Context, dataProvider: MediaRoomDataProvider) : BaseRoomMediaService(context, dataProvider), IStreamManager {
    private val channelId = cid

    private val logTag = "VoiceRoomStreamManager_$channelId"

    private val streamHolder = StreamHolder(channelId)

    /**
     * Copy-on-write lets the notify loops iterate while listeners are added or removed on other
     * threads without a ConcurrentModificationException.
     */
    private val streamListeners = CopyOnWriteArrayList<IStreamStatusListener>()

    /**
     * The last recommended line list, kept so the next callback can be diffed against it; cleared
     * on CDN END and when switching back to video mode after END.
     */
    private val lineStreamInfos = mutableListOf<LineStreamInfo>()

    /**
     * Non-raw Thunder video streams currently known; each non-raw onThunderStreamReady list is
     * treated as the complete current set and diffed against this.
     */
    private val streamInfos = mutableListOf<StreamInfo>()

    private val lock = Object()

    private val timeoutMillis = 10000L

    /**
     * Stops listenLineInfo from registering the audience listener twice; only forceRefreshLineInfo
     * sets it back to false.
     */
    private var listening = false

    /**
     * Runs only if neither onRecommendLineStream nor onAudienceCDNStatus removes it within
     * timeoutMillis; it reports code "4" for "live/streamselect" with the timeout as the value.
     */
    private val timeoutTask = Runnable {
        HiidoStatis.reportAppMonitorReturnCode("live/streamselect", timeoutMillis, "4")
    }

    /**
     * Only logs the result of the room commands sent by listenLineInfo and bizChangeToVideoMode.
     */
    private val broadcastCallback = object : IDataCallback<Int> {
        override fun onDataLoaded(data: Int) {
            MLog.info(logTag, "broadcastListener onDataLoaded $data")
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            MLog.info(logTag, "broadcastListener onDataNotAvailable errorCode:$errorCode, desc:$desc")
        }
    }

    override fun listenLineInfo(info: String) {
        MLog.info(logTag, "listenLineInfo info:${info.length}, mListening:$listening ${" mStreamManager: $this"}")
        if (listening) {
            return
        }
        // Removing before scheduling keeps a single pending timeout when a forced refresh calls
        // this again.
        YYTaskExecutor.removeTask(timeoutTask)
        YYTaskExecutor.execute(timeoutTask, timeoutMillis)
        listening = true
        // Stays CHECKING until a non-empty line list or an END status arrives.
        streamHolder.cdnStatus = CdnStatus.CDN_CHECKING
        InnerMediaService.setAudienceStreamListener(liveService) {
            it.onRecommendLineStream { list ->
                MLog.info(logTag, "onRecommendLineStream list:$list, destroy:${isDestroy()}")
                YYTaskExecutor.removeTask(timeoutTask)
                // A list whose first entry already lists the current user's uid in joinUids is
                // ignored completely, and this check runs before the destroy check.
                if (list.isNotEmpty() && list[0].joinUids.contains(AccountUtil.getUid())) {
                    return@onRecommendLineStream
                }
                if (isDestroy()) {
                    return@onRecommendLineStream
                }
                synchronized(lock) {
                    // subtract relies on LineStreamInfo equality; previous [A, B] and new [B, C]
                    // give added {C}, removed {A}, and the stored list becomes [B, C].
                    val addedInfos = list.subtract(lineStreamInfos)
                    val removedInfos = lineStreamInfos.subtract(list)
                    lineStreamInfos.clear()
                    lineStreamInfos.addAll(list)

                    // An empty list leaves cdnStatus as it was, so it can stay CHECKING.
                    if (lineStreamInfos.isNotEmpty()) {
                        streamHolder.cdnStatus = CdnStatus.CDN_AVAILABLE
                    }

                    val removedStreamInfos = mutableListOf<StreamInfo>()
                    val addedStreamInfos = mutableListOf<StreamInfo>()
                    if (removedInfos.isNotEmpty()) {
                        // The holder entries that toCdnStreamInfos matches to the removed lines
                        // are collected first, so the same objects are removed from the holder and
                        // then reported.
                        removedStreamInfos.addAll(streamHolder.streams.toCdnStreamInfos(removedInfos))
                        streamHolder.streams.removeAll(removedStreamInfos)
                    }
                    if (addedInfos.isNotEmpty()) {
                        addedStreamInfos.addAll(addedInfos.map { StreamInfoFactory.toCdnStreamInfo(it) })
                        // The reordering happens only when the env settings are shown; a flag of
                        // -1 means unset and skips it, 0, 1 and 2 pick a provider and any other
                        // value maps to UNKNOWN.
                        if (SystemUtils.isShowEnvSetting()) {
                            val flvProvider = SettingFlags.getIntValue("key_flv_provider", -1)
                            if (flvProvider != -1) {
                                val provider = when (flvProvider) {
                                    0 -> ServiceProvider.TENCENT
                                    1 -> ServiceProvider.ALIYUN
                                    2 -> ServiceProvider.WANGSU
                                    else -> ServiceProvider.UNKNOWN
                                }
                                // Streams of the provider chosen in the env settings go first
                                val useProviders = addedStreamInfos.filter { it.subType == StreamSubType.STREAM_SUBTYPE_CDN_FLV && it.provider == provider }
                                addedStreamInfos.removeAll(useProviders)
                                // With added [A (ALIYUN FLV), B (TENCENT FLV)] and flag 0, B moves
                                // to the front giving [B, A]; only FLV subtype streams are moved.
                                addedStreamInfos.addAll(0, useProviders)
                            }
                        }
                        streamHolder.streams.addAll(addedStreamInfos)
                    }
                    // Removals are reported before additions, and both run while lock is held, so
                    // listeners are called under the lock.
                    if (removedInfos.isNotEmpty()) notifyStreamRemoved(removedStreamInfos, StreamType.STREAM_TYPE_CDN_AV)
                    if (addedInfos.isNotEmpty()) notifyStreamAdded(addedStreamInfos, StreamType.STREAM_TYPE_CDN_AV)
                }
            }

            it.onAudienceCDNStatus { status ->
                MLog.info(logTag, "onAudienceCDNStatus :$status isDestroy:${isDestroy()}")
                YYTaskExecutor.removeTask(timeoutTask)
                if (isDestroy()) {
                    return@onAudienceCDNStatus
                }
                // The cdnStatus check makes END take effect once: CDN streams and lines are
                // dropped and onNoStream fires only on the first END.
                if (status == AudienceCDNStatus.END) {
                    synchronized(lock) {
                        if (streamHolder.cdnStatus != CdnStatus.CDN_END) {
                            streamHolder.cdnStatus = CdnStatus.CDN_END
                            streamHolder.streams.removeAll { it.type == StreamType.STREAM_TYPE_CDN_AV }
                            lineStreamInfos.clear()
                            notifyStreamEnd(StreamType.STREAM_TYPE_CDN_AV)
                        }
                    }
                } else if (status == AudienceCDNStatus.WAIT) {
                    // WAIT only resets the status; the current streams and lines are kept.
                    streamHolder.cdnStatus = CdnStatus.CDN_CHECKING
                }
            }
        }
        val res = false
        InnerMediaService.sendRoomCommand(liveService, channelId, info, broadcastCallback)
        MLog.info(logTag, "registerBroadcastByStreamRoomId $res")
    }

    override fun getStreamHolder() = streamHolder

    private fun notifyStreamEnd(type: StreamType) {
        MLog.info(logTag, "notifyStreamEnd type:$type")
        for (listener in streamListeners) {
            listener.onNoStream(streamHolder, type)
        }
    }

    private fun notifyStreamAdded(addedInfo: List<StreamInfo>, type: StreamType) {
        MLog.info(logTag, "notifyInfoAdded type:$type, addedInfo:$addedInfo")
        for (listener in streamListeners) {
            listener.onStreamArrive(streamHolder, addedInfo, type)
        }
    }

    /**
     * A callback set after streams arrived still gets one at once: the first entry of the holder
     * is passed when hasVideoStream is true.
     */
    override fun setWatchLiveCallback(callback: Any) {
        super.setWatchLiveCallback(callback)
        if (streamHolder.hasVideoStream()) {
            watchLiveCallback?.onStreamReady(streamHolder.streams.first())
        }
    }

    /**
     * Requires a non-empty list, since first() picks the branch from the first element's subtype
     * only; onThunderStreamReady calls it with lock held.
     */
    private fun onThunderStreamAdd(uid: String, addedInfo: List<StreamInfo>) {
        MLog.info(logTag, "onThunderStreamAdd:$uid")
        // For raw streams only the first element is added, and only when no raw stream for this
        // uid exists, yet the whole list is notified on every call.
        if (addedInfo.first().subType == StreamSubType.STREAM_SUBTYPE_THUNDER_RAW) {
            var thunderStream: StreamInfo? = null
            for (info in streamHolder.streams) {
                if (info.subType == StreamSubType.STREAM_SUBTYPE_THUNDER_RAW && info.uid == uid) {
                    thunderStream = info
                    break
                }
            }
            if (thunderStream == null) {
                streamHolder.streams.add(addedInfo.first())
            }
            notifyStreamAdded(addedInfo.toList(), StreamType.STREAM_TYPE_THUNDER_VIDEO)
        } else {
            // With streamInfos [V1, V2] and input [V2, V3], V3 is added and reported, then V1 is
            // removed and reported.
            val addedVideoStreamInfos = addedInfo.subtract(streamInfos)
            val removedVideoStreamInfos = streamInfos.subtract(addedInfo)
            if (addedVideoStreamInfos.isNotEmpty()) {
                streamHolder.streams.addAll(addedVideoStreamInfos)
                notifyStreamAdded(addedVideoStreamInfos.toList(), StreamType.STREAM_TYPE_THUNDER_VIDEO)
                streamInfos.addAll(addedVideoStreamInfos)
            }
            if (removedVideoStreamInfos.isNotEmpty()) {
                streamInfos.removeAll(removedVideoStreamInfos)
                streamHolder.streams.removeAll(removedVideoStreamInfos)
                notifyStreamRemoved(removedVideoStreamInfos.toList(), StreamType.STREAM_TYPE_THUNDER_VIDEO)
            }
        }
    }

    private fun notifyStreamRemoved(removeInfo: List<StreamInfo>, type: StreamType) {
        MLog.info(logTag, "notifyInfoRemove type:$type, addedInfo:$removeInfo")
        for (listener in streamListeners) {
            listener.onStreamLeave(streamHolder, removeInfo, type)
        }
    }

    override fun addStreamListener(listener: IStreamStatusListener) {
        streamListeners.add(listener)
    }

    fun removeStreamListener(listener: IStreamStatusListener) {
        streamListeners.remove(listener)
    }

    /**
     * Listeners are cleared after the base destroy so later callbacks reach nobody, and the
     * timeout is cancelled so it cannot report after teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        streamListeners.clear()
        YYTaskExecutor.removeTask(timeoutTask)
        InnerMediaService.queryRoomStatus(liveService, channelId, null)
    }

    override fun onJoinSuccess() {
        super.onJoinSuccess()
    }

    fun stopPreloadVideo() {
        InnerMediaService.stopPreload(liveService)
    }

    /**
     * Only switching into video mode acts; after END the status returns to CHECKING and old lines
     * are dropped, so the next recommended list is all treated as added.
     */
    override fun bizChangeToVideoMode(videoMode: Boolean) {
        MLog.info(logTag, "bizChangeToVideoMode ${streamHolder.cdnStatus}, videoMode:$videoMode")
        if (!videoMode) {
            return
        }
        if (streamHolder.cdnStatus == CdnStatus.CDN_END) {
            streamHolder.cdnStatus = CdnStatus.CDN_CHECKING
            lineStreamInfos.clear()
        }
        InnerMediaService.sendRoomCommand(liveService, channelId, null, broadcastCallback)
    }

    /**
     * Clearing the flag makes listenLineInfo register the listener again and send the command with
     * empty info.
     */
    override fun forceRefreshLineInfo() {
        listening = false
        listenLineInfo("")
    }

    fun setJoinRoomCallback(callback: JoinRoomCallback) {
        // The callback is not used by this manager
    }

    /**
     * Streams are removed only when the uid is the room anchor or the room is not in video mode;
     * the uid is parsed with toLong, so a non-numeric uid throws NumberFormatException.
     */
    override fun onThunderVideoStopped(uid: String?) {
        MLog.info(logTag, "onRemoteVideoStopped uid:$uid, destroy:${isDestroy()}")
        if (!StringUtils.isEmpty(uid) && !isDestroy()) {
            val isAnchor = uid?.toLong() == dataProvider.getRoomData().anchorUid
            if (isAnchor || !dataProvider.getRoomData().isVideoMode) {
                synchronized(lock) {
                    val removeInfo = streamHolder.streams.filter { uid == it.uid && it.type == StreamType.STREAM_TYPE_THUNDER_VIDEO }
                    if (removeInfo.isNotEmpty()) {
                        streamHolder.streams.removeAll(removeInfo)
                        streamInfos.removeAll(removeInfo)
                        notifyStreamRemoved(removeInfo, StreamType.STREAM_TYPE_THUNDER_VIDEO)
                        // Once no Thunder video stream for any uid is left, listeners also get
                        // onNoStream.
                        val streamInfo = streamHolder.streams.firstOrNull { it.type ==
                                StreamType.STREAM_TYPE_THUNDER_VIDEO}
                        if (streamInfo == null) {
                            notifyStreamEnd(StreamType.STREAM_TYPE_THUNDER_VIDEO)
                        }
                    }
                }
            }
        }
    }

    override fun onThunderStreamReady(uid: String, streams: List<StreamInfo>) {
        MLog.info(logTag, "onThunderStreamArrive uid:$streams, destroy:${isDestroy()}")
        // Empty lists and calls after destroy are dropped before taking the lock.
        if (streams.isNotEmpty() && !isDestroy()) {
            synchronized(lock) {
                onThunderStreamAdd(uid, streams)
            }
        }
    }
}
