// Stand-in for the app's voice-base IVoiceChatService: offline voice chat handlers by room.
package com.yy.hiyo.voice.base.offlinevoice;

public interface IVoiceChatService {
    boolean isVoiceValid(VoiceScene scene);

    IVoiceChatHandler createHandler(String roomId, IRecordBehavior behavior);

    void destroyHandler(String roomId);
}
