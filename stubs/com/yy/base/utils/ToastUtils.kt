// Stands in for the app's toast helper: logs the text instead of showing it.
package com.yy.base.utils

import android.content.Context
import com.yy.base.logger.MLog

object ToastUtils {
    @JvmStatic
    fun showToast(context: Context?, msg: String?, duration: Int) {
        MLog.info("Toast", msg)
    }
}
