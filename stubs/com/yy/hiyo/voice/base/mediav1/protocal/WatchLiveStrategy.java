// Stand-in for the app's voice-base WatchLiveStrategy: keeps watch uid, target subtype, current stream and playing flag; hands streams to the start callback.
package com.yy.hiyo.voice.base.mediav1.protocal;

import android.view.ViewGroup;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom;
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;
import com.yy.hiyo.voice.base.mediav1.callback.IStreamStatusListener;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class WatchLiveStrategy implements IStreamStatusListener {
    protected final String TAG = getClass().getSimpleName();
    private final IMediaRoom mediaRoom;
    /** Uid whose stream is watched, 0 when none. */
    protected long mWatchUid;
    /** Subtype the strategy looks for, null until set. */
    protected StreamSubType mTargetStream;
    protected StreamInfo curStream;
    protected boolean isPLaying;
    private Function2<? super StreamInfo, ? super Boolean, Unit> streamCallback;

    public WatchLiveStrategy(IMediaRoom room) {
        mediaRoom = room;
    }

    public IMediaRoom getRoom() {
        return mediaRoom;
    }

    public String getTAG() {
        return TAG;
    }

    /** Streams found from now on go to callback: (stream, stopped). */
    public void start(Function2<? super StreamInfo, ? super Boolean, Unit> callback) {
        streamCallback = callback;
    }

    /** No stream is handed on after stop. */
    public void stop() {
        streamCallback = null;
        curStream = null;
        isPLaying = false;
    }

    public void onJoin() {
    }

    /** Records the watched uid; subclasses pick and watch the stream and return it. */
    public StreamInfo startWatchVideo(long uid, String codeRate, ViewGroup container,
                                      OnNoMatchCodeRateCallback callback, boolean flag) {
        mWatchUid = uid;
        return null;
    }

    public void stopWatchVideo(long uid) {
        isPLaying = false;
    }

    /**
     * A watcher reported a state change of a stream. Success of the watched uid's stream marks it
     * playing, and any success goes to callback; any other reason marks it not playing and fails
     * callback.
     */
    public void onWatchFail(StateContainer state, WatchState reason, String msg, ICommonCallback<StreamInfo> callback) {
        StreamInfo stream = state == null ? null : state.getWatchingStream();
        if (reason == WatchState.SUCEESS) {
            if (stream == null || String.valueOf(mWatchUid).equals(stream.getUid())) {
                isPLaying = true;
                if (stream != null) {
                    curStream = stream;
                }
            }
            if (callback != null) {
                callback.onSuccess(stream);
            }
        } else {
            isPLaying = false;
            if (callback != null) {
                callback.onFail(-1, reason + " " + msg);
            }
        }
    }

    public void updateStreamType(StreamSubType streamSubType) {
        mTargetStream = streamSubType;
    }

    public void updateWatchUid(long uid) {
        mWatchUid = uid;
    }

    public void bizChangeToVideoMode(boolean videoMode) {
    }

    /** Hands a found (stopped false) or ended (stopped true) stream to the start callback. */
    protected void notifyStreamStateChange(StreamInfo stream, boolean stopped) {
        Function2<? super StreamInfo, ? super Boolean, Unit> callback = streamCallback;
        if (callback != null && stream != null) {
            callback.invoke(stream, stopped);
        }
    }

    protected String getDebugStreamInfo(StreamInfo info) {
        return info.getSubType() + ":" + info.getCodeRate() + " uid:" + info.getUid();
    }

    @Override
    public void onStreamArrive(StreamHolder holder, List<StreamInfo> added, StreamType type) {
    }

    /** The current stream leaving ends its playing. */
    @Override
    public void onStreamLeave(StreamHolder holder, List<StreamInfo> leaved, StreamType type) {
        if (curStream != null && leaved != null && leaved.contains(curStream)) {
            curStream = null;
            isPLaying = false;
        }
    }

    @Override
    public void onNoStream(StreamHolder holder, StreamType type) {
    }
}
