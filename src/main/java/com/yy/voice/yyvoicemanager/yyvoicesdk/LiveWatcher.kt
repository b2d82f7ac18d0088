/*
 * Contract for starting a live watch from a service, render view, uid, channel and code rate;
 * onDestroy by default only logs the implementing class's simple name.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

public interface LiveWatcher {
    public fun startWatchLive(
        service: ILiveService?,
        view: View,
        uid: Long,
        channel: String,
        codeRate: String,
        callback: OnNoMatchCodeRateCallback? = null
    )

    public fun onDestroy() {
        MLog.info(javaClass.simpleName, "onDestroy")
    }
}
