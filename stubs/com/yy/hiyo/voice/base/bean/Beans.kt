// Stand-in for the app's voice-base beans: video stats, mic info and status, video positions, video effect.
package com.yy.hiyo.voice.base.bean

/** Last local video stats reported by the RTC SDK. */
class LocalVideoStatus {
    var sentBitrate = 0
    var sentFrameRate = 0
    var renderOutputFrameRate = 0
    var targetBitRate = 0
    var targetFrameRate = 0
    var qualityAdaptIndication = 0
    var encoderOutputFrameRate = 0
    var encodedBitrate = 0
    var encodedFrameWidth = 0
    var encodedFrameHeight = 0
    var encodedFrameCount = 0
    var configBitRate = 0
    var configFrameRate = 0
    var configWidth = 0
    var configHeight = 0
}

/** Last remote video stats reported by the RTC SDK. */
class RemoteVideoStats {
    var delay = 0
    var codecType = 0
    var decodedType = 0
    var decoderOutputFrameRate = 0
    var frozenRate = 0
    var height = 0
    var width = 0
    var packetLossRate = 0
    var receivedBitrate = 0
    var rendererOutputFrameRate = 0
    var rxStreamType = 0
    var totalFrozenTime = 0
}

/** A user on a mic seat of multi-person video; status 1 live, 2 connecting, 3 live without video. */
data class MicInfo(val uid: Long, val status: Int, val position: Int = 0)

/** Mic status of the seat of uid. */
data class MicStatusBean(val uid: Long, val status: Int)

/** Slot of uid (seat position) in a video or mic area, in pixels; type tells which area. */
data class VideoPositionWrapper(
    val uid: Long,
    val position: Int,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val type: Int = 0
)

/** A video effect for the camera. */
class VideoEffect
