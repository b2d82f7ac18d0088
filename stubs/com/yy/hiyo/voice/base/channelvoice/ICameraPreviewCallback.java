// Stand-in for the app's voice-base ICameraPreviewCallback: camera preview started, and preview frames.
package com.yy.hiyo.voice.base.channelvoice;

public interface ICameraPreviewCallback {
    void startPreview();

    default void onPreviewBack(int width, int height, byte[] data, int dataLength) {}
}
