/*
 * Forwards Thunder SDK log callbacks to FeatureLog under one fixed tag, mapping the SDK's numeric
 * level to a log call. Debuggable builds log every level: 0 and 1 as debug, 2 and 10 as info, 3 as
 * warn, 4 as error and anything else as debug. Release builds drop levels 0 and 1, log 3 as warn
 * and 4 and 10 as error, and log other levels as info.
 */
package com.yy.voice.mediav1impl.room

import com.thunder.livesdk.IThunderLogCallback
import com.yy.base.env.RuntimeContext
import com.yy.base.featurelog.FeatureLog

class ThunderLogRouter : IThunderLogCallback {
    override fun onThunderLogWithLevel(level: Int, tag: String?, log: String?) {
        if (RuntimeContext.sIsDebuggable) {
            when (level) {
                0 -> FeatureLog.d("FTYYSDK", "tag = $tag, log = $log")
                1 -> FeatureLog.d("FTYYSDK", "tag = $tag, log = $log")
                2 -> FeatureLog.i("FTYYSDK", "tag = $tag, log = $log")
                4 -> FeatureLog.e("FTYYSDK", "tag = $tag, log = $log")
                3 -> FeatureLog.w("FTYYSDK", "tag = $tag, log = $log")
                10 -> FeatureLog.i("FTYYSDK", "tag = $tag, log = $log")
                else -> FeatureLog.d("FTYYSDK", "tag = $tag, log = $log")
            }
        } else {
            when (level) {
                3 -> FeatureLog.w("FTYYSDK", "tag = $tag, log = $log")
                4 -> FeatureLog.e("FTYYSDK", "tag = $tag, log = $log")
                10 -> FeatureLog.e("FTYYSDK", "tag = $tag, log = $log")
                // Levels 0 and 1 produce no output in release builds.
                0 -> {
                }
                1 -> {
                }
                else -> {
                    // Skip low-level logs on very low-end phones
                    if (RuntimeContext.isPhoneSuperLow() && level <= 4) {
                        return
                    }
                    FeatureLog.i("FTYYSDK", "tag = $tag, log = $log")
                }
            }
        }
    }
}
