/*
 * Turns live state changes into jank callbacks. State 3 posts onJank(2) to the main thread after
 * 1000 ms, state 4 cancels that post and reports onJank(0) at once, and other states are ignored.
 * jankState blocks repeats of the same state. reset cancels, reports 0 and returns to the initial
 * state.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.mediav1.callback.ILiveQualityCallback

/**
 *  liveState状态回调监测连线卡顿状态
 */
internal class JankQualityMonitor : QualityMonitor {
    private val delay by lazy { 1000 }
    private var jankState = 0 // 0.init 1.smooth 2.jank
    private var callback: ILiveQualityCallback? = null
    private val jankRunnable: Runnable = object : Runnable {
        override fun run() {
            callback?.onJank(2)
        }
    }

    private fun getDelayMillis(): Int {
        return delay
    }

    override fun onStateChanged(state: Int, extra: Int) {
        if (state == 3) {
            // Example: states 3, 3 post once, and a 4 within 1000 ms cancels the post, so
            // onJank(2) is never sent.
            if (jankState != 2) {
                YYTaskExecutor.postToMainThread(jankRunnable, getDelayMillis().toLong())
                jankState = 2
            }
        } else if (state == 4) {
            if (jankState != 1) {
                YYTaskExecutor.removeRunnableFromMainThread(jankRunnable)
                callback?.onJank(0)
                jankState = 1
            }
        }
    }

    override fun reset() {
        YYTaskExecutor.removeRunnableFromMainThread(jankRunnable)
        callback?.onJank(0)
        jankState = 0
    }

    override fun setCallback(callback: ILiveQualityCallback?) {
        this.callback = callback
    }
}
