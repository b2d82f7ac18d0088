// Stand-in for the app's voice-base MediaRoomData: per-room values the media module shares among its parts.
package com.yy.hiyo.voice.base.mediav1.bean;

public class MediaRoomData {
    private boolean videoMode;
    private boolean cdnHasPlayFail;
    private int enterEntry;
    private long sceneId;
    private long anchorUid;

    public boolean isVideoMode() { return videoMode; }
    public void setVideoMode(boolean videoMode) { this.videoMode = videoMode; }
    public void setCdnHasPlayFail(boolean cdnHasPlayFail) { this.cdnHasPlayFail = cdnHasPlayFail; }
    public int getEnterEntry() { return enterEntry; }
    public void setEnterEntry(int enterEntry) { this.enterEntry = enterEntry; }
    public void setSceneId(long sceneId) { this.sceneId = sceneId; }
    public long getAnchorUid() { return anchorUid; }
    public void setAnchorUid(long anchorUid) { this.anchorUid = anchorUid; }
}
