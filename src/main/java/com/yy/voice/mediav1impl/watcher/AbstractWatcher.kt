/*
 * Holds watch state shared by concrete watchers. startWatch records the selected cid and delegates
 * to startWatching, which marks watching, clears stateReady and stamps the first start time.
 * Subclasses call onWatchStateUpdated when state arrives, which sets stateReady and the last state
 * time. destroy logs and then calls release, which subclasses supply from VideoWatcher.
 */
package com.yy.voice.mediav1impl.watcher

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import com.yy.appbase.extensions.getTAG
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatcherCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.MediaRoomDataProvider

abstract class AbstractWatcher(
    val cid: String,
    val liveService: ILiveService,
    val watcherState: StateContainer,
    val dataProvider: MediaRoomDataProvider,
) : VideoWatcher {
    private var appContext: Context? = null

    var preloading = false
        protected set
    /**
     * Set true only by onWatchStateUpdated and reset to false by each startWatching, so it tells
     * whether state has arrived since the latest start.
     */
    protected var stateReady = false
        private set

    protected var videoContainer: ViewGroup? = null
    protected var watching = false
    /**
     * Zero means unset. It is stamped on the first startWatching and never reset in this class, so
     * later starts keep the original time.
     */
    protected var watchStartTime = 0L
    protected var lastStateTime = 0L
    protected var activeConfig: WatchLiveConfig? = null

    protected var selectedCid = ""
        private set
    protected var enterEntryProvider: CodeRateInfo? = null
        private set
    protected var watcherCallback: IWatcherCallback? = null
        private set

    fun updateSelectedCid(cid: String) {
        selectedCid = cid
    }

    fun attachContext(context: Context) {
        appContext = context
    }

    open fun updateEnterEntryProvider(provider: CodeRateInfo?) {
        enterEntryProvider = provider
    }

    open fun updateWatcherCallback(callback: IWatcherCallback?) {
        watcherCallback = callback
    }

    protected fun onWatchStateUpdated(watchState: StateContainer) {
        stateReady = true
        lastStateTime = SystemClock.elapsedRealtime()
    }

    abstract fun switchCodeRate(targetStream: StreamInfo, codeRate: String, container: ViewGroup)

    override fun startWatch(stream: StreamInfo, cid: String, container: ViewGroup) {
        updateSelectedCid(cid)
        // activeConfig is passed on as it stands and is null unless something has set it.
        startWatching(container, stream, activeConfig)
    }

    open fun destroy() {
        MLog.info(this.getTAG(), "onDestroy")
        release()
    }

    open fun startWatching(
        container: ViewGroup,
        stream: StreamInfo,
        config: WatchLiveConfig?
    ) {
        watching = true
        stateReady = false
        if (watchStartTime == 0L) {
            watchStartTime = SystemClock.elapsedRealtime()
        }
    }
}
