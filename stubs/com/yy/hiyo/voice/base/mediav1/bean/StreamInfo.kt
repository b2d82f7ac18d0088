// Stand-in for the app's voice-base stream beans: StreamInfo, CdnStreamInfo, ThunderVideoStreamInfo, VolumeInfo, JoinRoomData.
package com.yy.hiyo.voice.base.mediav1.bean

/** One watchable stream of a room; [codeRate] is its definition ("sd", "hd"...). */
interface StreamInfo {
    val type: StreamType
    val subType: StreamSubType
    val uid: String
    val codeRate: String
    val provider: ServiceProvider get() = ServiceProvider.UNKNOWN

    fun isValid(): Boolean = uid.isNotEmpty()
}

/** A CDN line of the room; [lineInfo] is the SDK's line object, [lineId] its definition. */
data class CdnStreamInfo(
    override val type: StreamType,
    override val subType: StreamSubType,
    override val uid: String,
    val streamInfo: Any,
    val lineId: String,
    val cdnProvider: ServiceProvider = ServiceProvider.UNKNOWN
) : StreamInfo {
    val lineInfo: Any get() = streamInfo
    override val codeRate: String get() = lineId
    override val provider: ServiceProvider get() = cdnProvider
}

/** A Thunder (RTC) video stream of uid; trans streams carry their trans id, size and definition. */
data class ThunderVideoStreamInfo(
    override val subType: StreamSubType,
    override val uid: String,
    val transId: Int,
    val width: Int = 0,
    val height: Int = 0,
    override val codeRate: String = ""
) : StreamInfo {
    override val type: StreamType get() = StreamType.STREAM_TYPE_THUNDER_VIDEO
}

data class VolumeInfo(val uid: String?, val volume: Int, val pts: Long)

/** A game sub room to join: its cid and join token. */
data class JoinRoomData(val cid: String, val token: String?)
