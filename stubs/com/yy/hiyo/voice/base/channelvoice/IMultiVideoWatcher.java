// Stand-in for the app's voice-base IMultiVideoWatcher: multi-person video of one channel.
package com.yy.hiyo.voice.base.channelvoice;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.hiyo.voice.base.bean.MicInfo;
import com.yy.hiyo.voice.base.bean.MicStatusBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface IMultiVideoWatcher {
    void initMultipleVideoContainer(FrameLayout viewGroup, Bitmap bgBitmap, IMultiVideoEventHandler eventHandler,
                                    ViewGroup micContainer, MultiVideoConfig config);

    void setMiddlewareInfo(String middlewareInfo);

    void setJoinState(boolean joinRoomSuccess);

    void onJoinRoomSuccess(String cid);

    void updateMultipleVideo(ArrayList<MicInfo> livingUsers);

    void updateMultiMicStatus(ArrayList<MicStatusBean> micStatus);

    /** uid to 1 (speaking) or 0. */
    void updateUserSpeaking(HashMap<Long, Integer> speaking);

    void updateMultiVideoMini(FrameLayout container, boolean mini);

    void registerMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener listener, boolean notify);

    void unRegisterMultiVideoLayoutChangeListener(OnVideoLayoutChangeListener listener);

    YYFrameLayout getMultiLiveWatchView();

    YYFrameLayout getMultiVideoMicView();

    void showLightEffectView(MultiVideoLightItemData data);

    void closeLightEffectView();

    void showUserInfoOnMic();

    void hideUserInfoOnMic();

    void stopMultiVideo();

    default void onDestroy() {}
}
