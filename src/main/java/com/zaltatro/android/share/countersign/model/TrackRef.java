/*
 * Serializable reference to a track by type code, id and name. The no-arg constructor sets
 * nothing, so such an instance reports 0, 0 and null.
 */
package com.zaltatro.android.share.countersign.model;

import java.io.Serializable;

public class TrackRef implements Serializable{
    private int type;
    private long id;
    private String name;

    public TrackRef(){

    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
