/*
 * Builds the internal stream-info beans: CDN info from an SDK LineStreamInfo, and Thunder video
 * info for raw or transcoded streams from a uid. The CDN path converts the SDK's integer provider
 * through toServiceProvider. The transcoded path resolves a definition through StreamSelector.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.ServiceProvider
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.voice.mediav1impl.StreamSelector
import tv.athena.live.api.wath.bean.LineStreamInfo

object StreamInfoFactory {


    /**
     *  创建CDN 流信息
     * @param streamInfo SDK回调的CDN流信息，主要是流名称和分线
     */
    fun toCdnStreamInfo(streamInfo: LineStreamInfo): CdnStreamInfo {

        // With no joinUids the uid falls back to "0"; the line id is taken from streamDefinition.
        return CdnStreamInfo(
            StreamType.STREAM_TYPE_CDN_AV, StreamSubType.STREAM_SUBTYPE_CDN_FLV,
            uid = streamInfo.joinUids.firstOrNull()?.toString() ?: "0", streamInfo = streamInfo,
            lineId = streamInfo.streamDefinition,
            cdnProvider = toServiceProvider(serviceProvider = streamInfo.serviceProvider)
        )
    }

    fun createVideoStreamInfo(
        uid: String,
        subType: StreamSubType = StreamSubType.STREAM_SUBTYPE_THUNDER_RAW
    ): ThunderVideoStreamInfo {
        // Only subType and uid vary here; the third argument is fixed at 0.
        return ThunderVideoStreamInfo(subType, uid, 0)
    }

    fun createTransVideoStreamInfo(
        uid: String,
        transId: Int,
        width: Int,
        height: Int
    ): ThunderVideoStreamInfo {
        // The definition is looked up from the transcoding id, and transId is also stored
        // unchanged.
        val codeRate = StreamSelector.getDefinitionByTransId(transId)
        return ThunderVideoStreamInfo(
            StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS,
            uid,
            transId,
            width,
            height,
            codeRate
        )
    }

    /**
     * SDK回调的提供商转换成内部使用的提供商
     * @param serviceProvider SDK回调的提供商
     */
    private fun toServiceProvider(serviceProvider: Int): ServiceProvider {
        // Codes other than 1, 3 and 4 map to UNKNOWN; for example, 2 gives
        // ServiceProvider.UNKNOWN.
        return when (serviceProvider) {
            1 -> ServiceProvider.ALIYUN
            3 -> ServiceProvider.WANGSU
            4 -> ServiceProvider.TENCENT
            else -> ServiceProvider.UNKNOWN
        }
    }
}
