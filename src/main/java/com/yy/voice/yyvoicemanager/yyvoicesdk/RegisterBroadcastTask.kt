/*
 * When invoked, registers a broadcast for stream room channelId through the video live service,
 * passing info and callback along; an empty channelId skips the call, so this task never reaches
 * callback.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.IDataCallback

class RegisterBroadcastTask(private val channelId: String?, private val liveService: ILiveService?, private val info: String?, private val callback: IDataCallback<Int>?) : Function0<Unit> {

    override fun invoke() {
        if (StringUtils.isNotEmpty(channelId)) {
            liveService?.videoLiveService?.registerBroadcastByStreamRoomId(channelId!!, info, callback)
        }
    }
}
