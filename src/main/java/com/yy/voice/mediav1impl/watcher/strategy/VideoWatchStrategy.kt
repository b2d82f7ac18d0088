/*
 * Picks and starts a live stream for the watched user, and retries when no fitting stream is there
 * yet. startWatchVideo selects from the room's current streams and, if none fits, stores a retry
 * task. onStreamArrive runs that task, or reports a match, when a stream of the target subtype is
 * added. onNoStream moves the target subtype to a fallback and searches again.
 * bizChangeToVideoMode(true) either reports a match or arms an 8-second timeout that accepts any
 * stream of the watched uid. Turning video mode off and stopWatchVideo both drop the stored task
 * and cancel the timeout.
 */
package com.yy.voice.mediav1impl.watcher.strategy

import android.view.ViewGroup
import android.widget.Toast

import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.voice.mediav1impl.StreamSelector

class VideoWatchStrategy(room: IMediaRoom) : WatchLiveStrategy(room) {

    /**
     * Delay before timeoutTask runs once startTimeout is called: 8 * 1000 = 8000 ms.
     */
    private val timeoutMs = 8 * 1000L
    /**
     * Retry of a startWatchVideo call that found no stream. It is set only there, run and cleared
     * in onStreamArrive, and dropped when video mode is turned off or watching stops.
     */
    private var pendingStartTask: Runnable? = null
    /**
     * Last value given to bizChangeToVideoMode. While true, a positive mWatchUid is needed for any
     * work, and the flag is passed on to StreamSelector.findStream.
     */
    private var videoMode = false

    override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
        super.onStreamArrive(holder, added, type)
        MLog.info(getTAG(), "onStreamArrive type[$type], targetStream[$mTargetStream]")
        if (!isWatchStateValid()) return
        // Only a newly added stream whose subtype equals the target acts; other arrivals are
        // ignored.
        added.find { it.subType == mTargetStream }?.let {
            if (pendingStartTask != null) {
                cancelTimeout()
                // Cleared before the run, so each stored start is retried at most once here and a
                // start that again finds no stream keeps its new retry.
                val task = pendingStartTask
                pendingStartTask = null
                task?.run()
            } else {
                // With no stored start, the added list is searched for the target subtype and the
                // watched uid.
                notifyMatchedStream(mTargetStream, added)
            }
        }
    }

    private fun isWatchStateValid(): Boolean {
        // Example: mWatchUid 0 with videoMode true gives false, so arrivals, lost streams and the
        // timeout do nothing; outside video mode this is always true.
        return mWatchUid > 0 || !videoMode
    }

    /**
     * 监听到的类型若和当前目标匹配，则尝试启动
     */
    private fun notifyMatchedStream(type: StreamSubType?, list: List<StreamInfo>) {
        if (!isWatchStateValid() || type == null) return
        StreamSelector.findStream(type, mWatchUid, list, videoMode)?.let {
            cancelTimeout()
            // The pending timeout is cancelled before reporting, so its fallback does not also
            // fire for this stream.
            notifyStreamStateChange(it, false)
        }
    }

    /**
     * 该类型的流已无时回调
     */
    override fun onNoStream(holder: StreamHolder, type: StreamType) {
        val rightState = isWatchStateValid()
        MLog.info(
            getTAG(),
            "onNoStream rightState:$rightState, type:$type, mTargetStream:$mTargetStream"
        )
        // Acts only when the lost stream type is the current target subtype's type.
        if (rightState && mTargetStream != null && type == mTargetStream?.type) {
            isPLaying = false
            //CDN 流丢了切 RAW，DASH 或 TRANS 流丢了则切 CDN
            mTargetStream?.let {
                // The target steps once per loss: DASH becomes FLV now, and FLV becomes RAW on a
                // later loss. Any other subtype is kept, so the search below repeats with it.
                when (it) {
                    StreamSubType.STREAM_SUBTYPE_CDN_FLV -> {
                        mTargetStream = StreamSubType.STREAM_SUBTYPE_THUNDER_RAW
                    }
                    StreamSubType.STREAM_SUBTYPE_CDN_DASH, StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS -> {
                        mTargetStream = StreamSubType.STREAM_SUBTYPE_CDN_FLV
                    }
                    else -> {
                    }
                }
            }
            // Searches the holder's remaining streams for the new target.
            notifyMatchedStream(mTargetStream, holder.streams)
        }
    }

    override fun bizChangeToVideoMode(videoMode: Boolean) {
        MLog.info(getTAG(), "bizChangeToVideoMode videoMode:$videoMode")
        this.videoMode = videoMode
        if (videoMode) {
            cancelTimeout()
            val list = room.streamManager?.getStreamHolder()?.streams ?: emptyList()
            // FLV is used while no target subtype is set. An empty rate is passed because no code
            // rate is known here.
            val bestMatchLineInfo = StreamSelector.selectStream("", list, mWatchUid, mTargetStream ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV)
            if (bestMatchLineInfo != null) {
                notifyStreamStateChange(bestMatchLineInfo, false)
            } else {
                MLog.info(getTAG(), "wait uid:$mWatchUid")
                // No match yet, so after 8000 ms timeoutTask will take any stream of the watched
                // uid.
                startTimeout()
            }
        } else {
            // Dropping the stored start keeps a later arrival from starting playback outside video
            // mode.
            pendingStartTask = null
            cancelTimeout()
        }
    }

    private fun startTimeout() {
        cancelTimeout()
        YYTaskExecutor.execute(timeoutTask, timeoutMs)
    }

    private fun cancelTimeout() {
        YYTaskExecutor.removeTask(timeoutTask)
    }

    /**
     * Fallback: takes the first stream of the watched uid whatever its subtype, makes that subtype
     * the target through updateStreamType and reports it. If no such stream exists, nothing
     * happens.
     */
    private val timeoutTask = Runnable {
        if (!isWatchStateValid()) {
            MLog.error(getTAG(), "timeoutTask error!!!")
        } else {
            val streams = room.streamManager?.getStreamHolder()?.streams ?: mutableListOf()
            streams.find { it.uid.toLong() == mWatchUid }?.let {
                updateStreamType(it.subType)
                MLog.info(getTAG(), "timeoutTask notify stream open uid:$mWatchUid")
                notifyStreamStateChange(it, false)
            }
        }
    }

    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        forceMatch: Boolean
    ): StreamInfo? {
        super.startWatchVideo(uid, codeRate, container, callback, forceMatch)
        MLog.info(getTAG(), "startWatchVideo codeRate[$codeRate], isPLaying[$isPLaying]")
        // A stream is already playing, so nothing new is started and null is returned.
        if (curStream != null && isPLaying) {
            return null
        }
        val list = room.streamManager?.getStreamHolder()?.streams ?: emptyList()
        // Unlike bizChangeToVideoMode, the caller's codeRate is used here.
        val bestMatchLineInfo = StreamSelector.selectStream(codeRate, list, uid, mTargetStream ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV)
        if (bestMatchLineInfo != null) {
            curStream = bestMatchLineInfo
            MLog.info(getTAG(), "startWatchVideo bestMatchLineInfo:$bestMatchLineInfo")
            room.watcherManager?.watchLive(bestMatchLineInfo, container, From.NORMAL)
            // Debug builds only: the stream description is shown as a toast and passed to the
            // callback.
            if (RuntimeContext.sIsDebuggable) {
                val info = getDebugStreamInfo(bestMatchLineInfo)
                ToastUtils.showToast(RuntimeContext.sApplicationContext, info, Toast.LENGTH_SHORT)
                callback?.codeRadeChangeInfo(info)
            }
        } else {
            MLog.error(getTAG(), "startWatchVideo with no stream!!!!")
            // The retry captures all arguments, so onStreamArrive repeats this same call. A newer
            // failing call replaces it.
            pendingStartTask = Runnable {
                MLog.info(getTAG(), "pending start watch execute")
                startWatchVideo(uid, codeRate, container, callback, forceMatch)
            }
            curStream = null
            return null
        }
        return bestMatchLineInfo
    }

    override fun stopWatchVideo(uid: Long) {
        super.stopWatchVideo(uid)
        curStream = null
        MLog.info(getTAG(), "stopWatchVideo uid:$uid")
        cancelTimeout()
        pendingStartTask = null
        // Resetting to 0 makes isWatchStateValid false while videoMode is true, which halts
        // arrivals, losses and the timeout.
        mWatchUid = 0
    }

    override fun stop() {
        super.stop()
        // Only the timeout is cancelled here; pendingStartTask is left as it is.
        cancelTimeout()
    }
}
