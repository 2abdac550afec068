/*
 * Serializable bean describing a song collection. It holds display fields (name, owner name,
 * cover), numeric identity (id, userId), a count, two independent integer type codes and the list
 * of KGMusic entries. Every field is filled through a plain setter, with no checks on the values
 * passed in.
 */
package com.zaltatro.android.share.countersign.model;

import com.zaltatro.android.common.entity.KGMusic;

import java.io.Serializable;
import java.util.ArrayList;

public class SongCollection implements Serializable {
    private String name;
    private String userName;
    private String cover;
    private long id;
    private int count;
    private String hash;

    /**
     * setMusics stores the caller's list by reference and getMusics returns that same list.
     * Changes made through either reference therefore show up in both. Serializing the collection
     * also serializes every KGMusic in the list.
     */
    private ArrayList<KGMusic> musics;
    /**
     * The type and collectType codes are not range-checked here, and both default to 0.
     */
    private int type;
    private long userId;

    private int collectType;

    /**
     * Numeric fields start at 0 and object fields at null until a setter runs.
     */
    public SongCollection(){}

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public ArrayList<KGMusic> getMusics() {
        return musics;
    }

    public void setMusics(ArrayList<KGMusic> musics) {
        this.musics = musics;
    }
}
