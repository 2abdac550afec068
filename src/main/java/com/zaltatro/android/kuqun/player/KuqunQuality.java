package com.zaltatro.android.kuqun.player;

/**
 * A request to switch the quality of the song a group (kuqun) is playing: the group, the song
 * playing now, the song of the target quality and that quality.
 */
public class KuqunQuality {
    private long kuqunId;
    private String currentHash;
    private String targetHash;
    private int targetQuality;

    public void setKuqunId(long kuqunId) {
        this.kuqunId = kuqunId;
    }

    public void setCurrentHash(String currentHash) {
        this.currentHash = currentHash;
    }

    public void setTargetHash(String targetHash) {
        this.targetHash = targetHash;
    }

    public void setTargetQuality(int targetQuality) {
        this.targetQuality = targetQuality;
    }
}
