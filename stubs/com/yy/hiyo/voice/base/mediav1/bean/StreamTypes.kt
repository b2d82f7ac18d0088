// Stand-in for the app's voice-base stream kinds: StreamType, StreamSubType, CdnStatus, ServiceProvider, From, State.
package com.yy.hiyo.voice.base.mediav1.bean

enum class StreamType { STREAM_TYPE_CDN_AV, STREAM_TYPE_THUNDER_VIDEO }

/** Each subtype belongs to one stream type. */
enum class StreamSubType(val type: StreamType) {
    STREAM_SUBTYPE_CDN_FLV(StreamType.STREAM_TYPE_CDN_AV),
    STREAM_SUBTYPE_CDN_DASH(StreamType.STREAM_TYPE_CDN_AV),
    STREAM_SUBTYPE_THUNDER_RAW(StreamType.STREAM_TYPE_THUNDER_VIDEO),
    STREAM_SUBTYPE_THUNDER_TRANS(StreamType.STREAM_TYPE_THUNDER_VIDEO)
}

val cdnType = StreamType.STREAM_TYPE_CDN_AV
val thunderType = StreamType.STREAM_TYPE_THUNDER_VIDEO

fun isCdnVideoType(type: StreamType): Boolean = type == cdnType

/** State of the room's CDN lines. */
enum class CdnStatus { CDN_CHECKING, CDN_AVAILABLE, CDN_END }

/** CDN provider of a line. */
enum class ServiceProvider { UNKNOWN, ALIYUN, WANGSU, TENCENT }

/** Why a stream is watched: [source] is the play type handed to the CDN player, [mutateVoice] mutes previews. */
enum class From(val source: String, val mutateVoice: Boolean) {
    NONE("cdnplay", false),
    NORMAL("cdnplay", false),
    CHANGE_CODE_RATE("cdnplay", false),
    FORCE_SWITCH_THUNDER("cdnplay", false),
    PREVIEW("cdnpreview", true),
    EXT_PREVIEW("cdnpreview", true),
    EXT_LIST_PREVIEW("cdnpreview", true),
    SWIPE_LIST_PREVIEW("cdnpreview", true)
}

/** Watch state of one stream container. */
enum class State { LOADING, PLAYING, FAIL, END }
