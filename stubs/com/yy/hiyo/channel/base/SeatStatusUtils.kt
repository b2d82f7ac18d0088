// Stands in for the app's seat status helpers: the mic state bits of a seat status.
package com.yy.hiyo.channel.base

object SeatStatusUtils {
    /** The seat's mic is forbidden by the channel. */
    const val FLAG_MIC_FORBIDDEN = 1

    /** The seat's user closed the mic. */
    const val FLAG_MIC_CLOSE = 1 shl 1

    @JvmStatic
    fun isMicForbidden(status: Int): Boolean = status and FLAG_MIC_FORBIDDEN != 0

    @JvmStatic
    fun isMicClose(status: Int): Boolean = status and FLAG_MIC_CLOSE != 0
}
