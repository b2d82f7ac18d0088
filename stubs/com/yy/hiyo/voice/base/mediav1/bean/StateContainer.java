// Stand-in for the app's voice-base StateContainer: what one watcher is watching, where, and how far it got.
package com.yy.hiyo.voice.base.mediav1.bean;

import android.view.ViewGroup;

public class StateContainer {
    private StreamInfo watchingStream;
    private ViewGroup watchingView;
    private State state;
    private From from = From.NONE;
    private int width;
    private int height;
    private int rotation;

    public StateContainer(StreamInfo watchingStream) {
        this.watchingStream = watchingStream;
    }

    public StreamInfo getWatchingStream() { return watchingStream; }
    public void setWatchingStream(StreamInfo watchingStream) { this.watchingStream = watchingStream; }
    public ViewGroup getWatchingView() { return watchingView; }
    public void setWatchingView(ViewGroup watchingView) { this.watchingView = watchingView; }
    /** Null until a watcher starts on this container. */
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
    public From getFrom() { return from; }
    public void setFrom(From from) { this.from = from; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getRotation() { return rotation; }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public boolean hasValidSize() {
        return width > 0 && height > 0;
    }

    @Override
    public String toString() {
        return "StateContainer(state:" + state + ", from:" + from + ", stream:" + watchingStream
                + ", size:" + width + "x" + height + ", view:" + watchingView + ")";
    }
}
