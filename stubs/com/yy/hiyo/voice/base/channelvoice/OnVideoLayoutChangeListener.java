// Stand-in for the app's voice-base OnVideoLayoutChangeListener: slots of multi-person video changed.
package com.yy.hiyo.voice.base.channelvoice;

import com.yy.hiyo.voice.base.bean.VideoPositionWrapper;

import java.util.List;

public interface OnVideoLayoutChangeListener {
    void onVideoLayoutChange(List<VideoPositionWrapper> positions);
}
