// Stands in for the app's feature logger: prints each line to stdout like MLog.
package com.yy.base.featurelog

import com.yy.base.logger.MLog

object FeatureLog {
    @JvmStatic
    fun d(tag: String?, msg: String?) = MLog.print("D", tag, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) = MLog.print("I", tag, msg)

    @JvmStatic
    fun w(tag: String?, msg: String?) = MLog.print("W", tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) = MLog.print("E", tag, msg)
}
