/*
 * Holds one VideoEffect and applies it through VideoEffectController whenever it runs.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.bean.VideoEffect

internal class VideoEffectRunnable(private val effect: VideoEffect) : Runnable {
    override fun run() {
        VideoEffectController.setVideoEffect(effect)
    }
}
