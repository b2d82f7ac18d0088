// Stands in for the app's channel center service.
package com.yy.hiyo.channel.base

import com.yy.appbase.callback.ICommonCallback

interface IChannelCenterService {
    /** Whether the type of channel [cid] is known. */
    fun hasExactlyChannelType(cid: String): Boolean

    /** Fetches the type of channel [cid]. */
    fun getChannelType(cid: String, callback: ICommonCallback<Boolean?>)

    fun isLunMicChannel(cid: String): Boolean
}
