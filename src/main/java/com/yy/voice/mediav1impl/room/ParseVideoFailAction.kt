/*
 * Deferred action that hands one parse failure to the manager's parse-fail callbacks.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.protocal.OnParseVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.ParseFail

/**
 * The manager's parse-fail dispatcher; its actions reach the manager's callbacks.
 */
internal abstract class ParseFailHost(val manager: VoiceRoomLiveManager) : OnParseVideoFailCallback

internal class ParseVideoFailAction(
    private val owner: ParseFailHost,
    private val reason: ParseFail,
    private val msg: String?
) : Function0<Unit> {
    override fun invoke() {
        // Every listener gets the same reason and message; null entries in the list are skipped.
        owner.manager.parseFailCallbacks.forEach {
            it?.onParseVideoFailCallback(reason, msg)
        }
    }
}
