/*
 * Builds local paths for singer and album images. A prefix is joined with the author id, else the
 * artist name, else the artist parsed from the file name. Other helpers build fixed-directory
 * paths for author pictures, singer pictures and album folders. The share path prefers an author
 * id looked up from the song's hash and file name.
 */
package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;

/**
 * 歌手头像辅助类
 */
public class AvatarPathUtil {

	/**
	 * 创建图片保存的地址
	 */
	public static String buildAvatarPath(String idPrefix, String fileName, String artistName, int authorId) {
		// The prefix must not be empty; it is asserted here.
		Assertions.assertFalse(TextUtils.isEmpty(idPrefix));

		String path = "";
		// Priority order, for example with prefix "/x/": authorId 12 → "/x/12"; id 0 and artist
		// "A" → "/x/A".
		if (authorId > 0) {
			// 2. 当authorid不会0，按照authorid存储数据
			path = idPrefix.concat(String.valueOf(authorId));
		} else if (!TextUtils.isEmpty(artistName)) {
			// 3. 当抓下来的图片没有歌手id，按照歌手名称存放
			path = idPrefix.concat(artistName);
		} else {
			// 4. 当文件名不为空，使用文件名解析出的歌手名称存放数据
			if (!TextUtils.isEmpty(fileName)) {
				String[] split = ArtistMatcher.getInstance(KGCommonApplication.getAppContext()).splitArtistAndTitle(fileName);
				if(split!=null && split.length > 0) {
					// Returns the prefix plus the parsed artist. If parsing gives nothing, the
					// error is logged and "" is returned, so buildPicPath yields ".png".
					return idPrefix.concat(split[0]);
				}
			}
			DebugLog.logErrorDefault("fail.........................");
		}
		return path;
	}

	/**
	 * 获取ID存放图片的路径
	 */
	public static String buildAvatarPathByAuthor(String idPrefix, int authorId) {
    return buildAvatarPath(idPrefix, null, null, authorId);
  }

	/**
	 * 按照名称存放图片
	 */
	public static String buildAvatarPathBySinger(String idPrefix, String artistName) {
    return buildAvatarPath(idPrefix, null, artistName, 0);
  }

	/**
	 * 构建文件的图片路径
	 */
	public static String buildPicPath(String idPrefix, String fileName) {
		return buildAvatarPath(idPrefix, fileName, null, 0).concat(".png");
	}

	/**
	 * 获取作者头像文件路径
	 */
	public static String buildAuthorPicPath(int authorId) {
	  // An id of 0 or less gives "" instead of a path.
	  if(authorId <= 0)  return "";
		
		StringBuilder picPath = new StringBuilder();
		picPath.append(StoragePaths.SingerResDir);
		picPath.append(String.valueOf(authorId));
		picPath.append(".png");
		return picPath.toString();
	}

	/**
	 * 获取专辑封面目录路径
	 */
	public static String buildAlbumDirPath(int albumId) {
		// An albumId of 0 or less gives "". The directory path ends in a separator so a file name
		// can be appended directly.
		if(albumId<=0) return "";
		
		StringBuilder picPath = new StringBuilder();
		picPath.append(StoragePaths.SingerAlbumDir);
		picPath.append(String.valueOf(albumId));
		picPath.append(File.separator);

		return picPath.toString();
	}

	/**
	 * 构建歌手头像图片路径
	 */
	public static String buildSingerPicPath(String singerName) {
		StringBuilder picPath = new StringBuilder();

		picPath.append(StoragePaths.SingerResDir);
		picPath.append(singerName);
		picPath.append(".png");

		return picPath.toString();
	}
	
  public static String getSharePicPath(ShareSong shareSong) {
    // 分享，优先使用歌手 id。
    int authorId = AuthorIdUtil.getAuthorId(shareSong.hashValue, 0, shareSong.fileName);
    String path;
    if (authorId > 0) {
      path = buildAuthorPicPath(authorId);
    } else {
      path = buildSingerPicPath(shareSong.artistName);
    }
    return path;
  }

  public static String getSongTitle(String fileName) {
    String[] split = ArtistMatcher.getInstance(KGCommonApplication.getAppContext()).splitArtistAndTitle(fileName);
    // Joins the first two split parts with " - ": ["A", "B"] → "A - B".
    return split[0] + " - " + split[1];
  }

	
}
