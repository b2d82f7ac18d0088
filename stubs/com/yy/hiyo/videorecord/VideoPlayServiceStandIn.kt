// Stand-in implementation of the app's video play SDK service: nothing to load here, so it reports success.
package com.yy.hiyo.videorecord

import java.util.concurrent.atomic.AtomicInteger

class VideoPlayServiceStandIn : IVideoPlayService {
    /** How many times the SDK was asked to initialise. */
    val initCalls = AtomicInteger()

    override fun initVideoPlaySdk(callback: VideoSdkSoInitCallback?) {
        initCalls.incrementAndGet()
        callback?.initComplete(true)
    }
}
