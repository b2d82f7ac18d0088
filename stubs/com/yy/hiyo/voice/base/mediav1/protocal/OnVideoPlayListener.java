// Stand-in for the app's voice-base OnVideoPlayListener: the room's watched stream started playing.
package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;

public interface OnVideoPlayListener {
    void onVideoPlay(StreamInfo streamInfo);
}
