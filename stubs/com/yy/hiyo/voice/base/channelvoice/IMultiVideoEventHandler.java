// Stand-in for the app's voice-base IMultiVideoEventHandler: the host side of multi-person video.
package com.yy.hiyo.voice.base.channelvoice;

public interface IMultiVideoEventHandler {
    /** Uid of the room owner. */
    long getOwnerUid();
}
