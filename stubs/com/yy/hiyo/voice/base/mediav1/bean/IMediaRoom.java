// Stand-in for the app's voice-base IMediaRoom: the media room of one channel; keeps cid, media interface and current anchor.
package com.yy.hiyo.voice.base.mediav1.bean;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.live.LiveCallback;
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.hago.media.MediaEntity;
import com.yy.hiyo.voice.base.bean.MicInfo;
import com.yy.hiyo.voice.base.bean.MicStatusBean;
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack;
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback;
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler;
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback;
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig;
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback;
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener;
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener;
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener;
import com.yy.hiyo.voice.base.mediav1.callback.JoinRoomCallback;
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager;
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager;
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager;
import com.yy.hiyo.voice.base.mediav1.service.ILiveService;

import java.util.ArrayList;

public abstract class IMediaRoom {
    private final String cid;
    private final IMediaInterface mediaInterface;
    private volatile long currentLiveAnchor;

    public IMediaRoom(String cid, IMediaInterface mediaInterface) {
        this.cid = cid;
        this.mediaInterface = mediaInterface;
    }

    public String getCid() {
        return cid;
    }

    public IMediaInterface getMediaInterface() {
        return mediaInterface;
    }

    /** Uid of the anchor currently shown in the room, 0 when none. */
    public long getCurrentLiveAnchor() {
        return currentLiveAnchor;
    }

    public void updateCurrentLiveAnchor(long anchorUid) {
        currentLiveAnchor = anchorUid;
    }

    /** Subclasses call this first; the room then shows no anchor. */
    public void leave() {
        currentLiveAnchor = 0L;
    }

    public abstract void join();

    public abstract void setUid(long uid);

    public abstract void setSceneId(long id);

    public abstract void setIsVideoMode(boolean isVideoMode);

    public abstract void setMiddleWareInfo(String middleWareInfo);

    public abstract void setJoinRoomCallback(JoinRoomCallback joinRoomCallback);

    public abstract boolean isJoinChannelSuccess();

    public abstract ILiveService getLiveService();

    public abstract IStreamManager getStreamManager();

    public abstract IWatcherManager getWatcherManager();

    public abstract IVoiceManager getVoiceManager();

    public abstract void registerLiveCallback(LiveCallback videoCallback);

    public abstract void registerVoiceCallback(VoiceCallBack voiceCallBack);

    public abstract void enablePublishAudio(int audioSource);

    public abstract void disablePublishAudio(int audioSource);

    public abstract int getEnabledPublishAudioSource();

    public abstract void setMicVolume(int volume);

    public abstract void listenerLineInfo(boolean notifyImmediately);

    public abstract void prefetchVideo(String middleWareInfo);

    public abstract void stopPrefetchVideo();

    public abstract void startWatchVideo(long uid, String codeRate, ViewGroup container, OnNoMatchCodeRateCallback callback);

    public abstract void stopWatchLive(long anchorUid);

    public abstract void stopCdnWatch();

    public abstract boolean isPlayingVideo();

    public abstract void changeCodeRate(String codeRate, OnNoMatchCodeRateCallback callback);

    public abstract void switchBroadcast();

    public abstract void audienceCheckWatchLinkValid(String sid, Long uid, String otherAnchorSid, Long oUid,
                                                     ICommonCallback<Boolean> callback);

    public abstract void bizChangeToVideoMode(boolean enabled);

    public abstract void bizStopLinkMic();

    public abstract boolean isAudienceWatchSourceLive();

    /** The SDK line object of the CDN stream being watched, or null. */
    public abstract Object getStreamInfo();

    public abstract void enableAudioPlaySpectrum(boolean enable);

    public abstract void setOnWatchStateListener(OnWatchStateListener listener);

    public abstract void prepareMultiVideo();

    public abstract void initMultipleVideoContainer(ViewGroup viewGroup, Bitmap bgBitmap, IMultiVideoEventHandler eventHandler,
                                                    ViewGroup micContainer, MultiVideoConfig config);

    public abstract void updateMultipleVideo(ArrayList<MicInfo> livingUsers);

    public abstract void updateMultiMicStatus(ArrayList<MicStatusBean> micStatus);

    public abstract void updateMini(FrameLayout container, boolean mini);

    public abstract void showLightEffectView(MultiVideoLightItemData data);

    public abstract void closeLightEffectView();

    public abstract YYFrameLayout getMultiLiveWatchView();

    public abstract YYFrameLayout getMultiVideoMicView();

    public abstract void stopMultiVideo();

    public abstract void audienceRegisterMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener listener, boolean notifyWhenAdd);

    public abstract void audienceUnRegisterMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener listener);

    public abstract void startSendMediaExtraInfo(MediaEntity data);

    public abstract void stopSendMediaExtraInfo(int bizCode);

    public abstract void startSendInfoToThunder(MediaEntity data);

    public abstract void stopSendInfoToThunder(int bizCode);

    public abstract void registerMediaExtraInfoReceiver(int bizCode, OnRecvMediaExtraInfoListener listener);

    public abstract void unRegisterMediaExtraInfoReceiver(int bizCode, OnRecvMediaExtraInfoListener listener);

    public abstract void registerLocalVideoCallback(ILocalVideoStatsCallback localVideoCallback);

    public abstract void unregisterLocalVideoCallback(ILocalVideoStatsCallback localVideoCallback);

    public abstract void registerRemoteVideoCallback(IRemoteVideoStatsCallback remoteVideoCallback);

    public abstract void unregisterRemoteVideoCallback(IRemoteVideoStatsCallback remoteVideoCallback);

    public abstract void registerLagCallback(OnLagCallback onLagCallback);

    public abstract void unRegisterLagCallback(OnLagCallback onLagCallback);

    public abstract void observeLivePublishQuality(boolean startReport);
}
