/*
 * Keeps one process-wide map of cached image rings and hands out the next image path to show,
 * stepping through authors in ring order. init rebuilds the map through AvatarLoader and resets
 * the cursor. getAvatarPath and getAvatarPathNow go through pickNextPath, which moves
 * currentAvatar along the author ring, asks it for a display node and rescans the directory when
 * that file is gone. switchSong, addFullAvatarPath and the selection methods edit the same map
 * afterwards. init must run before switchSong and addFullAvatarPath, which use the map without a
 * null check.
 */
package com.zaltatro.framework.avatar.cache;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.cache.exception.AvatarException;
import com.zaltatro.framework.avatar.cache.path.AuthorAvatar;
import com.zaltatro.framework.avatar.cache.path.AvatarPathNode;
import com.zaltatro.framework.avatar.download.model.AvatarTaskInfo;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.util.ArrayList;

/**
 * 从本地缓存的全屏闭真图中挑一张闭真显示
 *
 */
public class FullAvatarManager {

    /**
     * Taken by every method that changes the map, the cursor, the cached path or the selection.
     */
    private final Object lock = new Object();
    private AuthorAvatar selectedAvatar;
    private ArrayMap<String, AuthorAvatar> avatarMap = null;
    /**
     * Cursor into the author ring; when null, the next pick starts from the map entry at index 0.
     */
    private AuthorAvatar currentAvatar;
    /**
     * Picks tried in the current resolvePath call; it bounds the recursion in pickNextPath to the
     * map size plus one.
     */
    private int traverseCount = 0;
    private long lastRefreshTime = 0;
    /**
     * Last picked path, returned unchanged between refreshes and kept when a pick throws.
     */
    private String nextPath;
    private AvatarLoader loader;

    private FullAvatarManager() {
        loader = new AvatarLoader();
    }

    public static FullAvatarManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化全屏闭真
     */
    public void init(AvatarTaskInfo taskEntity) {
        long currentTime = System.currentTimeMillis();
        synchronized (lock) {
            if (avatarMap != null) {
                avatarMap.clear();
            }
            currentAvatar = null;
            nextPath = null;
            // For any other type avatarMap is not reassigned, so it stays as the cleared old map,
            // or null on first use.
            switch (taskEntity.getAvatarType()) {
                case FullScreen:
                    avatarMap = loader.buildSingerMap(taskEntity.getPathEntities());
                    break;
                case Album:
                    avatarMap = loader.buildAlbumMap(taskEntity.getAlbumAllInfo());
                    break;
                default:
                    Assertions.fail("not support now");
                    break;
            }
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("FullAvatarDisplay", "init authors avatar " +
                    "cost time@" + (System.currentTimeMillis() - currentTime));
        }
    }

    /**
     * Reports the image total from the loader's last map build; later changes from switchSong and
     * addFullAvatarPath are not counted.
     */
    public int getAvatarCount() {
        if (loader == null) {
            return 0;
        }
        return loader.getSongCount();
    }

    /**
     * 强制立刻获取下一个闭真图片
     *
     * @return 本地缓存的一张闭真图片的路径，若没有则为空
     */
    public String getAvatarPathNow() {
        return resolvePath(true);
    }

    /**
     * 获取下一个闭真图片。距离上次刷新的时间小于15秒，就直接获取上一次的闭真图片
     *
     * @return 本地缓存的一张闭真图片的路径，若没有则为空
     */
    public String getAvatarPath() {
        return resolvePath(false);
    }

    private String resolvePath(boolean immediate) {
        final long current = System.currentTimeMillis();
        // Picks again when forced or when at least 15 s have passed: calls at 0 s and 15 s pick,
        // while a call at 10 s returns the cached path. The refresh time is updated even when the
        // pick fails.
        if (immediate || current - lastRefreshTime >= 15000L) {
            synchronized (lock) {
                lastRefreshTime = System.currentTimeMillis();
                // Reset before each pick so the recursion in pickNextPath counts from zero.
                traverseCount = 0;
                try {
                    nextPath = pickNextPath();
                } catch (AvatarException e) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.logInfo("FullAvatarDisplay", e.getMessage());
                    }
                }
            }
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDisplay", "nextAvatarPath--->" + nextPath);
            }
        }
        return nextPath;
    }

    /**
     * Scans the new author's id directory before taking the lock, so only the map and link edits
     * run under it. Keys are decimal ids, as authorIdKey builds them, and the return value is the
     * number of images found.
     */
    public int switchSong(int prevAuthorId, int newAuthorId, String showPath) {
        final String oldAuthorKey = String.valueOf(prevAuthorId);
        final String newAuthorKey = String.valueOf(newAuthorId);
        final String selectPath = AvatarPathUtil.buildAvatarPathByAuthor(
                StoragePaths.KugouFsSingerResDir, newAuthorId);
        final ArrayList<AvatarPathNode> avatars = loader.loadAvatarRing(selectPath);
        AuthorAvatar newAuthorAvatar = new AuthorAvatar(newAuthorId, "");
        newAuthorAvatar.setFullAvatars(avatars);
        AvatarPathNode displayAvatar = null;
        // When showPath is one of the new images, the node before it is stored as the display
        // avatar; if several paths match ignoring case, the last one wins.
        if (FileUtils.pathExists(showPath)) {
            for (AvatarPathNode avatar : avatars) {
                if (showPath.equalsIgnoreCase(avatar.getPath())) {
                    displayAvatar = avatar.getPrev();
                }
            }
        }
        synchronized (lock) {
            AuthorAvatar oldAuthorAvatar = avatarMap.get(oldAuthorKey);
            if (avatarMap.containsKey(newAuthorKey)) {
                // 复用重复的全屏 map
                newAuthorAvatar = avatarMap.get(newAuthorKey);
                newAuthorAvatar.setFullAvatars(avatars);
            }
            if (avatarMap.size() > 1) {
                // 链表有一个以上的节点，重复的从链表中删除
                if (oldAuthorAvatar != null) {
                    // Puts the new avatar in the old one's place and sets the cursor to the
                    // predecessor, so the next pick moves onto the new author.
                    AuthorAvatar prevAvatar = oldAuthorAvatar.getPrev();
                    currentAvatar = prevAvatar;
                    prevAvatar.setNext(newAuthorAvatar);
                    newAuthorAvatar.setNext(oldAuthorAvatar.getNext());
                    avatarMap.remove(oldAuthorKey);
                } else {
                    // 插入到链表尾和链表头之间
                    AuthorAvatar tail = avatarMap.valueAt(avatarMap.size() - 1);
                    AuthorAvatar head = tail.getNext();
                    // Setting the cursor to this tail means the next pick steps onto the new
                    // author.
                    currentAvatar = tail;
                    tail.setNext(newAuthorAvatar);
                    newAuthorAvatar.setNext(head);
                }
            } else {
                // 缓存只有一个作者时，需要更新当前节点
                if (oldAuthorAvatar != null) {
                    avatarMap.remove(oldAuthorKey);
                }
                currentAvatar = newAuthorAvatar;
                // With at most one entry, the new avatar forms a one-element ring and becomes the
                // cursor itself.
                newAuthorAvatar.setNext(newAuthorAvatar);
            }
            newAuthorAvatar.setDisplayAvatar(displayAvatar);
            avatarMap.put(newAuthorKey, newAuthorAvatar);
        }
        return avatars.size();
    }

    public void clear() {
        // lastRefreshTime is not reset, so getAvatarPath within 15 s of the last pick returns null
        // until the next refresh.
        synchronized (lock) {
            if (avatarMap != null) {
                avatarMap.clear();
            }
            selectedAvatar = null;
            currentAvatar = null;
            nextPath = null;
        }
    }

    public void addFullAvatarPath(String authorKey, String authorNameKey, String path) {
        AuthorAvatar avatar;
        // The id key is looked up first, then the name key; if neither exists the path is dropped,
        // and the total from getAvatarCount is not updated.
        synchronized (lock) {
            if (avatarMap.containsKey(authorKey)) {
                avatar = avatarMap.get(authorKey);
                avatar.addFullAvatar(path);
            } else if (avatarMap.containsKey(authorNameKey)) {
                avatar = avatarMap.get(authorNameKey);
                avatar.addFullAvatar(path);
            }
        }
    }

    public void setSelectedAuthor(int authorId, String authorName) {
        synchronized (lock) {
            String keyOfId = String.valueOf(authorId);
            String keyOfName = authorName;
            // If neither key matches, the earlier selection is kept.
            if (avatarMap != null && avatarMap.size() > 0) {
                if (avatarMap.containsKey(keyOfId)) {
                    selectedAvatar = avatarMap.get(keyOfId);
                } else if (avatarMap.containsKey(keyOfName)) {
                    selectedAvatar = avatarMap.get(keyOfName);
                }
            }
        }
    }

    public boolean isSelectedAuthor(int authorId) {
        // Reads without the lock; with no selection, every author counts as selected.
        boolean isSelected = true;

        if (selectedAvatar != null) {
            isSelected = authorId == selectedAvatar.getAuthorId();
        }
        return isSelected;
    }

    /**
     * 在歌手全屏闭真缓存列表中循环依次选择得到闭真显示路径
     *
     * @return 闭真路径
     */
    private String pickNextPath() throws AvatarException {
        // The caller must hold lock and have reset traverseCount; a null or empty map throws, and
        // resolvePath catches it.
        if (avatarMap == null || avatarMap.size() == 0) {
            throw new AvatarException("");
        }
        traverseCount++;
        // The first pick takes the map entry at index 0, and later picks step to next.
        if (currentAvatar == null) {
            currentAvatar = avatarMap.valueAt(0);
        } else {
            currentAvatar = currentAvatar.getNext();
        }
        final AvatarPathNode to = currentAvatar.pickDisplayAvatar();
        String destPath;
        if (to == null) {
            // 如果获取的不到显示的图片路径，就递归获取下一个authorAvatar的图片路径
            // 循环遍历完所有歌手都没有，则直接返回为空
            if (traverseCount <= avatarMap.size()) {
                destPath = pickNextPath();
            } else {
                destPath = null;
            }
        } else {
            destPath = to.getPath();
            destPath = resolveFallbackPath(destPath);
        }
        if (TextUtils.isEmpty(destPath)) {
            // An empty path from the fallback also moves on under the same bound; after a null
            // from the branch above, traverseCount is already past the limit, so no further
            // recursion happens.
            if (traverseCount <= avatarMap.size()) {
                destPath = pickNextPath();
            } else {
                destPath = null;
            }
        }
        return destPath;
    }

    /**
     * 图片文件已不存在时，重新扫描当前节点的目录并取一张图片
     */
    private String resolveFallbackPath(String destPath) {
        // Rescans only when the chosen file is gone: album avatars reload their album directory
        // unsorted, others the id-based author directory sorted. The stored images are replaced
        // even by an empty list; if any are found the display node is cleared and picked again,
        // otherwise the missing path is returned unchanged.
        if (!FileUtils.pathExists(destPath)) {
            final int albumId = currentAvatar.getAlbumId();
            ArrayList<AvatarPathNode> avatarPathNodes;
            if (albumId > 0) {
                String albumDirPath = AvatarPathUtil.buildAlbumDirPath(albumId);
                avatarPathNodes = loader.loadAvatarList(albumDirPath);
            } else {
                final int authorId = currentAvatar.getAuthorId();
                String authorDirPath = AvatarPathUtil.buildAvatarPathByAuthor(
                        StoragePaths.KugouFsSingerResDir, authorId);
                avatarPathNodes = loader.loadAvatarRing(authorDirPath);
            }
            currentAvatar.setFullAvatars(avatarPathNodes);
            if (avatarPathNodes.size() > 0) {
                currentAvatar.setDisplayAvatar(null);
                AvatarPathNode p = currentAvatar.pickDisplayAvatar();
                destPath = p.getPath();
            }
        }
        return destPath;
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation happen once.
     */
    private static class Holder {
        private static final FullAvatarManager INSTANCE = new FullAvatarManager();
    }
}
