/*
 * Plain mutable record of an integer id, a path, a long offset and two free-form extra strings,
 * with a getter and setter for each field and no validation beyond Java's default zero and null
 * values.
 */
package com.zaltatro.framework.common.entity;

public class CacheRecord {
    private int id;
    private String path;
    private long offset;
    private String extraOne;
    private String extraTwo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String ext1) {
        this.extraOne = ext1;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String ext2) {
        this.extraTwo = ext2;
    }

}
