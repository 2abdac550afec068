/*
 * Holds one author's id, name, album id and key, a doubly linked place among other AuthorAvatar
 * entries, and a ring of full avatar image paths. addFullAvatar builds the ring in insertion
 * order, and pickDisplayAvatar walks it one node per call, starting from a random node.
 */
package com.zaltatro.framework.avatar.cache.path;

import java.util.ArrayList;
import java.util.List;

public class AuthorAvatar {
    private AuthorAvatar next;
    private AuthorAvatar prev;


    private AvatarPathNode displayAvatar;
    private ArrayList<AvatarPathNode> fullAvatars;

    public int getAuthorId() {
        return authorId;
    }

    private int authorId;
    private String authorName;
    private int albumId;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Also points next's prev back at this entry, so callers only link forward.
     */
    public void setNext(AuthorAvatar next) {
        if (next != null) {
            next.setPrev(this);
        }
        this.next = next;
    }

    public AuthorAvatar getNext() {
        return next;
    }

    public void setPrev(AuthorAvatar pre) {
        prev = pre;
    }

    public AuthorAvatar getPrev() {
        return prev;
    }

    public List<AvatarPathNode> getFullAvatars() {
        return fullAvatars;
    }

    public void setFullAvatars(ArrayList<AvatarPathNode> fullAvatars) {
        this.fullAvatars = fullAvatars;
    }

    public void setDisplayAvatar(AvatarPathNode display) {
        this.displayAvatar = display;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String mapKey) {
        this.key = mapKey;
    }

    private String key;


    public AuthorAvatar(int authorId, String authorName) {
        this.authorId = authorId;
        this.authorName = authorName;
    }

    public AuthorAvatar() {

    }

    /**
     * Picks a random start once, then steps one node on every call, including the first, so the
     * first result is the node after the random pick. With three paths and random index 1, it
     * returns index 2, then 0, then 1. Returns null when no path has been added.
     */
    public AvatarPathNode pickDisplayAvatar() {
        if (displayAvatar == null && fullAvatars != null && fullAvatars.size() > 0) {
            int randomIndex = (int) (Math.random() * fullAvatars.size());
            displayAvatar = fullAvatars.get(randomIndex);
        }

        displayAvatar = displayAvatar == null ? displayAvatar : displayAvatar.getNext();

        return displayAvatar;
    }

    /**
     * Example: adding A, B and C gives the ring A→B→C→A.
     */
    public void addFullAvatar(String path) {
        if (fullAvatars == null) {
            fullAvatars = new ArrayList<>();
        }

        AvatarPathNode fullAvatar = new AvatarPathNode(path);
        if (fullAvatars.size() == 0) {//第一个，它设置自己为next
            fullAvatar.setNext(fullAvatar);
        } else {//从第二个起，将新的节点放到第一个节点的前面，尾指针设为第一个节点
            AvatarPathNode foot = fullAvatars.get(fullAvatars.size() - 1);
            foot.setNext(fullAvatar);//正常双向链接
            fullAvatar.setNext(fullAvatars.get(0));//将尾指针指向首节点
        }

        fullAvatars.add(fullAvatar);
    }
}
