package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

import android.view.ViewGroup
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback

/**
 * Our own camera live in multi-person video.
 */
interface SelfLiveHandler {
    fun startLive(container: ViewGroup, cid: String, code: Int, callback: ICameraPreviewCallback)

    fun stopLive()

    /**
     * The publish mode for the number of living users: 3 up to 3 users, 2 up to 6, 1 above.
     */
    fun setClientRole(role: Int)
}
