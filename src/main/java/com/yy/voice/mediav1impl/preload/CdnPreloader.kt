/*
 * Previews a CDN stream in a view placed behind the current UI. Assigning a CdnStreamInfo to
 * streamInfo takes the watcher manager's pre-video view, puts it into the background and starts
 * watching. hidePreview takes the currently watched view out of the background. release stops
 * watching the stored uid, then removes the preview view inside onUi.
 */
package com.yy.voice.mediav1impl.preload

import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.extensions.onUi
import com.yy.base.logger.MLog
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

class CdnPreloader : BasePreloader() {
    private var previewView: ThunderPlayerView?=null
    private var logTag: String? = null
    override var streamInfo: StreamInfo?
        get() = super.streamInfo
        set(value) {
            // Stored first, so the getter and hidePreview see the new value; null or non-CDN
            // values are only stored.
            super.streamInfo = value
            if (value is CdnStreamInfo) {
                previewView = this.watcherManager?.preVideoView as? ThunderPlayerView
                // The explicit throw only happens when the env setting is shown. Otherwise, without
                // a preview view, nothing is previewed.
                if (previewView !is ThunderPlayerView && SystemUtils.isShowEnvSetting()){
                    throw RuntimeException("preview is null!!!")
                }
                MLog.info(logTag, "onCdnStreamReady stream:$value")
                mediaInterface.addOrRemoveViewToBackground(previewView ?: return, true)
                watcherManager?.watchLive(value, previewView, From.SWIPE_LIST_PREVIEW)
            }
        }

    override fun hidePreview() {
        if (streamInfo is CdnStreamInfo) {
            // Uses the view of the live being watched now, which can differ from previewView.
            this.watcherManager?.currentWatchingLive?.watchingView?.let {
                MLog.info(logTag, "setPreviewTotalShow")
                mediaInterface.addOrRemoveViewToBackground(it, false)
            }
        }
    }

    override fun release(){
        streamInfo?.let {
            MLog.info(logTag, "preload onDestroy")
            watcherManager?.stopWatchLive(it.uid)
            // The view is removed inside onUi, after stopWatchLive has already been called.
            onUi {
                previewView?.let {
                    mediaInterface.addOrRemoveViewToBackground(it, false)
                }
            }
        }

    }
}
