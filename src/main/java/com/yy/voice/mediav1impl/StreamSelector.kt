/*
 * Picks one playable stream from a caller-supplied list by subtype, user id and rate label, with a
 * different fallback chain for CDN, Thunder and other subtypes. It also finds line streams by
 * definition, maps "hd"/"sd" definitions to and from trans ids, and builds display labels. The
 * trans-id mappings read the unified channel RTC config on every call and use hardcoded values
 * when no config is available. The object holds no state, so each call depends only on its
 * arguments and the current config.
 */
package com.yy.voice.mediav1impl

import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.ChannelRtcTransConfig
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import tv.athena.live.api.wath.bean.LineStreamInfo

/**
 * StreamSelector - 将业务码率转换为流信息的策略选择器
 */
object StreamSelector {
    

    /**
     * 根据业务层的码率、流列表选择可播放流
     * 
     * @param codeRate 业务层选择的码率
     * @param streams 可用的流列表
     * @param uid 目标用户ID，为 0 时不限用户
     * @param matchTypeIfExist 期望的流类型，如果有则使用该类型，否则其他
     * @return 选中的流信息
     */
    fun selectStream(
        codeRate: String = "",
        streams: List<StreamInfo>,
        uid: Long = 0,
        matchTypeIfExist: StreamSubType = StreamSubType.STREAM_SUBTYPE_CDN_FLV
    ): StreamInfo? {
        // Keeps only streams of the requested subtype. A uid of 0 matches every user; any other
        // uid is compared as a string against StreamInfo.uid.
        val candidates = streams.filter { it.subType ==  matchTypeIfExist && (it.uid == uid.toString() || uid == 0L)}
        val result = if (matchTypeIfExist.type == StreamType.STREAM_TYPE_CDN_AV) {
            // CDN类型：优先选择对应码率的流
            if (matchTypeIfExist == StreamSubType.STREAM_SUBTYPE_CDN_DASH) {
                // DASH 流不存在时，用 FLV 流兜底
                candidates.firstOrNull() ?: streams.firstOrNull {
                    // This fallback searches the whole list rather than the candidates, so the uid
                    // filter does not apply to the FLV stream it returns.
                    it.subType == StreamSubType.STREAM_SUBTYPE_CDN_FLV
                }
            } else {
                candidates.firstOrNull {
                    // For CDN, "auto" is treated as "hd". For example, codeRate "auto" returns the
                    // first candidate whose rate is "hd", or else the first candidate. The default
                    // empty codeRate matches only streams with an empty rate before falling back
                    // the same way.
                    it.codeRate == if (codeRate == "auto") "hd" else codeRate
                } ?: candidates.firstOrNull()
            }
        } else if (matchTypeIfExist == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS) {
            // Thunder类型：优先选择对应码率的流，否则选择第一个匹配的流
            if (codeRate == "auto") {
                // With "auto" there is no rate preference, so list order decides which stream is
                // chosen.
                candidates.firstOrNull()
            }else {
                candidates.firstOrNull { it.codeRate == codeRate } ?: candidates.firstOrNull()
            }

        } else {
            // 其他类型：取第一个匹配的流
            candidates.firstOrNull()
        }
        // 如果Thunder没有找到，使用第一个 THUNDER_VIDEO 流
        if (result == null && matchTypeIfExist == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS) {
            // This matches on StreamType THUNDER_VIDEO across all streams, ignoring both subtype
            // and uid. It returns null if no such stream exists.
            return streams.firstOrNull { it.type == StreamType.STREAM_TYPE_THUNDER_VIDEO }
        }
        return result
    }
    
    /**
     * 根据业务层码率选择流，若不存在则返回其他可用流
     * 
     * @param codeRate 业务层选择的码率
     * @param streams 可用的流列表
     * @param uid 目标用户ID，为 0 时不限用户
     * @param matchTypeIfExist 期望的流类型，如果有则使用该类型，否则其他
     * @return 选中的流信息
     */
    fun selectStreamWithFallback(
        codeRate: String,
        streams: List<StreamInfo>,
        uid: Long,
        matchTypeIfExist: StreamSubType
    ): StreamInfo? {
        // Filtering and branch selection are the same as in selectStream; the two methods differ
        // only in the final fallback.
        val candidates = streams.filter { it.subType ==  matchTypeIfExist && (it.uid == uid.toString() || uid == 0L)}
        var result = if (matchTypeIfExist.type == StreamType.STREAM_TYPE_CDN_AV) {
            // CDN类型：优先选择对应码率的流
            if (matchTypeIfExist == StreamSubType.STREAM_SUBTYPE_CDN_DASH) {
                // DASH 流不存在时，用 FLV 流兜底
                candidates.firstOrNull() ?: streams.firstOrNull {
                    it.subType == StreamSubType.STREAM_SUBTYPE_CDN_FLV
                }
            } else {
                candidates.firstOrNull {
                    it.codeRate == if (codeRate == "auto") "hd" else codeRate
                } ?: candidates.firstOrNull()
            }
        } else if (matchTypeIfExist == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS) {
            // Thunder类型：优先选择对应码率的流，否则选择第一个匹配的流
            if (codeRate != "auto") {
                candidates.firstOrNull { it.codeRate == codeRate } ?: candidates.firstOrNull()
            } else {
                candidates.firstOrNull()
            }

        } else {
            // 其他类型：取第一个匹配的流
            candidates.firstOrNull()
        }
        // 如果Thunder没有找到，使用第一个 THUNDER_VIDEO 流
        if (result == null && matchTypeIfExist == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS) {
            // The result is assigned rather than returned, so the per-user fallback below still
            // runs when no THUNDER_VIDEO stream exists.
            result = streams.firstOrNull { it.type == StreamType.STREAM_TYPE_THUNDER_VIDEO }
        }
        // 仍未找到时，取该用户的任意流
        if (result == null) {
            // As a last resort, any stream of that user is returned regardless of type or rate.
            // With uid 0 this is simply the first stream, so the result is null only if the list
            // is empty or the user has no stream.
            return streams.firstOrNull { it.uid == uid.toString() || uid == 0L }
        }
        return result
    }
    
    /**
     * 根据指定的流类型查找流
     * 
     * @param type 期望的流类型
     * @param uid 目标用户ID
     * @param streams 可用的流列表
     * @param matchUid 是否匹配用户ID
     * @return 匹配的流信息
     */
    fun findStream(
        type: StreamSubType,
        uid: Long,
        streams: List<StreamInfo>,
        matchUid: Boolean
    ): StreamInfo? {
        return if (matchUid) {
            // When matchUid is true, uid 0 is not a wildcard here, unlike in the selectors above;
            // it matches only streams whose uid is "0".
            streams.firstOrNull { it.subType == type && it.uid == uid.toString() }
        } else {
            streams.firstOrNull { it.subType == type }
        }
    }
    
    /**
     * 根据业务码率在线路流列表中查找，找不到时返回最后一条线路
     * 
     * @param codeRate 码率
     * @param streams 线路流列表
     * @return 匹配的线路流信息
     */
    fun findLineStream(
        codeRate: String,
        streams: List<LineStreamInfo>
    ): LineStreamInfo? {
        // The match on streamDefinition is exact and case-sensitive. Otherwise the last line is
        // returned, and null only when the list is empty.
        return streams.firstOrNull { codeRate == it.streamDefinition }
            ?: streams.lastOrNull()
    }

    /**
     * 获取 auto 策略的默认 TransID（从配置获取）
     */
    fun getAutoDefaultTransId(): Int {
        // Missing config, a config of another type, or null data all yield 0.
        val config = UnifyConfig.getConfigData(BssCode.CHANNEL_RTC_TRANS_CONFIG) as? ChannelRtcTransConfig
        return config?.data?.autoDefaultTransId ?: 0
    }

    /**
     * 根据码率获取传流 TransID
     */
    fun getTransIdByDefinition(definition: String): Int {
        val config = UnifyConfig.getConfigData(BssCode.CHANNEL_RTC_TRANS_CONFIG) as? ChannelRtcTransConfig
        val data = config?.data
        // Without config data, the hardcoded defaults below apply: "hd" gives 0, "sd" gives 2, and
        // anything else gives 0.
        if (data != null) {
            // Lowercasing lets "HD" or "Sd" match. With config present, any other definition gives
            // 0.
            return when (definition.toLowerCase()) {
                "hd" -> data.hdTransId
                "sd" -> data.sdTransId
                else -> 0
            }
        }

        // 兜底值
        return when (definition.toLowerCase()) {
            "hd" -> 0
            "sd" -> 2
            else -> 0
        }
    }
    
    /**
     * 根据 TransID 获取应用层码率（反向映射）
     */
    fun getDefinitionByTransId(transId: Int): String {
        val config = UnifyConfig.getConfigData(BssCode.CHANNEL_RTC_TRANS_CONFIG) as? ChannelRtcTransConfig
        val data = config?.data
        if (data != null) {
            // Branches are checked in order, so if hdTransId equals sdTransId the result is "hd".
            // Ids matching neither branch fall through to the defaults even when config is
            // present.
            when (transId) {
                data.hdTransId -> return "hd"
                data.sdTransId -> return "sd"
            }
        }

        // 兜底值
        return when (transId) {
            // With the defaults, 0 maps to "hd" and every other id, including 2, maps to "sd". An
            // unknown definition therefore maps to 0 and back to "hd".
            0 -> "hd"
            else -> "sd"
        }
    }
    
    /**
     * 构建流说明文本
     */
    fun buildStreamLabel(streamInfo: StreamInfo, width: Int = 0, height: Int = 0, codeRate: String = streamInfo.codeRate): String {
        // For example, CDN_FLV with rate "hd" at 1280 by 720 yields "cdn-flv:hd观看 1280x720". Other
        // subtypes yield "源流" and ignore the rate.
        return StringBuilder().apply {
            append(when (streamInfo.subType) {
                StreamSubType.STREAM_SUBTYPE_CDN_FLV -> "cdn-flv:${codeRate}观看"
                StreamSubType.STREAM_SUBTYPE_CDN_DASH -> "cdn-dash:${codeRate}观看"
                StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS -> "rtc:${codeRate}观看"
                else -> "源流"
            })
            append(" ")
            // The size is omitted if either dimension is 0, which leaves the trailing space in
            // place.
            append(if (width != 0 && height != 0) "${width}x$height" else "")
        }.toString()
    }


}
