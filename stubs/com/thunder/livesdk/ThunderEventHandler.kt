// Stand-in for the RTC SDK's event handler: only its nested event data types are used.
package com.thunder.livesdk

/**
 * Unlike the RTC SDK's event handler, which declares the event callback methods, this stub
 * declares none and only holds the nested data types.
 */
abstract class ThunderEventHandler {
    data class AudioVolumeInfo(var uid: String = "", var volume: Int = 0, var pts: Long = 0)

    data class RoomStats(var temp: Int = 0)

    class MixAudioInfo

    class MixVideoInfo

    data class LocalVideoStats(
        var sentBitrate: Int = 0, var sentFrameRate: Int = 0, var renderOutputFrameRate: Int = 0,
        var targetBitRate: Int = 0, var targetFrameRate: Int = 0, var qualityAdaptIndication: Int = 0,
        var encoderOutputFrameRate: Int = 0, var encodedBitrate: Int = 0, var encodedFrameWidth: Int = 0,
        var encodedFrameHeight: Int = 0, var encodedFrameCount: Int = 0, var configBitRate: Int = 0,
        var configFrameRate: Int = 0, var configWidth: Int = 0, var configHeight: Int = 0
    )

    data class RemoteVideoStats(
        var delay: Int = 0, var codecType: Int = 0, var decodedType: Int = 0, var decoderOutputFrameRate: Int = 0,
        var frozenRate: Int = 0, var height: Int = 0, var width: Int = 0, var packetLossRate: Int = 0,
        var receivedBitrate: Int = 0, var rendererOutputFrameRate: Int = 0, var rxStreamType: Int = 0,
        var totalFrozenTime: Int = 0
    )
}
