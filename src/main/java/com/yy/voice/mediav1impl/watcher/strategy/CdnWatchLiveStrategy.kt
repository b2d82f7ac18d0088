/*
 * Chooses which stream of a room user to watch, preferring CDN FLV, and hands the choice to the
 * room's watcher manager. startWatchVideo selects directly through StreamSelector with fallback.
 * updateWatchUid and onStreamArrive look for the uid's CDN stream; if only a Thunder stream
 * exists, they arm a five-second WaitTimeoutTask that later watches whatever stream the uid has. A
 * single shared timeoutTask carries the pending uid and flag; cancelWaitTimeout resets both and
 * unschedules it, and stop cancels any wait.
 */
package com.yy.voice.mediav1impl.watcher.strategy

import android.view.ViewGroup
import android.widget.Toast
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.cdnType
import com.yy.hiyo.voice.base.mediav1.bean.thunderType
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.voice.mediav1impl.StreamSelector

class CdnWatchLiveStrategy(room: IMediaRoom) : WatchLiveStrategy(room) {

    /**
     * How long a Thunder-only uid waits for its CDN stream before falling back.
     */
    private val timeoutMs = 5000L
    private val timeoutTask = WaitTimeoutTask()


    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        waitForTimeout: Boolean
    ): StreamInfo? {
        super.startWatchVideo(uid, codeRate, container, callback, waitForTimeout)
        val allStreams = room.streamManager?.streamHolder?.streams ?: emptyList()
        // With no explicit target subtype, CDN FLV is requested.
        val targetSubtype = mTargetStream ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV
        // Returns null when the selector finds no usable stream for this uid among all known
        // streams.
        val info = StreamSelector.selectStreamWithFallback(codeRate, allStreams, uid, targetSubtype)
        return if (info != null) {
            this.curStream = info
            MLog.info(TAG, "startWatchVideo info:$info")
            room.watcherManager?.watchLive(info, container, From.NORMAL)

            // Debuggable builds show a toast naming the CDN code rate or a source-stream label,
            // and pass the same text to the callback.
            if (RuntimeContext.sIsDebuggable) {
                val tip = if (info is CdnStreamInfo) {
                    "cdn观看:${info.codeRate}"
                } else {
                    "源流观看"
                }
                ToastUtils.showToast(RuntimeContext.sApplicationContext, tip, Toast.LENGTH_SHORT)
                callback?.codeRadeChangeInfo(tip)
            }
            info
        } else {
            // Cleared so a later uid change has no stale stream to notify about.
            this.curStream = null
            MLog.error(TAG, "startWatchVideo with no stream!!!!")
            null
        }
    }

    override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
        super.onStreamArrive(holder, added, type)
        MLog.info(TAG, "onStreamArrive type[$type], targetStream[$mTargetStream]")
        // Only the first added stream whose string uid matches the watched uid is considered.
        val cdnStream = added.firstOrNull { it.uid == mWatchUid.toString() }
        if (cdnStream != null) {
            // A CDN arrival cancels any wait and notifies at once. A Thunder arrival refreshes
            // line info and restarts the five-second wait, so repeated Thunder arrivals push the
            // fallback further out.
            if (type == StreamType.STREAM_TYPE_CDN_AV) {
                MLog.info(TAG, "onStreamArrive find target uid:$mWatchUid's cdn stream, notify now")
                cancelWaitTimeout()
                notifyStreamStateChange(cdnStream, false)
            } else if (type == StreamType.STREAM_TYPE_THUNDER_VIDEO) {
                MLog.info(TAG, "onStreamArrive find target uid:$mWatchUid's thunder stream, waiting cdn start")
                room.streamManager?.forceRefreshLineInfo()
                startWaitTimeout(mWatchUid)
            }
        }
    }

    /**
     * DASH and Thunder-transcoded subtypes are stored as CDN FLV; every other subtype passes
     * through unchanged.
     */
    override fun updateStreamType(streamSubType: StreamSubType) {
        if (streamSubType == StreamSubType.STREAM_SUBTYPE_CDN_DASH
            || streamSubType == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS) {
            super.updateStreamType(StreamSubType.STREAM_SUBTYPE_CDN_FLV)
        } else {
            super.updateStreamType(streamSubType)
        }
    }

    /**
     * Moving from a previous non-zero uid to a different one notifies the old current stream with
     * true, where the other paths pass false.
     */
    override fun updateWatchUid(uid: Long) {
        if (mWatchUid != 0L && mWatchUid != uid) {
            curStream?.let { oldCurStream ->
                notifyStreamStateChange(oldCurStream, true)
            }
        }
        // Every uid change resets the target subtype to CDN FLV before the base class records the
        // uid.
        updateStreamType(StreamSubType.STREAM_SUBTYPE_CDN_FLV)
        super.updateWatchUid(uid)

        // The check cancels any pending wait, then takes the uid's first cdnType and first
        // thunderType streams. A CDN stream is notified at once, a Thunder-only uid starts the
        // wait, and a uid with neither is left for onStreamArrive.
        val check = {
            cancelWaitTimeout()
            val thunderStream: StreamInfo?
            var cdnStream: StreamInfo? = null
            thunderStream = room.streamManager?.streamHolder?.streams?.let { streams ->
                var preGetThunderStream: StreamInfo? = null
                for (info in streams) {
                    if (info.uid == uid.toString()) {
                        if (info.type == cdnType && cdnStream == null) {
                            cdnStream = info
                        } else if (info.type == thunderType && preGetThunderStream == null) {
                            preGetThunderStream = info
                        }
                    }
                }
                preGetThunderStream
            }
            if (cdnStream != null) {
                notifyStreamStateChange(cdnStream as StreamInfo, false)
            } else if (thunderStream != null) {
                startWaitTimeout(uid)
            } else {
                MLog.info(TAG, "wait uid:$uid")
            }
        }

        // A wait already pending for this same uid keeps its timer; any other uid reruns the
        // check, which cancels the old wait.
        if (timeoutTask.pending) {
            if (timeoutTask.uid == uid) {
                MLog.info(TAG, "uid:$uid is checking wait time out")
            } else {
                check()
            }
        } else {
            check()
        }
    }

    private fun isWatchUidValid() = mWatchUid > 0

    // When it fires, watches whatever stream the pending uid has by then
    inner class WaitTimeoutTask: Runnable {

        /**
         * Set by startWaitTimeout; cleared by cancelWaitTimeout or by a run that finds a stream.
         */
        var uid: Long = 0
        var pending: Boolean = false

        override fun run() {
            // A run after a cancel, or with no valid watched uid, returns without doing anything.
            if (!isWatchUidValid() || uid <= 0 || !pending) {
                MLog.info(TAG, "timeoutTask isRightState error!!! checkingUid:$uid, pending:$pending")
                return
            }

            val allStreams = room.streamManager?.streamHolder?.streams ?: emptyList()
            // Takes the uid's first stream of any type, for example its Thunder stream when CDN
            // never arrived.
            val info = allStreams.firstOrNull {
                it.uid.toLong() == uid
            }
            if (info != null) {
                // Adopts the found stream's subtype, which updateStreamType maps to FLV for DASH
                // or transcoded streams.
                updateStreamType(info.subType)
                notifyStreamStateChange(info, false)
                pending = false
                uid = 0
            } else {
                // Pending stays true, but nothing reschedules the task.
                MLog.error(TAG, "not match stream!!! uid:$uid")
            }
        }
    }

    private fun startWaitTimeout(uid: Long) {
        // Cancelling first keeps at most one scheduled run of the shared task.
        cancelWaitTimeout()
        timeoutTask.uid = uid
        timeoutTask.pending = true
        YYTaskExecutor.execute(timeoutTask, timeoutMs)
    }

    private fun cancelWaitTimeout() {
        timeoutTask.uid = 0
        timeoutTask.pending = false
        YYTaskExecutor.removeTask(timeoutTask)
    }

    /**
     * Stopping the strategy also drops any pending fallback.
     */
    override fun stop() {
        super.stop()
        cancelWaitTimeout()
    }
}
