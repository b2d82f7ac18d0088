// Stands in for the app's debug log-and-toast helper: logs under its tag.
package com.yy.appbase.util

import com.yy.base.logger.MLog

class LogToast(private val tag: String) {
    fun logInfoToast(msg: String) = MLog.info(tag, msg)

    fun logErrorToast(msg: String) = MLog.error(tag, msg)
}
