package com.yy.voice.mediav1impl.room

import android.os.SystemClock
import android.widget.Toast
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.isCdnVideoType
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.yylite.commonbase.hiido.HiidoStatis

public class VoiceMediaRoom {
    private inner class WatchStreamListener(private val channelId: String) : StreamStatusListener() {
        override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
            MLog.info(logTag, "onStreamArrive state:" + sceneState + ", added:" + added + ", type:" + type + ", isPreLoad:" + isJoinPending + ", " +
                    "holder:" + holder + ", mPauseAllPendingWatch:" + isCdnStopped + ", mCuUid:" + getCurrentLiveAnchor())

            // The block runs only while isPreloadEnabled is false; the flag is set true on every
            // arrival, so later arrivals skip the dash check until it is cleared again.
            if (!isPreloadEnabled) {
                if (type === StreamType.STREAM_TYPE_CDN_AV) {
                    val hasDash = added.firstOrNull {
                        it.subType === StreamSubType.STREAM_SUBTYPE_CDN_DASH
                    } != null
                    // The subtype is recomputed only when dash availability flips, not on every
                    // CDN arrival.
                    if (hasDash != canWatchDash) {
                        MLog.info(logTag, "dash permission $canWatchDash change to $hasDash")
                        canWatchDash = hasDash
                        if (sceneState !== SCENE_ROLE_ONE) {
                            val idCenterService = ServiceManagerProxy.getService(IChannelCenterService::class.java) as IChannelCenterService
                            val isMic = idCenterService.isLunMicChannel(channelId)
                            // In a lun-mic channel both RTC and dash are passed as false to the
                            // chooser.
                            preferStreamSubType = StreamSubTypeSelector.chooseSubType(
                                    canWatchRtc && !isMic,
                                    canWatchDash && !isMic)
                            // FLV is used whenever the chooser yields null.
                            gameHandler.post(Runnable { watchStrategyOf().updateStreamType(preferStreamSubType ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV) })
                        }
                    }
                } else if (type === StreamType.STREAM_TYPE_THUNDER_VIDEO) {

                }
            }
            isPreloadEnabled = true

            if (isCdnVideoType(type)) {
                val isPre = sceneState === SCENE_ROLE_PRELOAD && isJoinPending
                // Preload selection needs a non-empty list, the preload role and a pending join;
                // moving to SCENE_ROLE_TWO stops it repeating.
                if (!added.isEmpty() && isPre) {
                    val preloadCodeRate: String = (ServiceManagerProxy.getService(IMediaRoomService::class.java) as IMediaRoomService).getPreloadCodeRate()
                    // the third parameter is left at its default value
                    mWatchingStream = StreamSelector.selectStream(preloadCodeRate, added, preferStreamSubType = preferStreamSubType ?: StreamSubType.STREAM_SUBTYPE_CDN_FLV)
                    // While CDN is stopped the preloader gets nothing, but the state still
                    // advances.
                    if (!isCdnStopped) {
                        streamPreloader?.setStreamInfo(streamInfo)
                    }
                    sceneState = SCENE_ROLE_TWO
                }
            }
            // Strategy calls are posted to gameHandler so they run in arrival order on that
            // thread.
            gameHandler.post(Runnable {
                if (type === StreamType.STREAM_TYPE_THUNDER_VIDEO) {
                    val streamInfo = added.firstOrNull()
                    // An empty list gives a null uid, so the stream is forwarded only when not in
                    // video mode.
                    val mode = streamInfo?.uid == getCurrentLiveAnchor().toString()
                    if (mode || !isVideoMode) {
                        watchStrategyOf().onStreamArrive(holder, added, type)
                    }
                } else {
                    watchStrategyOf().onStreamArrive(holder, added, type)
                }
            })
            if (type === StreamType.STREAM_TYPE_CDN_AV) {
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", SystemClock.elapsedRealtime() - bizStartTs, "0")
            }

            switchToHdIfSd()
        }
        private fun switchToHdIfSd() {
            // An HD upgrade is tried only when the requested rate is something other than empty,
            // "sd" or "auto".
            if (StringUtils.isEmpty(codeRate) || "sd" == codeRate || "auto" == codeRate) return
            val panelWindow = watcherManager?.currentWatchingLive
            val streamInfo = panelWindow?.watchingStream
            val sd = streamInfo?.codeRate
            val view = panelWindow?.watchingView
            if (view != null && "sd" == sd) { // 主播可能开推高清了，优先给高清
                if (watcherManager?.changeToCodeRate("hd", null) == true) {
                    // codeRate changes only if the switch succeeded.
                    codeRate = "hd"
                    if (SystemUtils.isShowEnvSetting()) {
                        ToastUtils.showToast(RuntimeContext.sApplicationContext, "主播高清开播，切换到高清观看！！", Toast.LENGTH_SHORT)
                    }
                }
            }
        }

        override fun onStreamLeave(holder: StreamHolder, leaved: List<StreamInfo>, type: StreamType) {
            super.onStreamLeave(holder, leaved, type)
            gameHandler.post(Runnable { watchStrategyOf().onStreamLeave(holder, leaved, type) })
        }

        override fun onNoStream(holder: StreamHolder, type: StreamType) {
            MLog.info(logTag, "onNoStream type:$type, holder:$holder")
            gameHandler.post(Runnable { watchStrategyOf().onNoStream(holder, type) })
            // A pending watch runs once, on the callback thread, and is then dropped.
            if (type === StreamType.STREAM_TYPE_CDN_AV) {
                switchingBroadcast = true
                val r = pendingWatchRunnable
                r?.run()
                pendingWatchRunnable = null
            }
        }
    }

}
