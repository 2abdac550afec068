/*
 * Turns image directories on disk into rings that can be cycled for display. Each AuthorAvatar
 * holds its image paths as AvatarPathNode entries whose next links wrap from the last back to the
 * first, and buildSingerMap also links the AuthorAvatar objects themselves into a ring. Both map
 * builders reset songCount and then add up the image nodes across the map, and callers read that
 * total afterwards through getSongCount. buildSingerMap hands each entry to buildAlbumAvatar or
 * buildAuthorAvatar, which create the target directory when needed and scan it with
 * loadAvatarRing. The static key helpers fix the string keys under which each AuthorAvatar is
 * stored.
 */
package com.zaltatro.framework.avatar.cache;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.cache.path.AuthorAvatar;
import com.zaltatro.framework.avatar.cache.path.AvatarPathNode;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.finder.AlbumFileHelper;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.lib.common.util.collection.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装所有闭真加载共有的一些流程和方法
 */
public class AvatarLoader {

    /**
     * Total image nodes in the map from the most recent buildAlbumMap or buildSingerMap call;
     * calling buildAuthorAvatar or buildAlbumAvatar alone leaves it untouched.
     */
    private int songCount = 0;

    public AvatarLoader() {
    }

    public int getSongCount() {
        return songCount;
    }

    /**
     * 从专辑闭真生成一个可遍历的缓存列表
     *
     * @param albumAvatarEntity 专辑闭真信息
     * @return 可以遍历的全屏闭真缓存列表
     */
    public ArrayMap<String, AuthorAvatar> buildAlbumMap(AlbumAllInfoEntity albumAvatarEntity) {
        // Reset so getSongCount reflects only the map built here.
        songCount = 0;
        ArrayMap<String, AuthorAvatar> singerAvatarMap = new ArrayMap<>();
        AuthorAvatar songAvatar = new AuthorAvatar();
        // The single entry points to itself as both next and prev, so code that advances the
        // author ring stays on it.
        songAvatar.setNext(songAvatar);
        songAvatar.setPrev(songAvatar);
        // For example, album 42 gives the key "albumPoster42", which differs from the
        // "albumAvatar42" key that buildAlbumAvatar uses.
        songAvatar.setKey(albumPosterKey(albumAvatarEntity.getAlbumId()));

        String path;
        if (!TextUtils.isEmpty(albumAvatarEntity.getAlbumLocalPath())) {
            // 已有专辑封面路径则直接使用
            path = albumAvatarEntity.getAlbumLocalPath();
        } else {
            // 否则根据专辑信息拼出专辑封面路径
            path = AlbumFileHelper.buildAlbumPath(
                    albumAvatarEntity.getAlbumName(), albumAvatarEntity.getAlbumId());
        }
        ArrayList<AvatarPathNode> fullAvatars = new ArrayList<>(1);
        // The cover is added only if the file exists, so the list may be empty and songCount ends
        // as 0 or 1; a lone node links to itself.
        if (FileUtils.pathExists(path)) {
            AvatarPathNode node = new AvatarPathNode(path);
            node.setNext(node);
            fullAvatars.add(node);
        }
        songAvatar.setFullAvatars(fullAvatars);
        songCount += songAvatar.getFullAvatars().size();
        singerAvatarMap.put(songAvatar.getKey(), songAvatar);
        return singerAvatarMap;
    }

    /**
     * 将闭真缓存列表连接成环形链表，尾部的下一个结点为头部。
     *
     * @param entities 下载闭真文件的路径
     * @return 可以遍历的全屏闭真缓存列表
     */
    public ArrayMap<String, AuthorAvatar> buildSingerMap(List<AvatarPathEntity> entities) {
        songCount = 0;
        ArrayMap<String, AuthorAvatar> singerAvatarMap = new ArrayMap<>();
        // An empty list yields an empty map, no ring and songCount 0.
        final int len = entities.size();
        AuthorAvatar[] songAvatars = new AuthorAvatar[len];
        for (int i = 0; i < len; i++) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDisplay",
                        "assembleSingerAvatar authorId@" + entities.get(i).getAuthorId());
            }
            AvatarPathEntity entity = entities.get(i);
            // Only the first entry can become an album avatar; album ids on later entries are
            // ignored and those entries are built as authors.
            if (i == 0 && entity.getAlbumId() > 0) {
                // 第一条带有专辑 id 时生成专辑闭真
                songAvatars[i] = buildAlbumAvatar(entity);
            } else {
                songAvatars[i] = buildAuthorAvatar(entity);
            }
            // Links each avatar forward to the one just built; only next is set here, and the last
            // avatar is wrapped to the first after the loop.
            if (i > 0) {
                songAvatars[i - 1].setNext(songAvatars[i]);
            }
            // A repeated key aborts only when debug logging is on; otherwise put replaces the
            // earlier map entry while both objects stay in the linked chain and both image counts
            // go into songCount.
            if (DebugLog.isDebugEnabled() && singerAvatarMap.containsKey(songAvatars[i].getKey())) {
                throw new RuntimeException("\u5168\u5c4f\u5199\u771f\u4e0b\u8f7d\u4efb\u52a1\u51fa\u73b0\u91cd\u590d\u6b4c\u624b\uff0c\u8bf7\u6392\u67e5...");
            }
            songCount += songAvatars[i].getFullAvatars().size();
            singerAvatarMap.put(songAvatars[i].getKey(), songAvatars[i]);
        }
        if (len > 0) {
            // Closes the ring: three entries link 0 to 1 to 2 and back to 0, and a single entry
            // points to itself.
            songAvatars[len - 1].setNext(songAvatars[0]);
        }
        logAvatars(songAvatars);
        return singerAvatarMap;
    }

    /**
     * 根据歌手信息构造歌手缓存列表。
     *
     * @param entity 歌手信息
     * @return 一个作者闭真缓存列表
     */
    public AuthorAvatar buildAuthorAvatar(AvatarPathEntity entity) {
        final int authorId = entity.getAuthorId();
        final String authorName = entity.getAuthorName();
        AuthorAvatar songAvatar = new AuthorAvatar(authorId, authorName);
        // A positive id is tried first: the key is the decimal id and images come from the
        // id-based directory, which is created when missing or not a directory.
        if (authorId > 0) {
            songAvatar.setKey(authorIdKey(authorId));
            String authorDirPath = AvatarPathUtil.buildAvatarPathByAuthor(
                    StoragePaths.KugouFsSingerResDir, authorId);
            if (!FileUtils.pathExists(authorDirPath) || !FileUtils.isDirectory2(authorDirPath)) {
                FileUtils.createFolder(authorDirPath, 1);
            }

            songAvatar.setFullAvatars(loadAvatarRing(authorDirPath));
        }
        // Falls back when the id is not positive or its directory has no images; the key is then
        // replaced by the name, so an author with id 123 and an empty id directory ends up keyed
        // by name. The name-based directory is scanned but not created.
        if (CollectionUtil.isEmpty(songAvatar.getFullAvatars())) {
            songAvatar.setKey(authorNameKey(authorName));
            String namePath = AvatarPathUtil.buildAvatarPathBySinger(
                    StoragePaths.KugouFsSingerResDir, authorName);
            songAvatar.setFullAvatars(loadAvatarRing(namePath));
        }
        return songAvatar;
    }

    /**
     * 根据专辑闭真信息构造专辑可遍历列表。
     *
     * @param entity 专辑信息
     * @return 一个专辑闭真缓存列表
     */
    public AuthorAvatar buildAlbumAvatar(AvatarPathEntity entity) {
        final int albumId = entity.getAlbumId();
        AuthorAvatar songAvatar = new AuthorAvatar();
        songAvatar.setAlbumId(albumId);
        // Images are loaded only for a positive id, while the key is set either way; id 42 gives
        // "albumAvatar42".
        if (albumId > 0) {
            String albumDirPath = AvatarPathUtil.buildAlbumDirPath(entity.getAlbumId());
            if (!FileUtils.pathExists(albumDirPath) || !FileUtils.isDirectory2(albumDirPath)) {
                FileUtils.createFolder(albumDirPath, 1);
            }
            songAvatar.setFullAvatars(loadAvatarRing(albumDirPath));
        }
        songAvatar.setKey(albumAvatarKey(albumId));
        return songAvatar;
    }

    public static String albumAvatarKey(int albumId) {
        return "albumAvatar" + albumId;
    }

    public static String albumPosterKey(int albumId) {
        return "albumPoster" + albumId;
    }

    public static String authorIdKey(int authorId) {
        return String.valueOf(authorId);
    }

    public static String authorNameKey(String authorName) {
        return authorName;
    }

    /**
     * Matches the first choice in buildAuthorAvatar: authorKey(123, "A") is "123" and authorKey(0,
     * "A") is "A"; it does not follow the name fallback taken when the id directory is empty.
     */
    public static String authorKey(int authorId, String authorName) {
        return authorId > 0 ? authorIdKey(authorId) : authorNameKey(authorName);
    }

    /**
     * 将排序后的一系列闭真图片组成链表的形式
     * 即尾部的下一个结点为头部
     *
     * @param authorDirPath 闭真目录
     * @return 闭真图片路径组成的链表
     */
    public ArrayList<AvatarPathNode> loadAvatarRing(String authorDirPath) {
        ArrayList<AvatarPathNode> avatarNodes = new ArrayList<>();
        final File[] files = AvatarDownloadHelper.listAvatarFiles(authorDirPath);
        // Sorting here fixes the order of both the returned list and the ring.
        AvatarDownloadHelper.sortCustomPhotos(files);
        if (files == null || files.length == 0) {
            return avatarNodes;
        }
        AvatarPathNode[] avatarPathNodes = new AvatarPathNode[files.length];
        // Each pass creates the node one index ahead so node n can link to n+1, with node 0 made
        // on the first pass; the last node links back to index 0, so three files give 0 to 1, 1 to
        // 2, 2 to 0, and one file links to itself.
        for (int n = 0; n < files.length; n++) {
            if (n == 0) {
                avatarPathNodes[n] = new AvatarPathNode(files[n].getAbsolutePath());
            }
            if (n < avatarPathNodes.length - 1) {
                avatarPathNodes[n + 1] = new AvatarPathNode(files[n + 1].getAbsolutePath());
            }
            avatarPathNodes[n].setNext(avatarPathNodes[n < avatarPathNodes.length - 1 ? n + 1 : 0]);
            avatarNodes.add(avatarPathNodes[n]);
        }
        return avatarNodes;
    }

    /**
     * 将一系列闭真图片组成链表的形式
     * 即尾部的下一个结点为头部
     *
     * @param dirPath 闭真目录
     * @return 闭真图片路径组成的链表
     */
    public ArrayList<AvatarPathNode> loadAvatarList(String dirPath) {
        ArrayList<AvatarPathNode> avatarNodes = new ArrayList<>();
        final File[] files = AvatarDownloadHelper.listAvatarFiles(dirPath);
        if (files == null || files.length == 0) {
            return avatarNodes;
        }
        AvatarPathNode[] avatarPathNodes = new AvatarPathNode[files.length];
        // Same ring shape as loadAvatarRing but in the order listAvatarFiles returns, without
        // sorting; each node is made in its own pass and linked from its predecessor, and the wrap
        // happens after the loop.
        for (int n = 0; n < files.length; n++) {
            avatarPathNodes[n] = new AvatarPathNode(files[n].getAbsolutePath());
            if (n > 0) {
                avatarPathNodes[n - 1].setNext(avatarPathNodes[n]);
            }
            avatarNodes.add(avatarPathNodes[n]);
        }
        if (files.length > 0) {
            avatarPathNodes[files.length - 1].setNext(avatarPathNodes[0]);
        }
        return avatarNodes;
    }

    /**
     * Debug-only dump of each avatar, its successor and its image links; it dereferences getNext,
     * so it relies on every ring being closed.
     */
    private void logAvatars(AuthorAvatar[] songAvatars) {
        if (DebugLog.isDebugEnabled()) {
            for (AuthorAvatar songAvatar : songAvatars) {
                DebugLog.logInfo("FullAvatarDisplay", ">>>>>>> songAvatar@"
                        + songAvatar.getAuthorId() + " next songAvatar@"
                        + songAvatar.getNext().getAuthorId());
                final List<AvatarPathNode> fullAvatars = songAvatar.getFullAvatars();
                for (AvatarPathNode fullAvatar : fullAvatars) {
                    DebugLog.logInfo("FullAvatarDisplay", "fullAvatar@" + fullAvatar.getPath()
                            + " next fullAvatar@" + fullAvatar.getNext().getPath());
                }
            }
        }
    }
}
