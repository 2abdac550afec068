/*
 * Builds WeChat share messages for songs, images, singers, rankings, playlists and albums, MVs, a
 * play queue and plain web pages, and hands them to a WXShareHelper. Most public share methods
 * follow the same order: check that the client is installed, refuse timeline shares below a fixed
 * API threshold, build a WXMediaMessage, then start stats and send. Building usually means
 * requesting a short link and loading a 150x150 thumbnail. Those link and image requests block,
 * bounded by LoadingTimeout, and most toasts are posted through runOnUiThread, so these methods
 * can be called from a worker thread. Default-picture flags are instance fields that a builder
 * writes and the calling share method reads right after, while song shares carry the flag in the
 * returned ShareState. ShareStats reporting is optional and attached through setApmSupport; KPI
 * reports are sent asynchronously after a send.
 */
package com.zaltatro.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.R;
import com.zaltatro.android.albummatch.request.FileInfoFetcher;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ImageDownloader;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.model.ShareResult;
import com.zaltatro.android.share.countersign.model.TaskResult;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.share.model.ShareType;
import com.zaltatro.common.share.model.WXShareHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.RoundCornerUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.util.MusicHashHelper;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.util.ShareUrlBuilder;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.common.AlbumShareUtils;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.common.ThumbnailCompressor;
import com.zaltatro.framework.share.entity.ShareEntity;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.apm.ShareStats;
import com.zaltatro.framework.statistics.kpi.SingShareReport;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntry;
import com.zaltatro.shiqu.app.ShiquShareHelper;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

/**
 * The default-picture flags are instance fields, so each share reads whatever the most recent
 * builder call on this instance wrote.
 */
public class WeChatShareHelper {

    /**
     * Created once in the constructor with a fixed ShareType; every install check, API-level check
     * and send goes through it.
     */
    private WXShareHelper shareApi;
    /**
     * Used for resources, string formatting and toasts; the toasts use this context rather than
     * the Activity passed to each method.
     */
    private Context context;

    // 统计打点支持
    private ShareStats apmSupport;
    /**
     * Default-picture flags are passed to the stats when a share starts. mv and playlist flags are
     * reset to false at the start of each thumbnail load, and so is the rank flag. The singer flag
     * is only ever set to true in this class, so it stays true for later shares through the same
     * helper.
     */
    private boolean mvDefaultPic;
    private boolean playlistDefaultPic;
    private boolean rankDefaultPic = false;
    private boolean singerDefaultPic = false;
    private boolean webpageDefaultPic = false;

    /**
     * The null assignment is replaced on the next line, so shareApi is never null after
     * construction.
     */
    public WeChatShareHelper(Context context) {
        this.shareApi = null;
        this.context = context;
        shareApi = new WXShareHelper(ShareType.KUGOU);
    }

    /**
     * Shares one song as a music message. Order: install check, timeline API check, resolve a
     * missing hash from audioId, then buildSongMessage, whose error code picks the outcome. Code 2
     * shows cannot-share and reports songcan_not; 1 or 3 show a network toast and report other;
     * any other code starts stats with state.defaultPic and sends. The KPI entry uses type 1 and
     * share type 1 for timeline, 2 for a friend chat.
     */
    public void shareSong(final Activity activity, boolean timeline, ShareSong shareSong, String songCan) {
        // Each failed check shows the no-client string on the UI thread and reports other before
        // returning.
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        // getSupportApi() is compared with a fixed threshold; only timeline shares are refused
        // below it, and friend-chat shares go on.
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        // The looked-up hash is written back into shareSong, so the caller's object and the later
        // KPI entry both see it; an empty lookup stops the share before any link request.
        if (TextUtils.isEmpty(shareSong.hashValue)) { // 本地文件获取不到hash要优先做处理
            String hash = MusicHashHelper.getHashValue(context, shareSong.audioId);
            if (TextUtils.isEmpty(hash)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "不能分享本地歌曲", Toast.LENGTH_LONG).show();
                    }
                });
                reportFailure();
                return;
            }
            shareSong.hashValue = hash;
        }
        // Blocks on the link request, a possible retry and thumbnail loading inside
        // buildSongMessage.
        ShareState state = buildSongMessage(shareSong, songCan, timeline);
        if (state.getErrCode() == 2) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
                }
            });
            reportFailure();
        } else if (state.getErrCode() == 1 || state.getErrCode() == 3) {
            final boolean errorOne = state.getErrCode() == 1;
            final boolean errorThree = state.getErrCode() == 3;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "网络问题请稍后再试", Toast.LENGTH_LONG).show();
                    DebugLog.printWithTag("eaway", "网络问题请稍后再试3" + (errorOne + "") + (errorThree + ""));
                }
            });
            reportOther();
        } else {
            beginStatistics(state.defaultPic);
            shareApi.shareMusic(timeline, state.getMediaMessage());
            // kpi
            KpiEntry entry = new KpiEntry();
            // Read after buildSongMessage, which replaces the hash when its retry lookup succeeds.
            entry.setHash(shareSong.hashValue);
            entry.setType(1);
            entry.setShareType(timeline ? 1 : 2);
            entry.setName(shareSong.fileName);
            StatisticsSender.sendAsync(new SingShareReport(context, entry));
        }
    }

    /**
     * Does nothing until setApmSupport supplies a ShareStats. songcan_not is reported when content
     * could not be built; reportOther covers client, API and network problems.
     */
    private void reportFailure() {
        if (apmSupport != null) {
            apmSupport.reportFailure("songcan_not");
        }
    }

    /**
     * Marks start, sets the default-picture flag and marks end in one step, right before each
     * caller's SDK call.
     */
    private void beginStatistics(boolean defaultPic) {
        if (apmSupport != null) {
            apmSupport.markStart();
            apmSupport.setDefaultPic(defaultPic);
            apmSupport.markEnd();
        }
    }

    private void reportOther() {
        if (apmSupport != null) {
            apmSupport.reportFailure("other");
        }
    }

    /**
     * Sends an already built message after the same install and API checks. Stats always get false
     * as the default-picture flag, and no KPI entry is sent.
     */
    public void sendMessage(final Activity activity, boolean timeline, WXMediaMessage message) {
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();

            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        beginStatistics(false);
        shareApi.shareMusic(timeline, message);
    }

    /**
     * Delegates with an empty hash.
     */
    public void shareImage(String path, final Activity activity, int[] size, boolean timeline) {
        shareImageWithHash(path, activity, "", size, timeline);
    }

    /**
     * The image object references the file by path, while the thumbnail is decoded from the same
     * file, rounded with radius 15.0 and compressed. When decoding returns null, the message is
     * still sent, without a thumbnail.
     */
    public void shareImageWithHash(String path, final Activity activity, String hash, int[] size, boolean timeline) {

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            Bitmap thb = RoundCornerUtil.toRoundCorners(bmp, 15.0);
            // Only the source is recycled; the rounded copy thb is what goes to the compressor.
            bmp.recycle();
            msg.thumbData = ThumbnailCompressor.compressToBytes(thb, true);
        }
        sendMessage(activity, timeline, msg);
    }

    /**
     * Example: hash "abc" gives the configured MUSIC_LINK_URL, then
     * "?cmd=101&ext=m4a&hash=abc&key=", then Encryption.md5 of "abcmobileservice".
     */
    private String buildPlayUrl(String hash) {
        Encryption enc = new Encryption();
        return ConfigManager.getInstance().getConfigValue(ConfigKeys.MUSIC_LINK_URL) + "?cmd=101&ext=m4a&hash=" + hash + "&key=" + enc.md5(hash + "mobileservice");
    }

    /**
     * Builds the song message and writes it into the given Bundle through sendResponse instead of
     * launching a share. Returns buildSongMessage's error code, which is 0 after a send. Unlike
     * shareSong it skips the install, API and hash checks, and its KPI entry always records share
     * type 2.
     */
    public int shareSongToBundle(Bundle bundle,
                                 ShareSong shareSong, String songCan, boolean timeline) {
        ShareState state = buildSongMessage(shareSong, songCan, timeline);
        if (state.getErrCode() != 0) {
            return state.getErrCode();
        }
        shareApi.sendResponse(bundle, timeline, state.getMediaMessage());
        // kpi
        KpiEntry entry = new KpiEntry();
        entry.setHash(shareSong.hashValue);
        entry.setType(1);
        entry.setShareType(2);
        entry.setName(shareSong.fileName);
        StatisticsSender.sendAsync(new SingShareReport(context, entry));
        return state.getErrCode();
    }

    /**
     * Returns a ShareState whose errCode is the short-link error code after an optional retry; it
     * carries a WXMediaMessage only when that code is 0. A non-empty songCan replaces the computed
     * play URL and also switches the thumbnail to a bundled head image. A successful retry mutates
     * shareSong.
     */
    private ShareState buildSongMessage(ShareSong shareSong, String songCan, boolean timeline) {
        String musicUrl;
        ShareState state = new ShareState();
        if (TextUtils.isEmpty(songCan)) {
            musicUrl = buildPlayUrl(shareSong.hashValue);
        } else {
            musicUrl = songCan;
        }
        // Both JSON keys hold the same URL. The JSON text is UTF-8 encoded through
        // ThumbnailCompressor.encodeBytes and appended after the fragment marker below; if
        // encoding throws, wxMusicUrl stays empty and the fragment carries no value.
        JSONObject obj = new JSONObject();
        String wxMusicUrl = "";
        try {
            obj.put("song_WapLiveURL", musicUrl);
            obj.put("song_WifiURL", musicUrl);
            wxMusicUrl = new String(ThumbnailCompressor.encodeBytes(obj.toString().getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        // The string resource is filled with the URL-encoded file name, hash, duration, channel
        // (wechat_group for timeline, wechat for friends) and albumId.
        builder.append(context.getString(R.string.share_weixin_link, EncodeUtils.urlEncode(shareSong.fileName),
                shareSong.hashValue, shareSong.duration, timeline ? "wechat_group" : "wechat", shareSong.albumId));
        DebugLog.log("url : " + builder);
        // fmtypeimg is appended only for songs with an fmId, and the ShareEntity parameters follow
        // it, so the final order is link resource, fmtypeimg, entity params.
        if (!TextUtils.isEmpty(shareSong.fmId)) {
            builder.append("&fmtypeimg=" + shareSong.fmType);
        }
        ShareEntity shareEntity = ShareUtils.getShareEntity(shareSong, false);
        builder.append(shareEntity.getPramas());
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink linkResult = fetcher.requestLinkByUrl(builder.toString(), LoadingTimeout.getLoadingTimeout());
        // Error code 2 triggers one retry. The song's name and hash go to FileInfoFetcher, and a
        // non-empty corrected hash is used to rebuild the link from the returned name, hash and
        // duration.
        if (linkResult.errorCode == 2) {
            LocalMusic fixedMusic = new LocalMusic();
            fixedMusic.setName(shareSong.fileName);
            fixedMusic.setHash(shareSong.hashValue);
            FileInfoFetcher protocol = new FileInfoFetcher();
            fixedMusic = protocol.fetchLocalMusicInfo(fixedMusic);
            if (!TextUtils.isEmpty(fixedMusic.getHash())) {
                String url = context.getString(R.string.share_weixin_link, EncodeUtils.urlEncode(fixedMusic.getName()),
                        fixedMusic.getHash(), fixedMusic.getDuration(), timeline ? "wechat_group" : "wechat", shareSong.albumId);
                if (!TextUtils.isEmpty(shareSong.fmId)) {
                    url += ("&fmtypeimg=" + shareSong.fmType);
                }
                linkResult = fetcher.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout());
                // Only a successful retry overwrites the caller's shareSong. It writes the
                // corrected hash, artist, author id and name, plus the title part of the split
                // name (index 1 of splitArtistAndTitle).
                if (linkResult.errorCode == 0) {
                    shareSong.hashValue = fixedMusic.getHash();
                    shareSong.artistName = fixedMusic.getArtistName();
                    shareSong.authorId = fixedMusic.getAuthorId();
                    shareSong.fileName = fixedMusic.getName();
                    shareSong.trackName = ArtistMatcher.getInstance(context).splitArtistAndTitle(
                            fixedMusic.getName())[1];
                }
            } else {
                // When no corrected hash comes back, a local_audio_change broadcast carries the
                // audio id and current hash. linkResult keeps error code 2, so the state reports
                // 2.
                Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
                intent.putExtra("fileid", shareSong.audioId);
                intent.putExtra("hash", shareSong.hashValue);
                BroadcastHelper.sendBroadcast2(intent);
            }
        }

        // 错误需要根据错误码做相应的处理
        state.setErrCode(linkResult.errorCode);
        // The error code is stored after the retry, so a successful retry reaches this branch with
        // 0.
        if (linkResult.errorCode == 0) {

            String pageUrl = linkResult.url;
            DebugLog.print("short url : " + pageUrl);

            WXMusicObject music = new WXMusicObject();
            // Both URLs are the short page URL plus "#wechat_music_url=" and the encoded JSON, as
            // in <short>#wechat_music_url=<encoded>.
            music.musicUrl = pageUrl + "#wechat_music_url=" + wxMusicUrl;
            music.musicLowBandUrl = pageUrl + "#wechat_music_url=" + wxMusicUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = shareEntity.getShareTitle();
            msg.description = shareEntity.getSourceName();
            // A blank source name falls back to the default summary string from the application
            // instance.
            if (TextUtils.isEmpty(msg.description)) {
                msg.description = KGApplication.getInstance().getString(R.string.share_summary_defalut);
            }
            if (TextUtils.isEmpty(songCan)) {
                // An empty albumId becomes -1 before the album image lookup; "123" becomes 123.
                int ablumId = -1;
                if (!TextUtils.isEmpty(shareSong.albumId)) {
                    ablumId = Integer.valueOf(shareSong.albumId);
                }
                // Thumbnail source order: the saved album image, then the author picture path from
                // the resolved author id, and for several artists the first singer's PNG instead.
                String albumAvata = AlbumShareUtils.getAlbumSavePath(shareSong.fileName, ablumId, LoadingTimeout.getLoadingTimeout());
                if (TextUtils.isEmpty(albumAvata)) {
                    albumAvata = AvatarPathUtil.buildAuthorPicPath(
                            AuthorIdUtil.getAuthorId(shareSong.hashValue, shareSong.audioId, shareSong.fileName));
                    // Example: artistName "A、B" is cut at the first 、 to "A". That gives
                    // SINGER_IMAGE_DIR + "A.png", which replaces the author path.
                    int index = shareSong.artistName.indexOf("、"); //多歌手情况
                    if (index != -1) {
                        String singerName = shareSong.artistName.substring(0, index);
                        albumAvata = StoragePaths.SINGER_IMAGE_DIR + singerName + ".png";
                    }
                }
                PathFile file = new PathFile(albumAvata);
                try {
                    // An existing file that fails to decode leaves thumbData unset and defaultPic
                    // false.
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(albumAvata);
                        if (bitmap != null) {
                            // Thumbnails are scaled to 150x150 before compressing, and the
                            // full-size source is recycled after compressing.
                            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            msg.thumbData = ThumbnailCompressor.compressToBytes(newBitmap, true);
                            bitmap.recycle();
                        }
                    } else if (!TextUtils.isEmpty(shareSong.fmId)) {
                        if (shareSong.bitmap != null) {
                            msg.thumbData = ThumbnailCompressor.compressToBytes(shareSong.bitmap, true);
                        } else {
                            // 默认处理。
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
                            msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
                            // state.defaultPic records that the default avatar was used. shareSong
                            // passes it to the stats as the default-picture flag.
                            state.defaultPic = true;
                        }
                    } else {
                        // The avatar loader is called synchronously with the loading timeout; the
                        // callback is empty because only the returned bitmap is used.
                        AvatarImageLoader loader = new AvatarImageLoader(context);
                        Bitmap bitmap = loader.loadAvatarBitmap(true, true, shareSong.hashValue, shareSong.fileName, new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            }
                        }, LoadingTimeout.getLoadingTimeout());
                        if (bitmap != null) {
                            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            msg.thumbData = ThumbnailCompressor.compressToBytes(newBitmap, true);
                            bitmap.recycle();
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
                            if (bitmap != null) {
                                msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
                            }
                            state.defaultPic = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the thumbnail steps falls back to the default avatar and
                    // marks defaultPic.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
                    state.defaultPic = true;
                    if (bitmap != null) {
                        msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
                    }
                }
            } else {
                // With songCan set, the thumbnail is a bundled head image chosen by timeline; the
                // catch branch repeats the same decode.
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            timeline ? com.zaltatro.shiqu.R.drawable.ic_record_share_timeline_head
                                    : com.zaltatro.shiqu.R.drawable.ic_record_share_friend_head);
                    if (bitmap != null) {
                        msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
                    }
                } catch (Exception e) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            timeline ? com.zaltatro.shiqu.R.drawable.ic_record_share_timeline_head
                                    : com.zaltatro.shiqu.R.drawable.ic_record_share_friend_head);
                    if (bitmap != null) {
                        msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
                    }
                }
            }
            // The message is attached only on error code 0; other codes return a state without
            // one, and callers check the code before reading it.
            state.setMediaMessage(msg);
        }
        return state;
    }

    /**
     * Shares a singer page as a webpage message. A null message from buildSingerMessage, meaning
     * no short link, shows a not-supported toast and reports songcan_not. The KPI entry uses type
     * 6, with singerId parsed as the id, or -1 when empty.
     */
    public void shareSinger(final Activity activity, boolean timeline, String singerId, String singerName, String imageUrl, String imagePath) {
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        // The link type is fixed to "singer"; the channel follows timeline.
        WXMediaMessage msg = buildSingerMessage("singer", singerId, singerName,
                timeline ? "wechat_group" : "wechat", imageUrl, imagePath);
        if (msg == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "该歌手暂时不支持分享", Toast.LENGTH_LONG).show();
                }
            });
            reportFailure();
        } else {
            beginStatistics(singerDefaultPic);
            shareApi.shareMusic(timeline, msg);
            // kpi
            KpiEntry entry = new KpiEntry();
            entry.setType(6);
            entry.setShareType(timeline ? 1 : 2);
            entry.setName(singerName);
            entry.setId(TextUtils.isEmpty(singerId) ? -1 : Integer.valueOf(singerId));
            StatisticsSender.sendAsync(new SingShareReport(context, entry));
        }
    }

    /**
     * Same flow as shareSinger, but using buildRankMessage; a missing short link shows the
     * list-cannot-share toast. The KPI entry uses type 5, the title as name, and rankId as id, or
     * -1 when empty.
     */
    public void shareRank(final Activity activity, boolean timeline, String rankId, String rankType, String volume, String imagePath,
                          String imageUrl, String title, String stag, String displayName) {
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        WXMediaMessage msg = buildRankMessage("rank", rankId, rankType,
                volume, timeline ? "wechat_group" : "wechat", imagePath, imageUrl, title, stag, displayName);
        if (msg == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, R.string.share_list_cannot_share, Toast.LENGTH_LONG).show();
                }
            });
            reportFailure();
        } else {
            // rankDefaultPic was written by buildRankMessage just above, so it reflects this
            // share's thumbnail.
            beginStatistics(rankDefaultPic);
            shareApi.shareMusic(timeline, msg);
            // kpi
            KpiEntry entry = new KpiEntry();
            entry.setType(5);
            entry.setShareType(timeline ? 1 : 2);
            entry.setName(title);
            entry.setId(TextUtils.isEmpty(rankId) ? -1 : Integer.valueOf(rankId));
            StatisticsSender.sendAsync(new SingShareReport(context, entry));
        }
    }

    /**
     * Shares the play queue as a webpage built from a countersign task result. A null message
     * shows a retry toast without any stats report. A sent message uses playlistDefaultPic, which
     * buildCountersignMessage resets and may set. No KPI entry is sent.
     */
    public void shareCountersign(final Activity activity, boolean timeline, String displayName, String imageUrl, String imagePath, String userName, Object params) {
        if (!shareApi.isInstalled()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        WXMediaMessage msg = buildCountersignMessage(displayName, imageUrl, imagePath, userName, params);

        if (msg == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            beginStatistics(playlistDefaultPic);
            shareApi.shareMusic(timeline, msg);
        }
    }

    /**
     * Runs a countersign share task through CountersignManager with displayName as the task text,
     * and takes the page URL and image URL from its result. An empty URL returns null. The image,
     * if any, is downloaded without the loading timeout.
     */
    private WXMediaMessage buildCountersignMessage(String displayName, String imageUrl, String imagePath, String userName, Object params) {
        TaskResult task = new TaskResult(1, 5, params, TextSpanUtil.nextUniqueId());
        task.setText(displayName);
        ShareResult result = CountersignManager.getInstance().processShareTask(task);

        String url = result.getResult();
        // The image URL passes through stripSizePlaceholder before it is used for the download and
        // the cache file name.
        String img = TextSpanUtil.stripSizePlaceholder(result.getImg());

        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(url)) {
            return msg;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        // The title uses the user name of a logged-in user and a fixed guest name otherwise.
        msg.title = (UserSettings.hasUserId() ? userName : "酷狗用户") + "的《播放队列》";
        msg.description = "我在酷狗常听的《播放队列》，你也来听听吧!";

        // Without an explicit path, the image goes to IMAGE_CACHE_DIR under a name from
        // StringUtils.toFileName. A successful download also saves a JPEG copy at the avatar path
        // for that URL; a failed one clears imagePath, so no file is found below.
        if (!TextUtils.isEmpty(img)) {
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = StoragePaths.IMAGE_CACHE_DIR + StringUtils.toFileName(img);
            }
            Bitmap bmp = ImageDownloader.downloadImage(img, imagePath);
            if (bmp != null) {
                BitmapUtil.saveBitmap(bmp, SettingPrefs.getInstance().getAvatarPath(img), Bitmap.CompressFormat.JPEG);
                bmp.recycle();
            } else {
                imagePath = "";
            }
        }
        // When the file is missing, the message carries no thumbnail; the default avatar is used
        // only when decoding throws.
        File file = new PathFile(imagePath);
        DebugLog.printWithTag("test1", "imagePath:" + imagePath);
        // Reset per build and set only in the catch branch, so a missing file still reports false.
        playlistDefaultPic = false;
        try {
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    msg.thumbData = ThumbnailCompressor.compressToBytes(newBitmap, true);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            DebugLog.printWithTag("test1", "Exception:" + e);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
            playlistDefaultPic = true;
            if (bitmap != null) {
                msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
            }
        }
        return msg;
    }

    /**
     * Shares the PC default list as a webpage. Unlike the other share methods it shows toasts
     * through ToastUtil directly and sends no stats or KPI entries. A missing short link shows the
     * default-list-cannot-share toast.
     */
    public void sharePcPlaylist(final Activity activity, boolean timeline, int vmid, String userid, String nickname,
                                String displayname) {
        if (!shareApi.isInstalled()) {
            ToastUtil.showToast(activity, R.string.share_lyric_no_weixin);
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            ToastUtil.showToast(activity, R.string.share_lyric_no_weixin);
            return;
        }

        WXMediaMessage msg = buildPcPlaylistMessage(activity, nickname, userid, vmid,
                timeline ? "wechat_group" : "wechat", displayname);
        if (msg == null) {
            ToastUtil.showToast(context, R.string.share_pc_default_list_cannot_share);
        } else {
            shareApi.shareMusic(timeline, msg);
        }
    }


    /**
     * Shares a playlist or album. For myplaylist the list status is requested first with slid,
     * suid and ctype, and any value other than 1 stops with a network toast. The KPI entry uses
     * type 4 for album and 2 for every other billsType, with billsId as id.
     */
    public void shareBills(final Activity activity, boolean timeline, int billsId, String billsType, String displayName, String imageUrl, String imagePath,
                           int ctype, int suid, int slid, String userName) {
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }

        // This fetcher is used only for the status check; buildBillsMessage creates its own.
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        if (billsType.equals("myplaylist")) { // 检查歌单状态
            int sharefigure = fetcher.requestListStatus(slid, suid, ctype, LoadingTimeout.getLoadingTimeout());
            if (sharefigure != 1) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_LONG).show();
                    }
                });
                reportOther();
                return;
            }
        }
        WXMediaMessage msg;
        msg = buildBillsMessage(billsId, billsType, displayName, imageUrl, imagePath, ctype, suid, slid, timeline, userName);
        if (msg == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, R.string.share_list_cannot_share, Toast.LENGTH_LONG).show();
                }
            });
            reportFailure();
        } else {
            beginStatistics(playlistDefaultPic);
            shareApi.shareMusic(timeline, msg);
            // kpi
            KpiEntry entry = new KpiEntry();
            if ("album".equals(billsType)) {
                entry.setType(4);
            } else {
                entry.setType(2);
            }
            entry.setShareType(timeline ? 1 : 2);
            entry.setName(displayName);
            entry.setId(billsId);
            StatisticsSender.sendAsync(new SingShareReport(context, entry));
        }
    }

    /**
     * Expands the default list URL from vmid, channel and userid, shortens it with
     * requestLinkByUrlList, and returns null when no short URL comes back. Title and description
     * come from string resources with the nickname, and a blank displayname becomes "PC默认列表". The
     * thumbnail is always the bundled cover icon.
     */
    private WXMediaMessage buildPcPlaylistMessage(Activity activity, String nickname, String userid,
                                                  int vmid, String chl, String displayname) {
        String musicUrl = ShareUrlBuilder.buildDefaultListUrl(vmid, chl, userid);
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink result = fetcher.requestLinkByUrlList(musicUrl, LoadingTimeout.getLoadingTimeout());
        String pageUrl = result.url;
        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(pageUrl)) {
            return msg;
        }
        DebugLog.printWithTag("share", "short url : " + pageUrl);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;

        msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = activity.getString(R.string.share_pc_default_title, nickname);
        msg.description = activity.getString(R.string.share_pc_default_message1, nickname, TextUtils.isEmpty(displayname) ? "PC默认列表" : displayname);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                com.zaltatro.shiqu.R.drawable.pc_defaulit_list_header_cover_icon);
        if (bitmap != null) {
            msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
        }
        return msg;
    }


    /**
     * Chooses the long URL by billsType, shortens it, and builds a webpage message whose title and
     * description depend on billsType, ctype and displayName. Returns null when shortening yields
     * no URL.
     */
    private WXMediaMessage buildBillsMessage(int billsId, String billsType, String displayName, String imageUrl, String imagePath,
                                             int ctype, int suid, int slid, boolean timeline,
                                             String userName) {
        String musicUrl;
        // Special and playlist URLs always use the wechat_group channel; only the generic single
        // URL switches to wechat for friend shares.
        if (ShareUtils.isShareSpecial(billsType)) {
            musicUrl = ShareUrlBuilder.buildSingleSpecialUrl("wechat_group", billsType,
                    displayName, suid, slid, billsId);
        } else {
            if (ShareUtils.isSharePlaylist(billsType)) {
                if (billsType.equals("myplaylist")) {
                    musicUrl = ShareUrlBuilder.buildSignedListUrl("wechat_group", billsType, displayName,
                            suid, slid, ctype);
                } else {
                    musicUrl = ShareUrlBuilder.buildSingleUserUrl("wechat_group", billsType, displayName, suid,
                            slid);
                }
            } else {
                musicUrl = ShareUrlBuilder.buildSingleUrl(timeline ? "wechat_group" : "wechat",
                        billsId, billsType, displayName, ctype);
            }
        }

        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink result;
        // myplaylist links go through requestLinkByUrlList; all others go through
        // requestLinkByUrl.
        if (billsType.equals("myplaylist")) {
            result = fetcher.requestLinkByUrlList(musicUrl, LoadingTimeout.getLoadingTimeout());
        } else {
            result = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout());
        }
        String pageUrl = result.url;
        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(pageUrl)) {
            return msg;
        }
        DebugLog.printWithTag("share", "short url : " + pageUrl);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;

        msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        // Examples with userName "U" and ctype 0: "我喜欢" gives "U喜欢的音乐", "默认收藏" gives "U的默认收藏", and
        // any other name stays as is. Non-zero ctype and non-myplaylist types use displayName as
        // the title.
        if (billsType.equals("myplaylist")) {
            if (ctype == 0) {
                if (displayName.equals("我喜欢")) {
                    msg.title = userName + "喜欢的音乐";
                } else if (displayName.equals("默认收藏")) {
                    msg.title = userName + "的" + displayName;
                } else {
                    msg.title = displayName;
                }
                msg.description = "分享" + userName + "的歌单" + "《" + displayName + "》，你也来听听吧!";
            } else {
                msg.title = displayName;
                msg.description = "分享一个不错的歌单" + "《" + displayName + "》，你也来听听吧!";
            }
        } else {
            msg.title = displayName;
            msg.description = "我在听" + "《" + displayName + "》，你也来听听吧！";
        }

        // Same image handling as the countersign builder, except that the download uses the
        // loading timeout. A failed download clears the path, so no file is found.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = StoragePaths.IMAGE_CACHE_DIR + StringUtils.toFileName(imageUrl);
            }
            Bitmap bmp = ImageDownloader.downloadImageWithDuration(imageUrl, imagePath, LoadingTimeout.getLoadingTimeout());
            if (bmp != null) {
                BitmapUtil.saveBitmap(bmp, SettingPrefs.getInstance().getAvatarPath(imageUrl), Bitmap.CompressFormat.JPEG);
                bmp.recycle();
            } else {
                imagePath = "";// 使用默认图片
            }
        }
        // A null path becomes empty before it reaches PathFile.
        if (imagePath == null) {
            imagePath = "";
        }
        File file = new PathFile(imagePath);
        DebugLog.printWithTag("test1", "imagePath:" + imagePath);
        // Reset before loading, so the flag read by shareBills reflects only this build; only the
        // catch branch sets it.
        playlistDefaultPic = false;
        try {
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    msg.thumbData = ThumbnailCompressor.compressToBytes(newBitmap, true);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            DebugLog.printWithTag("test1", "Exception:" + e);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
            playlistDefaultPic = true;
            if (bitmap != null) {
                msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
            }
        }
        return msg;
    }

    /**
     * Expands the rank URL from type, id, rank type, volume and channel, and returns null without
     * a short URL. An image is downloaded only when no imagePath is given but an imageUrl is. In
     * that case the download target and the saved JPEG both use the avatar path for that URL.
     */
    private WXMediaMessage buildRankMessage(String type, String rankId, String rankType, String volume, String chl, String imagePath,
                                            String imageUrl, String title, String stag, String displayName) {
        String musicUrl = ShareUrlBuilder.buildRankUrl(type, rankId, rankType, volume, chl);
        DebugLog.logWithTag("share_zwk", "musicUrl url : " + musicUrl);
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink result = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout());
        String pageUrl = result.url;
        DebugLog.logWithTag("share_zwk", "short url : " + pageUrl);
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(imageUrl)) {
            imagePath = SettingPrefs.getInstance().getAvatarPath(imageUrl);
            Bitmap bmp = ImageDownloader.downloadImageWithDuration(imageUrl, imagePath, LoadingTimeout.getLoadingTimeout());
            if (bmp != null) {
                BitmapUtil.saveBitmap(bmp, SettingPrefs.getInstance().getAvatarPath(imageUrl), Bitmap.CompressFormat.JPEG);
                bmp.recycle();
            } else {
                imagePath = "";// 使用默认图片
            }
        }

        // The short URL is used as is.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        // Rank types "1" and "2" get a placement title and a description naming displayName: title
        // "T" and stag "3" give "T 第3". Any other rank type, including empty, gets the plain title
        // and a listening message.
        if (!TextUtils.isEmpty(rankType) && (rankType.equals("2") || rankType.equals("1"))) {
            msg.title = title + " " + "第" + stag;
            msg.description = displayName + " " + "勇夺桂冠！";
        } else {
            msg.title = title;
            msg.description = "我正在听" + title + " 的歌曲（来自@酷狗音乐）" + ",你也来听听吧！";
        }

        File file = new PathFile(imagePath);
        DebugLog.printWithTag("test1", "imagePath:" + imagePath);
        // Reset before each thumbnail load and set only in the catch branch.
        rankDefaultPic = false;
        try {
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    msg.thumbData = ThumbnailCompressor.compressToBytes(newBitmap, true);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            DebugLog.printWithTag("test1", "Exception:" + e);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
            rankDefaultPic = true;
            if (bitmap != null) {
                msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
            }
        }
        return msg;

    }

    /**
     * Same link and image steps as buildRankMessage, with a singer URL. The title is the singer
     * name and the description is a fixed string resource.
     */
    private WXMediaMessage buildSingerMessage(String type, String singerId, String singerName, String chl, String imageUrl, String imagePath) {
        String musicUrl = ShareUrlBuilder.buildSingerUrl(type, singerId, singerName, chl);
        DebugLog.logWithTag("share_zwk", "musicUrl url : " + musicUrl);
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink result = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout());
        String pageUrl = result.url;
        DebugLog.logWithTag("share_zwk", "short url : " + pageUrl);
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(imageUrl)) {
            imagePath = SettingPrefs.getInstance().getAvatarPath(imageUrl);
            Bitmap bmp = ImageDownloader.downloadImageWithDuration(imageUrl, imagePath, LoadingTimeout.getLoadingTimeout());
            if (bmp != null) {
                BitmapUtil.saveBitmap(bmp, SettingPrefs.getInstance().getAvatarPath(imageUrl), Bitmap.CompressFormat.JPEG);
                bmp.recycle();
            } else {
                imagePath = "";// 使用默认图片
            }
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = singerName;
        msg.description = context.getResources().getString(R.string.share_song_list_content);

        File file = new PathFile(imagePath);
        DebugLog.printWithTag("test1", "imagePath:" + imagePath);
        try {
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    msg.thumbData = ThumbnailCompressor.compressToBytes(newBitmap, true);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            DebugLog.printWithTag("test1", "Exception:" + e);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar);
            singerDefaultPic = true;
            if (bitmap != null) {
                msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
            }
        }
        return msg;
    }

    /**
     * Shares an MV as a video message. buildMvMessage never returns null, because it falls back to
     * the long URL, so after the checks the share always goes out. It is followed by a KPI entry
     * of type 3, with the lowercase artist value as hash, and an EventBus post of share_mv_click.
     */
    public void shareMv(final Activity activity, boolean timeline, final MV mv) {
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            reportOther();
            return;
        }

        WXMediaMessage msg = buildMvMessage(mv);

        beginStatistics(mvDefaultPic);
        shareApi.shareMusic(timeline, msg);

        // kpi
        KpiEntry entry = new KpiEntry();
        entry.setHash(mv.getArtistLowercase());
        entry.setType(3);
        entry.setShareType(timeline ? 1 : 2);
        entry.setName(mv.getName());
        StatisticsSender.sendAsync(new SingShareReport(context, entry));

        EventBus.getDefault().post("share_mv_click");
    }

    private WXMediaMessage buildMvMessage(MV mv) {
        // The long link is the share_mv_link resource filled with getArtistLowercase.
        String musicUrl = "" + context.getString(R.string.share_mv_link, mv.getArtistLowercase());
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink result = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout());
        String pageUrl;
        // 短链接获取失败时使用原链接
        if (result.errorCode == 1
                || result.errorCode == 3
                || result.errorCode == 2) {
            pageUrl = musicUrl;
        } else {
            pageUrl = result.url;
        }
        WXVideoObject video = new WXVideoObject();
        video.videoLowBandUrl = pageUrl;
        video.videoUrl = pageUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = "分享MV: " + mv.getAlbum() + "-" + mv.getName();
        msg.description = "来自酷狗音乐的这支MV很赞哦！推荐给你，与我一起看吧！";
        // The cache path joins MV_IMAGE_DIR with a name derived from the image URL and artist;
        // findImageFile returns a file or null.
        String path = StoragePaths.MV_IMAGE_DIR + StringUtils.toMvFileName(
                mv.getImageUrl(), mv.getArtistLowercase());
        File file = FileUtils.findImageFile(path);
        mvDefaultPic = false;
        try {
            if (file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    // cropCenter yields a 150x150 crop. The source is recycled only when a
                    // different bitmap came back, because the compressor still needs bmp.
                    Bitmap bmp = BitmapUtil.cropCenter(bitmap, 150, 150);
                    if (bitmap != bmp && bitmap != null) {
                        bitmap.recycle();
                    }

                    msg.thumbData = ThumbnailCompressor.compressToBytes(bmp, true);
                } else {
                    mvDefaultPic = true;
                    msg.thumbData = loadDefaultThumb(com.zaltatro.shiqu.R.drawable.default_mv_icon);
                }
            } else {
                // With no cached file, the large image URL is resolved and downloaded to the same
                // path with the loading timeout.
                String largeImg = AppInfoUtils.resolveImageUrl(context,
                        mv.getImageUrl(), 1, false);
                Bitmap bitmap = ImageDownloader.downloadImageWithDuration(largeImg, path, LoadingTimeout.getLoadingTimeout());
                if (bitmap != null) {
                    Bitmap bmp = BitmapUtil.cropCenter(bitmap, 150, 150);
                    if (bitmap != bmp && bitmap != null) {
                        bitmap.recycle();
                    }

                    msg.thumbData = ThumbnailCompressor.compressToBytes(bmp, true);
                } else {
                    mvDefaultPic = true;
                    msg.thumbData = loadDefaultThumb(com.zaltatro.shiqu.R.drawable.default_mv_icon);
                }

            }
        } catch (Exception e) {
            // Any exception marks the default picture and uses the default MV icon.
            mvDefaultPic = true;
            msg.thumbData = loadDefaultThumb(com.zaltatro.shiqu.R.drawable.default_mv_icon);
        }
        return msg;
    }

    /**
     * 默认图片读取
     */
    private byte[] loadDefaultThumb(int id) {
        // Returns null when the resource does not decode, which leaves the caller's thumbData
        // unset.
        byte[] res = null;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        if (bmp != null) {
            res = ThumbnailCompressor.compressToBytes(bmp, true);
        }
        return res;
    }

    /**
     * 分享一个网页链接
     */
    public void shareWebLink(Activity activity, boolean timeline, final String title, final String description,
                             final String imagePath, final String targetUrl) {
        // Uses the fixed transaction "music".
        shareWebpageWithTranscation(activity, "music", timeline, title, description, imagePath, targetUrl);
    }

    /**
     * 分享一个网页链接，可以设置不同的transaction
     */
    public void shareWebpageWithTranscation(final Activity activity, String transcation, boolean timeline, final String title,
                                            final String description, final String imagePath, final String targetUrl) {
        // Unlike the other share methods, this path reports nothing to ShareStats on failure. It
        // also refuses when no network is available, before the image download in
        // buildWebpageMessage.
        if (!shareApi.isInstalled()) {
            DebugLog.log("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        if (timeline && shareApi.getSupportApi() < 553779201) {
            DebugLog.log("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.share_lyric_no_weixin), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        if (!AppInfoUtils.isNetworkAvailable(activity)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "网络问题请稍后再试", Toast.LENGTH_LONG).show();
                    DebugLog.printWithTag("eaway", "网络问题请稍后再试4");
                }
            });
            return;
        }

        WXMediaMessage msg = buildWebpageMessage(title, description, imagePath, targetUrl);
        // The caller's transaction string goes to the SDK helper's sendMessage, and no stats start
        // is recorded.
        shareApi.sendMessage(transcation, timeline, msg);
    }

    /**
     * Builds a webpage message pointing at targetUrl. imagePath is decoded as a local file only
     * when audio identify is enabled and ShiquShareHelper.isDefaultIcon accepts it, which also
     * switches the fallback to the app share icon. Otherwise imagePath goes to downloadBitmap with
     * the loading timeout. The bitmap is center-cropped to 150x150.
     */
    private WXMediaMessage buildWebpageMessage(String title, String description, String imagePath, String targetUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        int imgResId = com.zaltatro.shiqu.R.drawable.playing_bar_default_avatar;
        Bitmap bmp = null;
        if (AudioIdentifySwitch.isEnabled()
                && ShiquShareHelper.isDefaultIcon(imagePath)) {
            bmp = BitmapFactory.decodeFile(imagePath);
            imgResId = com.zaltatro.shiqu.R.drawable.shiqu_app_share_icon;
        } else {
            bmp = BitmapUtil.downloadBitmap(imagePath, LoadingTimeout.getLoadingTimeout());
        }
        if (bmp != null) {
            Bitmap lastBmp = BitmapUtil.cropCenter(bmp, 150, 150);
            msg.thumbData = ThumbnailCompressor.compressToBytes(lastBmp, true);
            bmp.recycle();
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    imgResId);
            webpageDefaultPic = true;
            if (bitmap != null) {
                msg.thumbData = ThumbnailCompressor.compressToBytes(bitmap, true);
            }
        }
        return msg;
    }

    /**
     * Attach before sharing to enable stats; passing null turns reporting off again, since every
     * report checks for null.
     */
    public void setApmSupport(ShareStats apmSupport) {
        this.apmSupport = apmSupport;
    }

}
