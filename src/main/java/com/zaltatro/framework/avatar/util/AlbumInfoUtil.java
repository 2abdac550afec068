/*
 * Resolves an album id and name from a music wrapper. The string id is preferred and the numeric
 * id is the fallback; getCurrentAlbumInfo applies the same logic to the track that is playing now.
 */
package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class AlbumInfoUtil {

  /**
   * 获取album
   *
   * @param wrapper kgmusic包裹体
   * @return albumId, albumName
   */
  public static Pair<Integer, String> getAlbumInfo(KGMusicWrapper wrapper) {
    // A null wrapper yields (0, null).
    int albumId = 0;
    String albumName = null;
    if (wrapper != null) {
      String albumIdStr = wrapper.getAlbumIdStr();
      albumName = wrapper.getAlbumName();

      if (!TextUtils.isEmpty(albumIdStr)) {
        try {
          albumId = Integer.parseInt(albumIdStr);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }

      // Also catches an id string that failed to parse or was not positive: "abc" leaves 0, so
      // getAlbumId() is used.
      if (albumId <= 0) {
        // The long id is narrowed to int by the cast.
        albumId = (int) wrapper.getAlbumId();
      }
    }
    return new Pair<>(albumId, albumName);
  }

  /**
   * 获取当前正在播放的album
   *
   * @return albumId, albumName
   */
  public static Pair<Integer, String> getCurrentAlbumInfo() {
    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
    return getAlbumInfo(wrapper);
  }

}
