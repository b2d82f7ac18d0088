package com.yy.voice.mediav1impl.watcher

/**
 * Hands the watchers the room's enter entry; the watch stats report rate "/1" for entry 24.
 */
abstract class CodeRateInfo {
    abstract fun getEnterEntry(): Int
}
