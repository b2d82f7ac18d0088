package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.VideoEffect

/**
 * Holds the camera video effect in force; the last one set wins.
 */
object VideoEffectController {
    @Volatile
    var current: VideoEffect? = null
        private set

    fun setVideoEffect(effect: VideoEffect) {
        MLog.info("VideoEffectController", "setVideoEffect $effect")
        current = effect
    }
}
