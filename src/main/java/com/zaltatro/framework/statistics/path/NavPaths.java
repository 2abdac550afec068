/*
 * Holds statistics navigation path strings built from localized resource strings, plus a small
 * builder that joins segments with slashes. The constant paths are computed once, during class
 * initialization, so the application context must already be available when this class is first
 * touched. PathBuilder keeps segments in append order, and toPath ensures the result starts with
 * one leading slash.
 */
package com.zaltatro.framework.statistics.path;

import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;

public class NavPaths {

    public static final String mvCachePath = "/MV/" + KGCommonApplication.getAppContext().getString(
            AppResources.StringIds.mv_cache_mv);

    public static final String searchMatchPath = "/搜索/" + KGCommonApplication.getAppContext().getString(AppResources.StringIds.mv_match);

    /**
     * 本地音乐
     */
    public static final String localMusicPath = "/" + KGCommonApplication.getAppContext().getString(AppResources.StringIds.navigation_local_music);

    /**
     * 本地播放歌单
     */
    public static final String localPlaylistPath = KGCommonApplication.getAppContext().getString(AppResources.StringIds.navigation_local_playlist);

    /**
     * 我的收藏
     */
    public static final String myFavPath = "/" + KGCommonApplication.getAppContext().getString(AppResources.StringIds.navigation_my_fav);

    /**
     * 云歌单
     */
    public static final String cloudPlaylistPath = "/" + KGCommonApplication.getAppContext().getString(AppResources.StringIds.navigation_cloud_playlist);

    /**
     * 下载
     */
    public static final String downloadPath = "/" + KGCommonApplication.getAppContext().getString(AppResources.StringIds.title_download_media);

    public static PathBuilder newPathBuilder() {
        return new PathBuilder();
    }

    public static class PathBuilder {

        StringBuilder builder = new StringBuilder();

        public PathBuilder append(String path) {
            // Null or empty segments are skipped, so append("a").append("").append("b") gives
            // "a/b"; the first non-empty segment gets no separator.
            if (!TextUtils.isEmpty(path) && builder != null) {
                if (builder.length() <= 0) {
                    builder.append(path);
                } else {
                    builder.append("/").append(path);
                }
            }
            return this;
        }

        /**
         * Returns the joined segments as they are, without the leading slash that toPath adds.
         */
        @Override
        public String toString() {
            return builder != null ? builder.toString() : "";
        }

        public String toPath() {
            if (builder != null) {
                String raw = builder.toString();
                // A leading slash is added only when missing, so "a/b" becomes "/a/b", and an
                // empty builder yields "/".
                if (raw.indexOf("/") != 0) {
                    raw = "/" + raw;
                }
                return raw;
            }
            return "/";
        }

    }

}
