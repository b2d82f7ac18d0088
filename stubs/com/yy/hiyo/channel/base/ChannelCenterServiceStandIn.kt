// Stand-in implementation of the app's channel center service: answers from channel facts a caller put in.
package com.yy.hiyo.channel.base

import com.yy.appbase.callback.ICommonCallback
import java.util.concurrent.ConcurrentHashMap

class ChannelCenterServiceStandIn : IChannelCenterService {
    /** The known channel types by cid. */
    val channelTypes: MutableMap<String, Boolean> = ConcurrentHashMap()

    /** The cids of lun-mic channels. */
    val lunMicChannels: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override fun hasExactlyChannelType(cid: String): Boolean = channelTypes.containsKey(cid)

    /** Answers at once: the known type, or a failure for an unknown channel. */
    override fun getChannelType(cid: String, callback: ICommonCallback<Boolean?>) {
        val type = channelTypes[cid]
        if (type != null) callback.onSuccess(type) else callback.onFail(-1, "unknown channel $cid")
    }

    override fun isLunMicChannel(cid: String): Boolean = lunMicChannels.contains(cid)
}
