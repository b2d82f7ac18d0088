package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views

import android.content.Context
import android.view.View

/**
 * A seat of the multi-person video: its view, mic status and speaking ring.
 */
abstract class BaseSeatView {
    /**
     * The context given to init; subclasses inflate their view with it.
     */
    lateinit var context: Context
        private set

    open fun init(uid: Long, ctx: Context, listener: MicClickListener?) {
        context = ctx
    }

    abstract fun getContentView(): View

    abstract fun updateMicStatus(micStatus: Int)

    abstract fun setSpeaking(speaking: Boolean)

    abstract fun onTalkingChanged(isTalking: Boolean)

    abstract fun onPause()

    abstract fun onDetach()
}
