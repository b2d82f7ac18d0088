/*
 * Told with the uid of a seat whose mic was clicked.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views

interface MicClickListener {
    fun onMicClick(uid: Long)
}
