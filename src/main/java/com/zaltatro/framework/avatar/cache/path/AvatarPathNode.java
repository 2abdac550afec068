/*
 * Node in the ring of image paths that AuthorAvatar builds. setNext also sets the successor's prev
 * to this node, so each link is made from one side only.
 */
package com.zaltatro.framework.avatar.cache.path;

public class AvatarPathNode {
    private String path;

    private AvatarPathNode next;
    private AvatarPathNode prev;

    public AvatarPathNode getPrev() {
        return prev;
    }

    public void setPrev(AvatarPathNode pre) {
        prev = pre;
    }

    public AvatarPathNode(String path) {
        this.path = path;
    }

    public AvatarPathNode getNext() {
        return next;
    }

    public void setNext(AvatarPathNode next) {

        if (next != null) {
            next.setPrev(this);
        }
        this.next = next;
    }

    public String getPath() {
        return path;
    }
}
