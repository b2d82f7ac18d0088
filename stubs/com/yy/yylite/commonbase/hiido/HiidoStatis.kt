// Stands in for the app's statistics reporter: records each report in lists a caller can read.
package com.yy.yylite.commonbase.hiido

import com.yy.base.logger.MLog
import com.yy.hiidostatis.api.StatisContent
import java.util.concurrent.CopyOnWriteArrayList

object HiidoStatis {
    data class ReturnCode(val uri: String, val time: Long, val code: String)

    /** Every reportAppMonitorReturnCode call, oldest first. */
    @JvmField
    val returnCodes: MutableList<ReturnCode> = CopyOnWriteArrayList()

    /** Every reportContent call, oldest first. */
    @JvmField
    val contents: MutableList<StatisContent> = CopyOnWriteArrayList()

    @JvmStatic
    fun reportAppMonitorReturnCode(uri: String, time: Long, code: String) {
        MLog.info("HiidoStatis", "returnCode uri:$uri, time:$time, code:$code")
        returnCodes.add(ReturnCode(uri, time, code))
    }

    @JvmStatic
    fun reportContent(content: StatisContent) {
        MLog.info("HiidoStatis", "content $content")
        contents.add(content)
    }
}
