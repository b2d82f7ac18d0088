package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

/**
 * Told when the mixed CDN stream starts buffering (play status 3).
 */
interface BufferStartListener {
    fun onBufferStart(cid: String?)
}
