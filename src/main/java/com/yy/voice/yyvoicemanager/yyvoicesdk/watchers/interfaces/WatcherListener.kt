package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

/**
 * Told when a watcher's stream starts playing in channel cid.
 */
interface WatcherListener {
    fun onWatchStarted(cid: String?)
}
