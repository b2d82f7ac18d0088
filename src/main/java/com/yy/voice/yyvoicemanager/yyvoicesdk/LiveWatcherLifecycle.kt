/*
 * Adds no members to LiveWatcher; BroadcastLiveWatcher implements it.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

public interface LiveWatcherLifecycle : LiveWatcher
