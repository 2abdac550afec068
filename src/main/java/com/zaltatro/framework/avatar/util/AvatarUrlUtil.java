package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

public class AvatarUrlUtil {

  /**
   * 构建身份头像地址
   *
   * @param date 日期
   * @param avatarName 头像名称
   * @param using720 使用720尺寸
   * @return 头像原地址
   */
  public static String buildAvatarUrl(String date, String avatarName, boolean using720) {
    // The 720 URL is fixed and ignores date. The 480 URL is built from the configured base as
    // base/480/date/avatarName.
    String url;
    if (using720) {
      // 使用720尺寸
      url = "http://images.example/v2/mobile_portrait/" + avatarName + "_720x1280.jpg";
    } else {
      String imgBaseUrl = ConfigManager.getInstance().getString(ConfigKeys.avatarImageBaseUrl);
      url = new StringBuilder(imgBaseUrl).append("/480/").append(date).append("/").append(avatarName).toString();
    }
    return url;
  }


  /**
   * 构建身份头像本地存放地址
   *
   * @param authorId 身份ID
   * @param url 身份头像原地址
   * @return 头像本地地址
   */
  public static String buildAvatarSavePath(int authorId, String url) {
    // 头像文件的父文件夹
    String authorDir = AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.FsSingerResDir, authorId);
    // 构建文件的本地保存地址
    StringBuilder filePath = new StringBuilder(authorDir)
        .append(File.separator)
        .append(AvatarDownloadHelper.sha1Hex(url))
        .append(".jpg");
    // The file name is the SHA-1 hex of the URL: 40 chars plus ".jpg" makes 44, the length
    // listAvatarFiles treats as a 720 avatar. A non-positive authorId gives an empty directory.
    return filePath.toString();
  }

  /**
   * 构建身份头像本地存放地址
   *
   * @param authorId 身份ID
   * @param url 身份头像原地址
   * @return 头像本地地址
   */
  public static String buildAvatarCachePath(int authorId, String url) {
    // 头像文件的父文件夹
    String authorDir = AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.KugouFsSingerResDir, authorId);
    // 构建文件的本地保存地址
    StringBuilder filePath = new StringBuilder(authorDir)
        .append(File.separator)
        .append(AvatarDownloadHelper.sha1Hex(url))
        .append(".jpg");
    // Same naming as buildAvatarSavePath but under the cache root; clearExistingUrls checks
    // existence here.
    return filePath.toString();
  }

  /**
   * 构建专辑封面路径
   *
   * @param albumId album id
   */
  public static String buildAlbumAvatarPath(int albumId, String url) {
    // 专辑封面的父文件夹
    String albumDir = AvatarPathUtil.buildAlbumDirPath(albumId);
    // No extension here, unlike the author paths. A non-positive albumId leaves just the digest.
    return albumDir + AvatarDownloadHelper.sha1Hex(url);
  }

  /**
   * 将 {size} 替换为 480
   */
  public static String to480Url(String url) {
    // Null or empty input gives an empty string rather than null.
    if(TextUtils.isEmpty(url)) return "";
    return url.replace("{size}", "480");
  }

  /**
   * 将 {size} 替换为 200
   */
  public static String to200Url(String url) {
    if(TextUtils.isEmpty(url)) return "";
    return url.replace("{size}", "200");
  }


}
