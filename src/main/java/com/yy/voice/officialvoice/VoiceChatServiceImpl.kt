/*
 * Keeps one voice chat handler per room id, creating it on first request and destroying it on
 * removal. createHandler rejects an empty id and returns the stored handler for a repeated id.
 * destroyHandler removes the entry before calling destroy on it.
 */
package com.yy.voice.officialvoice

import android.text.TextUtils

import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene

class VoiceChatServiceImpl : IVoiceChatService {

    /**
     * Keyed by room id; an entry lives from createHandler until destroyHandler.
     */
    private val handlers = mutableMapOf<String, IVoiceChatHandler>()

    override fun isVoiceValid(scene: VoiceScene): Boolean {
        // Every scene is accepted.
        return true
    }

    override fun createHandler(roomId: String, behavior: IRecordBehavior): IVoiceChatHandler {
        if (TextUtils.isEmpty(roomId)) {
            throw IllegalArgumentException("roomId can not be empty")
        }
        var handler: IVoiceChatHandler? = handlers[roomId]
        if (handler != null) {
            // In debug builds a repeated id throws unless one of the two setting flags is on.
            // Release builds reuse the stored handler, and the new behavior argument is then
            // ignored.
            if (RuntimeContext.sIsDebuggable) {
                val isPageSwitch = SettingFlags.getBoolean("pageautoswitch", false)
                val isSettingVoiceSwitch = SettingFlags.getBoolean("pageautovoiceswitch", false)
                if (!isPageSwitch && !isSettingVoiceSwitch) {
                    throw IllegalArgumentException("obtain duplication handler with roomId $roomId")
                }
            }
            return handler
        }
        handler = VoiceChatHandlerImpl(roomId, behavior)
        handlers[roomId] = handler
        return handler
    }

    override fun destroyHandler(roomId: String) {
        // An unknown id gives null, so nothing is destroyed and only the log records it.
        val handler = handlers.remove(roomId)
        MLog.info(TAG, "destroyHandler roomId: %s, handler == null: %b", roomId, handler == null)
        handler?.destroy()
    }

    companion object {
        private const val TAG = "VoiceChatService"
    }
}
