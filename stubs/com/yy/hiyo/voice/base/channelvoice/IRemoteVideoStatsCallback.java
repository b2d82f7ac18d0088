// Stand-in for the app's voice-base IRemoteVideoStatsCallback: remote video stats of the room.
package com.yy.hiyo.voice.base.channelvoice;

public interface IRemoteVideoStatsCallback {
    void onRemoteVideoStats(int width, int height, int receivedBitrate, int decoderOutputFrameRate, int rendererOutputFrameRate,
                            int packetLossRate, int rxStreamType, int totalFrozenTime, int frozenRate);
}
