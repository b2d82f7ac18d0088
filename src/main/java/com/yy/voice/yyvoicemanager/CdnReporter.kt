package com.yy.voice.yyvoicemanager

import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * CDN watch reports: the quality asked for, used and best available, and the watch result
 * ("0" video ready, "1" not).
 */
object CdnReporter {
    fun reportWatchQuality(codeRate: String, usedQuality: String, availableHighestQuality: String) {
        VoiceStatsReporter.reportPerfFields("cdnquality", codeRate, usedQuality, availableHighestQuality)
    }

    fun report(result: String) {
        HiidoStatis.reportAppMonitorReturnCode("live/cdnwatchresult", 0L, result)
    }
}
