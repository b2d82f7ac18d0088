// Stand-in for the app's voice-base OnRecvMediaExtraInfoListener: received media extra info of one bizCode.
package com.yy.hiyo.voice.base.channelvoice;

import com.yy.hago.media.MediaEntity;

public interface OnRecvMediaExtraInfoListener {
    void onRecvMediaExtraInfo(String uid, MediaEntity entity);
}
