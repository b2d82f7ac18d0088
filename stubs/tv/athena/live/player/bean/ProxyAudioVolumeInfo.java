// Stand-in for the live SDK's per-speaker volume of a CDN player.
package tv.athena.live.player.bean;

public class ProxyAudioVolumeInfo {
    private final String uid;
    private final int volume;

    public ProxyAudioVolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    public String getUid() {
        return uid;
    }

    public int getVolume() {
        return volume;
    }
}
