/*
 * Keeps when a watch started and the latest frozen stats of each remote uid, and logs both on
 * reset before clearing them; the stats sit in a ConcurrentHashMap, so they can be updated from
 * more than one thread.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils

import android.os.SystemClock
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.base.logger.MLog
import java.util.concurrent.ConcurrentHashMap

/**
 * The watch start time and the last frozen stats of each remote uid; reset logs them.
 */
class TimeRecorder {
    private var startTime = 0L
    // uid -> (totalFrozenTime, frozenRate)
    private val frozenStats = ConcurrentHashMap<String, Pair<Int, Int>>()

    fun setStartTime(time: Long) {
        startTime = time
    }

    /**
     * A null uid or null stats is ignored; a later call for the same uid replaces the earlier
     * pair.
     */
    fun recordStats(uid: String?, stats: RemoteVideoStats?) {
        if (uid == null || stats == null) return
        frozenStats[uid] = Pair(stats.totalFrozenTime, stats.frozenRate)
    }

    fun removeUid(uid: String) {
        frozenStats.remove(uid)
    }

    fun reset() {
        // A start time of 0 means no watch was timed, so nothing is logged; the duration is taken
        // against elapsedRealtime, so setStartTime needs a value from that clock.
        if (startTime > 0) {
            MLog.info("TimeRecorder", "watch duration:${SystemClock.elapsedRealtime() - startTime}, frozen(total, rate):$frozenStats")
        }
        startTime = 0L
        frozenStats.clear()
    }
}
