// Stands in for the app's video play SDK service.
package com.yy.hiyo.videorecord

interface IVideoPlayService {
    /** Loads the video play SDK, then tells [callback] whether it succeeded. */
    fun initVideoPlaySdk(callback: VideoSdkSoInitCallback?)
}
