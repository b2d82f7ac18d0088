/*
 * Invoke shows or hides the remote view in viewGroup; a null service or video service skips the
 * call.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class RemoteViewVisibleTask(private val viewGroup: ViewGroup?, private val liveService: ILiveService?, private val visible: Boolean) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setRemoteViewVisible(visible, viewGroup)
    }
}
