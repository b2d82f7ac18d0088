// Stand-in for the app's voice-base StreamHolder: the stream set and CDN status of one channel.
package com.yy.hiyo.voice.base.mediav1.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamHolder {
    private final String cid;
    private final List<StreamInfo> streams = new CopyOnWriteArrayList<>();
    private CdnStatus cdnStatus = CdnStatus.CDN_CHECKING;

    public StreamHolder(String cid) {
        this.cid = cid;
    }

    public List<StreamInfo> getStreams() {
        return streams;
    }

    public CdnStatus getCdnStatus() {
        return cdnStatus;
    }

    public void setCdnStatus(CdnStatus cdnStatus) {
        this.cdnStatus = cdnStatus;
    }

    /** Every stream kept here is a video stream (CDN AV or Thunder video). */
    public boolean hasVideoStream() {
        return !streams.isEmpty();
    }

    @Override
    public String toString() {
        return "StreamHolder(cid:" + cid + ", cdnStatus:" + cdnStatus + ", streams:" + streams + ")";
    }
}
