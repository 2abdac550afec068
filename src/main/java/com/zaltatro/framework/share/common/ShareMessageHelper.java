/*
 * Builds share text for an identified song, a singer, an album or a song list, and hands it to
 * ShareUtils.shareTextByIntent. Each method first obtains a link, from CountersignManager for
 * songs or from ShareLinkFetcher for the others. It then puts the link into a localized message.
 * An empty link is turned into a CounterSignRequestException, so callers must be ready for thrown
 * exceptions. shareSongListWithCheck adds a list status request that must succeed before its link
 * request is made.
 */
package com.zaltatro.framework.share.common;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.api.CounterSignClient;
import com.zaltatro.android.share.countersign.model.ShareResult;
import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.android.share.countersign.model.TaskResult;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.util.ShareUrlBuilder;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.shiqu.R;

public class ShareMessageHelper {
    public static void shareMusicIdentify(Context context, ShareTrack music) throws Exception {
        // A TaskResult(1, 1, music, id) is submitted with a fresh id from
        // TextSpanUtil.nextUniqueId. A null result means nothing is shared and the method returns
        // without throwing.
        ShareResult result = CountersignManager.getInstance().processShareTask(new TaskResult(1, 1, music, TextSpanUtil.nextUniqueId()));
        if (result != null) {
            Exception e = result.getException();
            // An exception captured by the task is rethrown unchanged, so the caller sees the
            // original failure.
            if (e != null)
                throw e;
            String songUrl = result.getResult();
            if (TextUtils.isEmpty(songUrl))
                throw new CounterSignClient().new CounterSignRequestException("");

            ShareSong shareSong = music.getShareSong();
            // With a ShareSong attached, the text is the identify template filled with the file
            // name, then a space and the URL. Otherwise the text comes from the SHARE_SONG_MESSAGE
            // config entry, formatted by ShareTextFormatter.
            if (shareSong != null) {
                String content = context.getString(R.string.song_identify_sharing_others_msg, music.getFileName());
                content = content + " " + songUrl;
                ShareUtils.shareTextByIntent(context, content);
            } else {
                String recommendMsg = ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_SONG_MESSAGE);
                ShareUtils.shareTextByIntent(context, ShareTextFormatter.format(recommendMsg, music.getFileName(), songUrl));
            }
        }
    }

    public static void shareSinger(Context context, String singerId, String singerName) throws Exception {
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink link =
                fetcher.requestLinkByUrl(ShareUrlBuilder.buildSingerUrl("singer", singerId, singerName, "message"),
                        LoadingTimeout.getLoadingTimeout());
        String songUrl = link.url;
        if (TextUtils.isEmpty(songUrl))
            throw new CounterSignClient().new CounterSignRequestException("");
        String recommendMsg = context.getString(R.string.share_singer_message, singerName);
        // The URL is appended directly after the message with no separator, unlike the identify
        // message, which inserts a space.
        recommendMsg = recommendMsg + songUrl;
        ShareUtils.shareTextByIntent(context, recommendMsg);
    }

    public static void shareAlbum(Context context, ShareList shareList) throws Exception {
        final int maxWaitingDuration = LoadingTimeout.getLoadingTimeout();
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink link =
                fetcher.requestLinkByUrl(ShareUrlBuilder.buildSingleSpecialUrl("message", shareList.getBillType(), shareList.getDisplayName(),
                shareList.getSuid(), shareList.getSlid(), shareList.getBillId()), maxWaitingDuration);
        // A null link ends the method without sharing or throwing; only an empty URL inside a
        // returned link throws.
        if (null != link) {
            String songUrl = link.url;
            if (TextUtils.isEmpty(songUrl))
                throw new CounterSignClient().new CounterSignRequestException("");
            String recommendMsg = context.getString(R.string.share_album_message, shareList.getDisplayName());
            recommendMsg = recommendMsg + songUrl;
            ShareUtils.shareTextByIntent(context, recommendMsg);
        }
    }

    /**
     * Makes the same link request as shareAlbum and differs only in the share_songlist_message
     * template.
     */
    public static void shareSongList(Context context, ShareList shareList) throws Exception {
        final int maxWaitingDuration = LoadingTimeout.getLoadingTimeout();
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink link =
                fetcher.requestLinkByUrl(ShareUrlBuilder.buildSingleSpecialUrl("message", shareList.getBillType(), shareList.getDisplayName(),
                        shareList.getSuid(), shareList.getSlid(), shareList.getBillId()), maxWaitingDuration);
        if (null != link) {
            String songUrl = link.url;
            if (TextUtils.isEmpty(songUrl))
                throw new CounterSignClient().new CounterSignRequestException("");
            String recommendMsg = context.getString(R.string.share_songlist_message, shareList.getDisplayName());
            recommendMsg = recommendMsg + songUrl;
            ShareUtils.shareTextByIntent(context, recommendMsg);
        }
    }

    public static void shareSongListWithCheck(Context context, ShareList shareList) throws Exception {
        final int maxWaitingDuration = LoadingTimeout.getLoadingTimeout();
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        // The list must report status 1. Any other status throws before a link is requested.
        int listStatus = fetcher.requestListStatus(shareList.getSlid(), shareList.getSuid(), shareList.getCType(), maxWaitingDuration);
        if (listStatus != 1) {
            throw new CounterSignClient().new CounterSignRequestException("");
        }
        // Unlike shareSongList, this builds a signed list URL from cType instead of billId, and
        // fetches it with requestLinkByUrlList under a freshly read loading timeout.
        ShareLinkFetcher.ShareLink link =
                fetcher.requestLinkByUrlList(ShareUrlBuilder.buildSignedListUrl("message", shareList.getBillType(), shareList.getDisplayName(),
                        shareList.getSuid(), shareList.getSlid(), shareList.getCType()), LoadingTimeout.getLoadingTimeout());
        if (null != link) {
            String songUrl = link.url;
            if (TextUtils.isEmpty(songUrl))
                throw new CounterSignClient().new CounterSignRequestException("");
            String recommendMsg = context.getString(R.string.share_songlist_message, shareList.getDisplayName());
            recommendMsg = recommendMsg + songUrl;
            ShareUtils.shareTextByIntent(context, recommendMsg);
        }
    }
}
