// Stand-in implementation of the app's video play SDK service: nothing to load here, so it reports success.
package com.yy.hiyo.videorecord

class VideoPlayServiceStandIn : IVideoPlayService {
    override fun initVideoPlaySdk(callback: VideoSdkSoInitCallback?) {
        callback?.initComplete(true)
    }
}
