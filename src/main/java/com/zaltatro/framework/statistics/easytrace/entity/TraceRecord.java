/*
 * Holds one trace entry. The constructor fixes source, target, type and name, while hash and
 * quality are added through the chaining with-methods and the other fields through void setters.
 * Fields that are never set stay null, or 0 for the int fields.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

public class TraceRecord {

    private int sourceId;

    private String channel;

    private String mediaType;

    private String sourceHash;

    private String source;

    private String target;

    private int type;

    private String name;

    private String hash;

    private int quality;

    private String extra;

    /**
     * Only these four values are set here; hash, sourceHash, extra, channel and mediaType start as
     * null, and quality and sourceId start as 0.
     */
    public TraceRecord(String source, String target, int type, String name) {
        this.source = source;
        this.target = target;
        this.type = type;
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Returns the same instance, so calls can chain, e.g. new TraceRecord(s, t, 1,
     * n).withHash(h).withQuality(q).
     */
    public TraceRecord withHash(String hash) {
        this.hash = hash;
        return this;
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public void setSourceHash(String sourceHash) {
        this.sourceHash = sourceHash;
    }

    public int getQuality() {
        return quality;
    }

    public TraceRecord withQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
