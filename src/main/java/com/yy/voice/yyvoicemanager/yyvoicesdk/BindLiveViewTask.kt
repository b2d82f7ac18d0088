/*
 * Invoke binds viewGroup as the live view, tagged with from.source; a null service or video
 * service skips it.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class BindLiveViewTask(private val viewGroup: ViewGroup?, private val liveService: ILiveService?, private val from: From) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.bindLiveView(viewGroup, from.source)
    }
}
