// Stand-in for the app's voice-base IVoiceChatHandler: the offline voice chat of one room.
package com.yy.hiyo.voice.base.offlinevoice;

public interface IVoiceChatHandler {
    void destroy();
}
