// Stand-in for the app's voice-base ILocalVideoStatsCallback: local video stats of the room.
package com.yy.hiyo.voice.base.channelvoice;

import com.yy.hiyo.voice.base.bean.LocalVideoStatus;

public interface ILocalVideoStatsCallback {
    void onLocalVideoStats(LocalVideoStatus stats);
}
