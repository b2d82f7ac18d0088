/*
 * Picks which live-stream subtype to pull and reshapes the radio scene id, driven by an A/B test,
 * the caller's allowDash/allowThunder flags and a debug setting. chooseSubType starts from CDN FLV
 * and, only under variant B, draws uniformly among the allowed types. A debug override may then
 * replace the result, and a final check sends DASH or THUNDER_TRANS back to FLV when that type is
 * not allowed. adjustSceneId applies the same A/B and flag checks to encode the flag combination
 * into the scene id.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.voice.base.VoiceConstant
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import kotlin.random.Random

object StreamSubTypeSelector {

    fun chooseSubType(allowThunder: Boolean, allowDash: Boolean): StreamSubType {
        var targetType = StreamSubType.STREAM_SUBTYPE_CDN_FLV
        if (NewABDefine.VIDEO_LIVE_STREAM_STRATEGY.test == NAB.B) {
            targetType =
                if (allowDash && allowThunder) {
                    // randomInt(0, 3) yields 0, 1 or 2, so each of the three types gets about a
                    // third of draws.
                    when (randomInt(0, 3)) {
                        0 -> StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS
                        1 -> StreamSubType.STREAM_SUBTYPE_CDN_DASH
                        else -> StreamSubType.STREAM_SUBTYPE_CDN_FLV
                    }
                } else if (allowThunder) {
                    // With one extra type allowed, it competes with FLV at roughly even odds.
                    when (randomInt(0, 2)) {
                        0 -> StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS
                        else -> StreamSubType.STREAM_SUBTYPE_CDN_FLV
                    }
                } else if (allowDash) {
                    when (randomInt(0, 2)) {
                        0 -> StreamSubType.STREAM_SUBTYPE_CDN_DASH
                        else -> StreamSubType.STREAM_SUBTYPE_CDN_FLV
                    }
                } else {
                    StreamSubType.STREAM_SUBTYPE_CDN_FLV
                }
        }
        // Debug environment setting overrides the chosen type
        if (SystemUtils.isShowEnvSetting()) {
            targetType =
                when (SettingFlags.getIntValue("key_use_source_watch", -1)) {
                    0 -> StreamSubType.STREAM_SUBTYPE_CDN_FLV
                    1 -> StreamSubType.STREAM_SUBTYPE_THUNDER_RAW
                    2 -> StreamSubType.STREAM_SUBTYPE_CDN_DASH
                    3 -> StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS
                    else -> targetType
                }
        }
        // Fall back to FLV when the chosen type is not allowed
        if (targetType == StreamSubType.STREAM_SUBTYPE_CDN_DASH && !allowDash) {
            targetType = StreamSubType.STREAM_SUBTYPE_CDN_FLV
        } else if (targetType == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS && !allowThunder) {
            targetType = StreamSubType.STREAM_SUBTYPE_CDN_FLV
        }
        return targetType
    }

    fun adjustSceneId(sceneId: Long, allowThunder: Boolean, allowDash: Boolean): Long {
        return if (NewABDefine.VIDEO_LIVE_STREAM_STRATEGY.test == NAB.B && sceneId == VoiceConstant.SCENE_ID_RADIO) {
            when {
                // Appends one digit for the flag combination, e.g. an id of 5 becomes 51 (both),
                // 52 (Thunder only) or 53 (DASH only). It stays 5 when neither flag is set or the
                // id is not the radio scene.
                allowDash && allowThunder -> sceneId * 10 + 1
                allowThunder -> sceneId * 10 + 2
                allowDash -> sceneId * 10 + 3
                else -> sceneId
            }
        } else {
            sceneId
        }
    }

    private fun randomInt(from: Int, until: Int): Int {
        // A fresh Random seeded with the current millisecond gives the same value to calls made
        // within the same millisecond.
        return Random(System.currentTimeMillis()).nextInt(from, until)
    }
}
