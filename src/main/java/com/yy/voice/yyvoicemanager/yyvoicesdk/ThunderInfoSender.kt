package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hago.media.MediaEntity
import com.yy.hago.media.MediaEntitySend
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.VoiceTaskRunner

class ThunderInfoSender(private val liveService: ILiveService) {

    /**
     * lock guards the map and both flags. flushTask runs on VoiceTaskRunner, and the other calls
     * may come from any thread.
     */
    private val lock = Object()
    private var pending = false
    private var lastFlushTime = 0L
    private val intervalMs = 1000
    private var closed = false
    private val mediaEntities = hashMapOf<Int, MediaEntity>()
    private val flushTask = object : Runnable {
        override fun run() {
            flushMediaExtraInfo()
        }
    }

    private fun flushMediaExtraInfo() {
        synchronized(lock) {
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
        }
    }

    fun startSendMediaExtraInfo(data: MediaEntity) {
        MLog.info(TAG, "startSendMediaExtraInfo data:${data.bizCode}")
        synchronized(lock) {
            // A later entity with the same bizCode replaces the earlier one.
            mediaEntities[data.bizCode] = data
            if (!pending) {
                pending = true
                // This is the time since the last flush. For example, a flush 300 ms ago posts
                // after 300 ms. A negative value, from a clock change, or one above intervalMs
                // flushes at once.
                val delay = System.currentTimeMillis() - lastFlushTime
                if (delay <= intervalMs && delay >= 0L) {
                    VoiceTaskRunner.postDelayed(flushTask, delay)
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
