package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hago.media.MediaEntity
import com.yy.hago.media.MediaEntitySend
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.VoiceTaskRunner

class ThunderInfoSender(private val liveService: ILiveService) {

    /**
     * lock guards the map and the flags. flushTask runs on VoiceTaskRunner, and the other calls
     * may come from any thread.
     */
    private val lock = Object()
    private var pending = false
    private var lastFlushTime = 0L
    private val intervalMs = 1000
    private var closed = false
    /** A flushTask is posted and has not run yet. */
    private var flushQueued = false
    private val mediaEntities = hashMapOf<Int, MediaEntity>()
    private val flushTask = object : Runnable {
        override fun run() {
            flushMediaExtraInfo()
        }
    }

    private fun flushMediaExtraInfo() {
        synchronized(lock) {
            flushQueued = false
            // The time is recorded even when nothing is sent.
            lastFlushTime = System.currentTimeMillis()
            if (!pending || mediaEntities.isEmpty()) return
            val send = MediaEntitySend.Builder()
                .sendInfo(mediaEntities.values.toList())
                .build()
            sendUserAppMsg(MediaEntitySend.ADAPTER.encode(send))
            // While pending, the flush reposts itself, so entities are resent about every
            // intervalMs until pending clears.
            VoiceTaskRunner.postDelayed(flushTask, intervalMs.toLong())
            flushQueued = true
        }
    }

    fun startSendMediaExtraInfo(data: MediaEntity) {
        MLog.info(TAG, "startSendMediaExtraInfo data:${data.bizCode}")
        synchronized(lock) {
            // A later entity with the same bizCode replaces the earlier one.
            mediaEntities[data.bizCode] = data
            if (!pending) {
                pending = true
                // A flush still queued from before the last stop goes on sending, so no second
                // one is posted.
                if (flushQueued) return
                // This is the time left until one interval after the last flush. For example, a
                // flush 300 ms ago posts after 700 ms. A negative value, or one above intervalMs
                // from a clock change, flushes at once.
                val delay = intervalMs - (System.currentTimeMillis() - lastFlushTime)
                if (delay <= intervalMs && delay >= 0L) {
                    VoiceTaskRunner.postDelayed(flushTask, delay)
                    flushQueued = true
                } else {
                    flushMediaExtraInfo()
                }
            }
        }
    }

    fun stopSendMediaExtraInfo(biz: Int) {
        MLog.info(TAG, "stopSendMediaExtraInfo biz:$biz")
        synchronized(lock) {
            mediaEntities.remove(biz)
            if (mediaEntities.isEmpty()) {
                // pending clears only once the last entity is gone; the next scheduled flush then
                // stops rescheduling.
                pending = false
            }
        }
    }

    private fun sendUserAppMsg(bs: ByteArray) {
        // Once destroy has run, flushes still run but send nothing.
        if (closed) return
        liveService.sendUserAppMsgData(bs)
    }

    fun destroy() {
        MLog.info(TAG, "destroy")
        synchronized(lock) {
            mediaEntities.clear()
            pending = false
            closed = true
        }
    }

    companion object {
        private const val TAG = "ThunderInfoSender"
    }
}
