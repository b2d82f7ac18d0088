package com.yy.voice.yyvoicemanager

import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * Watch and first-frame reports of the media module. Results are "0" for success and "1" for
 * failure; a rate suffix ("/0", "/1") extends the report uri.
 */
object VoiceStatsReporter {
    private val PERF_FIELD_KEYS = arrayOf("sfield", "sfieldtwo", "sfieldthree")

    fun onFirstRemoteVideoPlay(roomId: String, time: Long) {
        reportPerf(roomId, "firstremoteplay", time)
    }

    fun onFirstLocalVideoFrameSent(roomId: String, elapsed: Long) {
        reportPerf(roomId, "firstlocalframe", elapsed)
    }

    fun reportWatchStats(result: String, codeRate: String, loadTime: Long) {
        HiidoStatis.reportAppMonitorReturnCode("live/thunderwatch$codeRate", loadTime, result)
    }

    fun reportCdnWatch(result: String, codeRate: String, duration: Long) {
        HiidoStatis.reportAppMonitorReturnCode("live/cdnwatch$codeRate", duration, result)
    }

    fun reportPreviewWatch(result: String, duration: Long) {
        HiidoStatis.reportAppMonitorReturnCode("live/previewwatch", duration, result)
    }

    fun reportCdnPlayResult(result: String) {
        HiidoStatis.reportAppMonitorReturnCode("live/cdnplay", 0L, result)
    }

    private fun reportPerf(roomId: String, type: String, value: Long) {
        reportPerfFields(type, roomId, value.toString())
    }

    /** A "hagoperf" report of the given type; the fields go to sfield, sfieldtwo, sfieldthree in order. */
    internal fun reportPerfFields(type: String, vararg fields: String) {
        val content = StatisContent()
        content.put("act", "hagoperf")
        content.put("perftype", type)
        fields.forEachIndexed { i, value -> content.put(PERF_FIELD_KEYS[i], value) }
        HiidoStatis.reportContent(content)
    }
}
