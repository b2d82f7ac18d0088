package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService

/**
 * The result callback of one join. It only logs: join success and errors reach the room through
 * the SDK's event listeners (onJoinRoomSuccess, onError).
 */
class JoinRoomCallback : IDataCallback<IChannelService.EnterChannelResult> {

    override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
        MLog.info("InnerMediaService", "joinLiveRoom onDataLoaded $result")
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        MLog.error("InnerMediaService", "joinLiveRoom onDataNotAvailable code:$errorCode, desc:$desc")
    }
}
