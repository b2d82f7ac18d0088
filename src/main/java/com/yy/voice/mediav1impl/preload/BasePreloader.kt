/*
 * Shared state for a stream preloader; subclasses react to streamInfo changes and supply
 * hidePreview.
 */
package com.yy.voice.mediav1impl.preload

import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager

abstract class BasePreloader {
    open var streamInfo: StreamInfo? = null
    /**
     * Must be assigned before any use, or access throws.
     */
    lateinit var mediaInterface: IMediaInterface
    var watcherManager: IWatcherManager? = null
    abstract fun hidePreview()
    open fun release() {
        streamInfo = null
    }
}
