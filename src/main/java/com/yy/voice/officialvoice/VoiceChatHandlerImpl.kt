package com.yy.voice.officialvoice

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler

/**
 * The voice chat handler of one room: holds the room's record behavior until it is destroyed.
 */
class VoiceChatHandlerImpl(private val roomId: String, behavior: IRecordBehavior) : IVoiceChatHandler {
    private var behavior: IRecordBehavior? = behavior

    override fun destroy() {
        MLog.info(TAG, "destroy roomId: %s", roomId)
        behavior = null
    }

    companion object {
        private const val TAG = "VoiceChatHandler"
    }
}
