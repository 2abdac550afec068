/*
 * Looks up and stores author ids for a song across FileAuthors (a list of ids) and the single-id
 * tables KGMusicDao and FileDao. Lookups cascade: each later source is tried only when the earlier
 * ones gave no positive id. Saves write the first id to the single-id tables and the whole list to
 * FileAuthors, and report true if any write reported success.
 */
package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.author.FileAuthors;

import java.util.ArrayList;
import java.util.List;

public class AuthorIdUtil {

  /**
   * Returns 0 when no source yields an id or the lookup threw.
   */
  public static int getAuthorId(String hash, long audioId, String fileName) {
    return firstAuthorId(findAuthorIds(hash, audioId, fileName));
  }

  /**
   * The same cascade as findAuthorIds but without the FileDao step.
   */
  public static List<Integer> queryAuthorIds(String hash, long audioId, String fileName) {
    List<Integer> authorIds = null;
    try {
      // 2.1 获取歌曲的多个歌手
      authorIds = FileAuthors.getAuthorIds(fileName, hash);
      if (!hasAuthorIds(authorIds)) {
        authorIds = new ArrayList<>(1);
        int authorId = KGMusicDao.getAuthorId(fileName, hash);
        if (authorId > 0) {
          authorIds.add(authorId);
        }
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    return authorIds;
  }

  public static List<Integer> findAuthorIds(String hash, long audioId, String fileName) {
    List<Integer> authorIds = null;
    try {
      // 2.1 获取歌曲的多个歌手
      authorIds = FileAuthors.getAuthorIds(fileName, hash);
      // 2.2 根据歌曲名称进行搜索作为歌手
      if (!hasAuthorIds(authorIds)) {
        // A fresh list replaces the null or empty result of the step before, and it gets an id
        // only if that id is positive.
        authorIds = new ArrayList<>(1);
        int authorId = KGMusicDao.getAuthorId(fileName, hash);
        if (authorId > 0) {
          authorIds.add(authorId);
        }
      }
      // 2.3 根据 hash 与 name 查询数据库中的歌手
      if (!hasAuthorIds(authorIds)) {
        authorIds = new ArrayList<>(1);
        int authorId = FileDao.getAuthorId(audioId, hash, fileName);
        if (authorId > 0) {
          authorIds.add(authorId);
        }
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    return authorIds;
  }

  /**
   * 使用文件名称保存歌手
   */
  public static boolean saveAuthorIdByFileName(String fileName, List<Integer> authorIds) {

    if (TextUtils.isEmpty(fileName) || !hasAuthorIds(authorIds)) {
      return false;
    }
    // Each write is stored in its own variable before the OR, so all three stores are written even
    // when the first one succeeds.
    boolean r1 = KGMusicDao.updateAuthorIdByFileName(firstAuthorId(authorIds), fileName);
    boolean r2 = FileDao.updateAuthorByName(firstAuthorId(authorIds), fileName);
    boolean r3 = FileAuthors.updateAuthorIds(fileName, authorIds);
    return r1 || r2 || r3;
  }

  /**
   * 保存歌手信息
   */
  public static boolean saveAuthorInfo(String fileName, String hash, List<Integer> authorIds) {
    // Unlike the other save methods, this writes only the FileAuthors record, keyed by both name
    // and hash.
    if (!TextUtils.isEmpty(fileName) && hasAuthorIds(authorIds)) {
      FileAuthors.AuthorDBInfo dbInfo = FileAuthors.AuthorDBInfo.create(authorIds, fileName, hash);
      return FileAuthors.saveAuthorDBInfo(dbInfo);
    }
    return false;
  }

  /**
   * 保存歌手
   */
  public static boolean saveAuthorIdByHash(String hash, String fileName,List<Integer> authorIds) {

    if (TextUtils.isEmpty(hash) || !hasAuthorIds(authorIds)) {
      return false;
    }
    boolean r1 = KGMusicDao.updateAuthorIdByHash(firstAuthorId(authorIds), hash);
    boolean r2 = FileDao.updateAuthorByHash(firstAuthorId(authorIds), hash);
    boolean r3 = FileAuthors.updateAuthorIdsByHash(authorIds, hash,fileName);
    return r1 || r2 || r3;
  }

  private static boolean hasAuthorIds(List<Integer> authorIds) {
    return authorIds != null && authorIds.size() > 0;
  }

  /**
   * 0 here means "no author", the same meaning the non-positive checks elsewhere give it.
   */
  private static int firstAuthorId(List<Integer> authorIds) {
    if (authorIds == null || authorIds.size() == 0) {
      return 0;
    }
    return authorIds.get(0);
  }

}
