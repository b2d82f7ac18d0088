/*
 * Invoke queries channelId's room status and hands the callback to the SDK; without a service or
 * video service, the callback is never called.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.IDataCallback

class QueryRoomStatusTask(private val channelId: String?, private val liveService: ILiveService?, private val callback: IDataCallback<Int>?) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.queryRoomStatus(channelId, callback)
    }
}
