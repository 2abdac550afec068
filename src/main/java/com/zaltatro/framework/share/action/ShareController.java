/*
 * Builds QQ-friend share requests for songs, MVs, playlists, ranks, singers, custom content and
 * local images, and hands them to one ShareBaseRequest client. Most entry points build a long URL,
 * turn it into a short link through ShareLinkFetcher, and pick an image, with the configured
 * default as the last resort. Each then calls sendShareRequest. Listener outcomes and local
 * failures flow as numbered messages into resultHandler on the main looper, which shows a toast
 * and may set the activity result and finish the share screen. The optional ShareStats gets start,
 * success and failure reports, and KPI and trace records follow a sent request. The host activity
 * must forward onActivityResult so the client sees results once a share is in flight.
 */
package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.albummatch.request.FileInfoFetcher;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.model.ShareResult;
import com.zaltatro.android.share.countersign.model.TaskResult;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.share.model.ShareCancelMsg;
import com.zaltatro.common.share.model.ShareBaseRequest;
import com.zaltatro.common.share.model.ShareCompleteMsg;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.model.ShareErrorMsg;
import com.zaltatro.common.share.model.ShareListener;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.util.MusicHashHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.AlbumShareUtils;
import com.zaltatro.framework.share.common.ShareActivityHelper;
import com.zaltatro.framework.share.common.ShareTextFormatter;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareEntity;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.util.ShareLinkFetcher.ShareLink;
import com.zaltatro.framework.share.util.ShareUrlBuilder;
import com.zaltatro.framework.statistics.apm.ShareStats;
import com.zaltatro.framework.statistics.easytrace.entity.TraceRecord;
import com.zaltatro.framework.statistics.easytrace.task.ShareTask;
import com.zaltatro.framework.statistics.kpi.SingShareReport;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntry;
import com.zaltatro.shiqu.R;

import de.greenrobot.event.EventBus;

/**
 * Shares songs, MVs, lists, ranks, singers and custom content to QQ friends.
 */
public class ShareController {

	/**
	 * Optional performance tracker set through setApmSupporter; every report helper and listener
	 * checks it for null, so sharing works without it.
	 */
	private ShareStats apmSupporter;
	/**
	 * One client reused for every share from this controller; the constructor calls init() before
	 * any share method can run, and shareImageFile switches it into local-image mode.
	 */
	private ShareBaseRequest shareClient = new ShareBaseRequest();
	/**
	 * Set to true by both send methods just before the client is called; onActivityResult forwards
	 * to the client only once it is true.
	 */
	public boolean isSharing = false;
	
	/**
	 * Used for resources, result codes and finishing the share screen, and passed as context to
	 * the client and statistics tasks.
	 */
	private Activity hostActivity;
	/**
	 * These fields hold the current share target; the public shareXNow methods read them, so each
	 * must be set first, as shareSong, shareMv, shareList and shareCustomContent do.
	 */
	private ShareSong songToShare;
	private MV mvToShare;
	private ShareList playlistToShare;
	private ShareCustomContent customContentToShare;
	
	public ShareController(Activity activity) {
		hostActivity = activity;
		shareClient.init();
	}
	
	/**
	 * Must be called from the host activity's own onActivityResult; calls made before any request
	 * was sent are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareClient != null && isSharing) {
			shareClient.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void setApmSupporter(ShareStats supporter) {
		apmSupporter = supporter;
	}
	
	public void shareSong(ShareSong sharesong) {
		songToShare = sharesong;
		this.shareCurrentSong();
	}
	
	public void shareMv(MV mv){
		mvToShare = mv;
		this.shareMvNow();
	}
	
	public void shareList(ShareList sharelist) {
		playlistToShare = sharelist;
		this.shareListNow();
	}
	
	public void shareCustomContent(ShareCustomContent shareContent) {
		customContentToShare = shareContent;
		this.shareCustomContentNow();
	}
	
	/**
	 * Reuses the stored songToShare, so it needs shareSong to have set that field first.
	 */
	public void shareCurrentSong() {
		doShareSong();
	}

	/**
	 * Resolves the share link, then either posts a delayed failure message or picks an image and
	 * summary, sends the request and records KPI and trace data.
	 */
	private void doShareSong () {

        String url_title = songToShare.trackName;
        ShareEntity shareEntity;

        // A missing hash is looked up from the local audio id; -1 marks a song without a local id,
        // so no lookup is made and the hash stays empty.
        if (TextUtils.isEmpty(songToShare.hashValue) && songToShare.audioId != -1) {
            String hashValue = MusicHashHelper.getHashValue(hostActivity, songToShare.audioId);
            songToShare.hashValue = hashValue;
        }
        // FM mode is on only when the song carries an FM type image URL; it makes resolveShareLink
        // add the fmtypeimg parameter.
        boolean fm = true;
        if (TextUtils.isEmpty(songToShare.fmTypeImageUrl)) {
            fm = false;
        }
		shareEntity = ShareUtils.getShareEntity(songToShare, false);
        // resolveShareLink may rewrite songToShare fields after a retry, so the hash, file name
        // and track name read below can differ from the values passed here.
        ShareLink result = resolveShareLink(songToShare.fileName, songToShare.trackName, songToShare.artistName, songToShare.hashValue, songToShare.duration, fm,
                songToShare.fmType, songToShare.albumId, shareEntity.getPramas());
        // errorCode 2 means the song was not found; it gets message 2 and a nosong report, while
        // any other nonzero code gets message 3. Both are delayed 1000 ms.
        if (result.errorCode != 0) {
            int errorCode = result.errorCode;
            if (errorCode == 2) {
                resultHandler.sendEmptyMessageDelayed(2, 1000);
                reportNoSong();
            } else {
                resultHandler.sendEmptyMessageDelayed(3, 1000);
                reportOtherFailure();
            }
        } else {
            // An empty albumId becomes -1; otherwise Integer.valueOf parses it, so it must hold a
            // decimal integer.
            int album_id = -1;
            if (TextUtils.isEmpty(songToShare.albumId)) {
                album_id = -1;
            } else {
                album_id = Integer.valueOf(songToShare.albumId);
            }
            // Image fallback chain: album cover, then an avatar looked up by hash and file name,
            // then the FM type image, then the configured default. Each step runs only while the
            // previous result is empty.
            String imageUrl = AlbumShareUtils.getAlbumCoverUrl(songToShare.fileName, album_id, LoadingTimeout.getLoadingTimeout());

            DebugLog.logDebug("share_log", "mShareSong.mFileName:" + imageUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = new AvatarImageLoader(hostActivity).requestAvatar(songToShare.hashValue, songToShare.fileName, LoadingTimeout.getLoadingTimeout()).getImageUrl();
                DebugLog.logDebug("album_log", String.format("share img url %s", imageUrl));
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = songToShare.fmTypeImageUrl;
                }
            }

            // isDefault reaches the APM report, so shares that used the configured default picture
            // can be told apart.
            boolean isDefault = false;
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
                isDefault = true;
            }
            String title = shareEntity.getShareTitle();
            String summary = shareEntity.getSourceName();
            if (TextUtils.isEmpty(summary)) {
                summary = KGApplication.getInstance().getString(R.string.share_summary_defalut);
            }
            // Start is reported before the request; success, cancel or error then come from the
            // listener in sendShareRequest.
            reportShareStart(isDefault);
            sendShareRequest(title, summary, result.url, imageUrl);
            // KPI type 1 marks a song; share type 4 is used by every KPI entry in this class.
            KpiEntry entry = new KpiEntry();
            entry.setHash(songToShare.hashValue);
            entry.setType(1);
            entry.setShareType(4);
            entry.setName(songToShare.fileName);
            StatisticsSender.sendAsync(new SingShareReport(hostActivity, entry));
            // Trace type 1 marks a song; the quality field takes the song's shareType.
            TraceRecord entity = new TraceRecord(songToShare.source, "QQ好友", 1, songToShare.trackName);
            entity.withHash(songToShare.hashValue);
            entity.setSourceHash(songToShare.sourceHash);
            entity.withQuality(songToShare.shareType);
            BackgroundServiceUtil.trace(new ShareTask(hostActivity, entity));
        }
    }
	
	/**
	 * Calls markEnd() and then records whether the fallback image was used; does nothing without
	 * an APM supporter.
	 */
	private void reportShareStart(boolean usedDefaultPic) {
		if (apmSupporter != null) {
			apmSupporter.markEnd();
			apmSupporter.setDefaultPic(usedDefaultPic);
		}
	}
	
	/**
	 * Failure reasons used in this class are nosong, other and, from the share listener, userdrop.
	 */
	private void reportNoSong() {
		if (apmSupporter != null) {
			apmSupporter.reportFailure("nosong");
		}
	}
	
	private void reportOtherFailure() {
		if (apmSupporter != null) {
			apmSupporter.reportFailure("other");
		}
	}
	
	/**
	 * The trace is sent before the hash check, so a failed MV share still produces a trace record.
	 * getArtistLowercase() serves as the MV hash; when it is empty, message 5 shows a toast
	 * without finishing the activity.
	 */
	public void shareMvNow() {
		TraceRecord entity = new TraceRecord(mvToShare.getSourceName(),
				"QQ好友",3,mvToShare.getName());
		entity.withHash(mvToShare.getArtistLowercase());
		entity.withQuality(mvToShare.getSourceType().getValue());
		// protocolVersion 1 labels the trace as a short clip, and any other value labels it MV.
		entity.setExtra(mvToShare.getProtocolVersion()== 1 ? "短片" : "MV");
		BackgroundServiceUtil.trace(new ShareTask(hostActivity,entity));
		if(TextUtils.isEmpty(mvToShare.getArtistLowercase())){
			DebugLog.logDebugDefault("share mv with null hash");
			resultHandler.sendEmptyMessage(5);
			reportNoSong();
		} else{
			shareMvLink();
			// share_mv_click is posted on the default EventBus only on the path that sends the
			// share.
			EventBus.getDefault().post("share_mv_click");
		}
	}
	
	/**
	 * The long link is the share_mv_link resource filled with the MV hash, and the title joins the
	 * album and MV name.
	 */
	private void shareMvLink() {
		
		String title = "分享MV: " + mvToShare.getAlbum() +"-"+ mvToShare.getName();
		String targetUrl = "" + hostActivity.getString(R.string.share_mv_link, mvToShare.getArtistLowercase());
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink shareLink = fetcher.requestLinkByUrl(targetUrl, LoadingTimeout.getLoadingTimeout());
		// Example: errorCode 0 keeps the fetched short URL, while errorCode 2 falls back to
		// targetUrl; any code other than 1, 2 or 3 takes shareLink.url.
		String shortLink;
		// fall back to the long link when no short link could be made
		if (shareLink.errorCode != 1 &&
				shareLink.errorCode != 3 &&
				shareLink.errorCode != 2) {
			shortLink = shareLink.url;
		} else {
			shortLink = targetUrl;
		}
		
		String summary = "来自示例音乐的这支MV很赞哦！推荐给你，与我一起看吧！";
		// The cover URL comes from AppInfoUtils.getImageUrl on the MV image; an empty result
		// switches to the configured default and flags it for APM.
		String imageUrl = AppInfoUtils.getImageUrl(hostActivity,mvToShare.getImageUrl(), 1, false);
		boolean usedDefaultPic = false;
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			usedDefaultPic = true;
		}
		reportShareStart(usedDefaultPic);
		sendShareRequest(title, summary, shortLink, imageUrl);
		KpiEntry entry = new KpiEntry();
		entry.setHash(mvToShare.getArtistLowercase());
		// KPI type 3 marks an MV.
		entry.setType(3);
		entry.setShareType(4);
		entry.setName(mvToShare.getName());
		StatisticsSender.sendAsync(new SingShareReport(hostActivity,entry));
	}
	
	public void shareListNow() {
		shareSelectedList();
	}
	
	
	/**
	 * Shares the play queue through CountersignManager rather than ShareLinkFetcher: a TaskResult
	 * built from the list params yields both the target URL and the image. No APM start report,
	 * KPI or trace is sent on this path.
	 */
	public void shareMusicQueue(MusicQueeuShareList sharelist){
		playlistToShare = sharelist;
		// With a user id, the title uses UserSettings.getUserName(). Otherwise it uses a
		// fixed user name.
		String title = ((UserSettings.hasUserId() ? UserSettings.getUserName() : "示例用户") + "的《播放队列》");
		
		// nextUniqueId() gives each task its own id, and the list's display name is set as the
		// task text.
		TaskResult task = new TaskResult(1,5,sharelist.getParams(), TextSpanUtil.nextUniqueId());
		task.setText(playlistToShare.getDisplayName());
		ShareResult stask = CountersignManager.getInstance().processShareTask(task);
		String targetUrl = stask.getResult();
		
		// The task image has its size placeholder stripped before it is stored back on the list;
		// an empty value then falls back to the configured default.
		playlistToShare.setImgUrl(TextSpanUtil.stripSizePlaceholder(stask.getImg()));
		String imageUrl = TextUtils.isEmpty(playlistToShare.getImgUrl()) ? ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL) : playlistToShare.getImgUrl();
		String summary = "";
		// Only the myplaylist bill type gets the fixed queue summary; every other type fills
		// SHARE_SUMMARY_TEMPLATE with the display name.
		if(playlistToShare.getBillType().equals("myplaylist")){
			summary = "我在示例常听的《播放队列》，你也来听听吧!";
		}else{
		    summary = ShareTextFormatter.format(ConfigManager.getInstance().getString(ConfigKeys.SHARE_SUMMARY_TEMPLATE), playlistToShare.getDisplayName(), "");
		}
		sendShareRequest(title, summary, targetUrl, imageUrl);
	}
	
	/**
	 * Takes strings from the given activity rather than hostActivity and uses a fixed default
	 * image. An empty urlinfo or a null link leaves url null, which gives delayed message 3; no
	 * APM or statistics reports are made.
	 */
	public void sharePcList(Activity activity, int vmid, String userid, String nickname, String displayname, String chl){

        String title = activity.getString(R.string.share_pc_default_title, nickname);
        ShareLinkFetcher fetcher = new ShareLinkFetcher();
        String default_img = "http://img.musicshare.example/h5_pic/20170120104952266168.jpg";
        int timeout = LoadingTimeout.getLoadingTimeout();
        String urlinfo = ShareUrlBuilder.buildDefaultListUrl(vmid, chl, userid);
        String url = null;
        if (!TextUtils.isEmpty(urlinfo)) {
            ShareLink link = fetcher.requestLinkByUrlList(urlinfo, timeout);
            if (link != null) {
                url = link.url;
            }
        }

        if (TextUtils.isEmpty(url)) {
            resultHandler.sendEmptyMessageDelayed(3, 1000);
        } else {
            // An empty display name is replaced by a fixed label for the PC default list.
            String summary = activity.getString(R.string.share_pc_default_message1, nickname,
                    TextUtils.isEmpty(displayname)?"PC默认列表":displayname);
            sendShareRequest(title, summary, url, default_img);
        }
    }
	
	/**
	 * Picks a URL builder by bill type: special lists, the user's own playlists, which must first
	 * pass a status check, other user playlists, and everything else. Then it sets title and
	 * summary, and either reports the failure or sends the share with KPI and trace records.
	 */
	private void shareSelectedList() {
		String title = playlistToShare.getDisplayName();
		
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		int timeout = LoadingTimeout.getLoadingTimeout();
		ShareLink link;
		if(ShareUtils.isShareSpecial(playlistToShare.getBillType())){
			String sharePlayListUrl = ShareUrlBuilder.buildSingleSpecialUrl("qq_client", playlistToShare.getBillType(),playlistToShare.getDisplayName(), playlistToShare.getSuid(), playlistToShare.getSlid(),playlistToShare.getBillId());
			link = fetcher.requestLinkByUrl(sharePlayListUrl, timeout);
		}else if(ShareUtils.isSharePlaylist(playlistToShare.getBillType())){
			if(playlistToShare.getBillType().equals("myplaylist")){
				// Only state 1 lets an own playlist be shared; any other state shows a network
				// error toast and returns without a handler message, so the activity is not
				// finished.
				int state = fetcher.requestListStatus(playlistToShare.getSlid(), playlistToShare.getSuid(),playlistToShare.getCType() , timeout);
				if(state!=1){
						// runOnUiThread puts the toast on the UI thread wherever this method runs.
						hostActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								Toast.makeText(hostActivity, "网络错误，请重试",
										Toast.LENGTH_LONG).show();
							}
						});
					reportOtherFailure();
					return;
				}
				String urlinfo = ShareUrlBuilder.buildSignedListUrl("qq_client",playlistToShare.getBillType(),  playlistToShare.getDisplayName(), playlistToShare.getSuid(), playlistToShare.getSlid(),playlistToShare.getCType());
				// The signed list URL goes through requestLinkByUrlList, unlike the other
				// branches.
				link = fetcher.requestLinkByUrlList(urlinfo, LoadingTimeout.getLoadingTimeout());
			}else{
				String sharePlayListUrl = ShareUrlBuilder.buildSingleUserUrl("qq_client", playlistToShare.getBillType(),playlistToShare.getDisplayName(), playlistToShare.getSuid(), playlistToShare.getSlid());
				link = fetcher.requestLinkByUrl(sharePlayListUrl, timeout);
			}			
		}else{
			String sharePlayListUrl = ShareUrlBuilder.buildSingleUrl("qq_client", playlistToShare.getBillId(), playlistToShare.getBillType(),playlistToShare.getDisplayName(), playlistToShare.getCType());
			link = fetcher.requestLinkByUrl(sharePlayListUrl, timeout);
		}

		String url = link.url;
		boolean usedDefaultPic = false;
		String imageUrl;
		// An empty list image uses the configured default and marks usedDefaultPic for the APM
		// report.
		if (TextUtils.isEmpty(playlistToShare.getImgUrl())){
			imageUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			usedDefaultPic = true;
		} else {
			imageUrl = playlistToShare.getImgUrl();
		}
		
		String summary = "";
		if("album".equals(playlistToShare.getBillType())){
			summary = "发现一个很不错的专辑《"+playlistToShare.getDisplayName()+"》，你也来听听吧！";
		}else if(playlistToShare.getBillType().equals("myplaylist")){
			// cType 0 lists put the owner name from getName() in the summary, and the two built-in
			// display names also get it in the title. Any other display name stays as the title.
			if(playlistToShare.getCType()==0){
				if(playlistToShare.getDisplayName().equals("我喜欢")){
					title = playlistToShare.getName()+"喜欢的音乐";
				}else if(playlistToShare.getDisplayName().equals("默认收藏")){
					title = playlistToShare.getName()+"的"+playlistToShare.getDisplayName();
				}
				summary = "分享"+playlistToShare.getName()+"的歌单《"+playlistToShare.getDisplayName()+"》，你也来听听吧!";				
			}else{
				summary = "分享一个不错的歌单《"+playlistToShare.getDisplayName()+"》，你也来听听吧!";
			}
		} else {
			summary = ShareTextFormatter.format(ConfigManager.getInstance().getString(ConfigKeys.SHARE_SUMMARY_TEMPLATE), playlistToShare.getDisplayName(), "");
		}
		
		// The outcome depends on url alone: empty with errorCode 2 gives message 2 and nosong,
		// empty with any other code gives message 3, both delayed 1000 ms.
		if (TextUtils.isEmpty(url)){
			if (link.errorCode == 2) {
				resultHandler.sendEmptyMessageDelayed(2, 1000);
				reportNoSong();
			} else {
				resultHandler.sendEmptyMessageDelayed(3, 1000);
				reportOtherFailure();
			}
		} else {
			reportShareStart(usedDefaultPic);
			sendShareRequest(title, summary, url, imageUrl);
			KpiEntry entry = new KpiEntry();
			String billType = playlistToShare.getBillType();
			// Albums use KPI and trace type 4, and all other lists use type 2.
			if("album".equals(billType)){
				entry.setType(4);
			}else{
				entry.setType(2);
			}
			entry.setId(playlistToShare.getBillId());
			entry.setShareType(4);
			entry.setName(playlistToShare.getDisplayName());
			StatisticsSender.sendAsync(new SingShareReport(hostActivity,entry));
			int type = 2;
			if("album".equals(playlistToShare.getBillType())){
				type = 4;
			}
			TraceRecord record = new TraceRecord(playlistToShare.getSource(), "QQ好友", type,
					playlistToShare.getDisplayName());
			record.setSourceHash(playlistToShare.getSourceHash());
			BackgroundServiceUtil.trace(new ShareTask(hostActivity, record));
		}
	}
	
	
	/**
	 * Builds a rank URL, shortens it and shares it with the given image or the configured default.
	 * For bType 1 or 2, stag is appended to the title and the summary names displayName as the
	 * winner. Any other bType, including empty, gets a listening summary built from qqtitle.
	 */
	public void shareRank(String rankid,String bType,String sVolid,String imgpath,String img,String qqtitle,String stag ,String displayName){

		String murl = ShareUrlBuilder.buildRankUrl("rank",rankid,  bType,  sVolid, "qq_client");
		DebugLog.logDebug("share_log", "musicUrl url : "+murl );
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink mUrlLink = fetcher.requestLinkByUrl(murl, LoadingTimeout.getLoadingTimeout());
		String url = mUrlLink.url;
		
		DebugLog.logDebug("share_log", "short url : "+url );
		boolean usedDefaultPic = false;
		if (TextUtils.isEmpty(img)){
			img = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			usedDefaultPic = true;
		}
		DebugLog.logDebug("share_log", "imageUrl url : "+img);

		String summary = "";
		if (TextUtils.isEmpty(url)){
			if (mUrlLink.errorCode == 2) {
				resultHandler.sendEmptyMessageDelayed(2, 1000);
				reportNoSong();
			} else {
				resultHandler.sendEmptyMessageDelayed(3, 1000);
				reportOtherFailure();
			}
		} else {
			if(!TextUtils.isEmpty(bType) && (bType.equals("2") || bType.equals("1"))){
				qqtitle = qqtitle +" 第"+stag;
				summary = displayName + " 勇夺桂冠！";
			} else{
				summary = "我正在听"+qqtitle+" 的歌曲（来自@示例音乐）,你也来听听吧！";
			}
			
			reportShareStart(usedDefaultPic);
			sendShareRequest(qqtitle, summary, url, img);
			KpiEntry entry = new KpiEntry();
			entry.setType(5);
			entry.setShareType(4);
			entry.setName(qqtitle);
			// KPI type 5 marks a rank; an empty rankid becomes id -1, otherwise it must parse as
			// an integer.
			entry.setId(TextUtils.isEmpty(rankid)?-1:Integer.valueOf(rankid));
			StatisticsSender.sendAsync(new SingShareReport(hostActivity,entry));
		}
	}
	
	/**
	 * Works like shareRank, but errorCode 2 gives message 7, the singer-specific toast, and the
	 * summary comes from the share_song_list_content string. KPI type 6 is used, with id -1 when
	 * id is empty.
	 */
	public void shareSinger(String id,String name,String img,String imagePath){
		String murl = ShareUrlBuilder.buildSingerUrl( "singer",id,  name,  "qq_client");
		DebugLog.logDebug("share_log", "musicUrl url : "+murl );
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink mUrlLink = fetcher.requestLinkByUrl(murl, LoadingTimeout.getLoadingTimeout());
		String url = mUrlLink.url;
		
		DebugLog.logDebug("share_log", "short url : "+url );
		boolean usedDefaultPic = false;
		if (TextUtils.isEmpty(img)){
			img = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			usedDefaultPic = true;
		}
		
		if (TextUtils.isEmpty(url)){
			if (mUrlLink.errorCode == 2) {
				resultHandler.sendEmptyMessageDelayed(7, 1000);
				reportNoSong();
			} else {
				resultHandler.sendEmptyMessageDelayed(3, 1000);
				reportOtherFailure();
			}
		} else {
			reportShareStart(usedDefaultPic);
			sendShareRequest(name, hostActivity.getResources().getString(R.string.share_song_list_content), url, img);
			KpiEntry entry = new KpiEntry();
			entry.setType(6);
			entry.setShareType(4);
			entry.setId(TextUtils.isEmpty(id)?-1:Integer.valueOf(id));
			entry.setName(name);
			StatisticsSender.sendAsync(new SingShareReport(hostActivity,entry));
		}
	}
	
	
	/**
	 * Reads customContentToShare as set by shareCustomContent; when it is null, sendCustomContent
	 * does nothing.
	 */
	public void shareCustomContentNow() {
		sendCustomContent();
	}
	
	private void sendCustomContent() {
		if (customContentToShare != null) {
			String title = customContentToShare.getTitle();
			String url = customContentToShare.getLinkUrl();
			String img = customContentToShare.getPicUrl();
			if (TextUtils.isEmpty(img)) {
				img = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			}
			String summary = customContentToShare.getContent();
			// The source must be non-null; share_kuqun content goes through the transaction path
			// under that name, and any other source through sendShareRequest. No APM start report
			// is made here.
			if(customContentToShare.getSource().equals("share_kuqun")){
				sendShareWithTransaction(title, "share_kuqun", summary, url, img);
			}else{
				sendShareRequest(title, summary,url, img);
			}
			
		}
	}
	
	/**
	 * When the QQ client is not available, message 6 carries the install prompt as its text.
	 * Otherwise the client is put into local-image mode and only the image path is passed, with
	 * title, summary and URL null.
	 */
	public void shareImageFile(String imagePath) {
		if (!ShareBaseRequest.isAvailable(hostActivity)) {
			Message errormessage = resultHandler.obtainMessage(6,"请安装QQ客户端");
			resultHandler.sendMessage(errormessage); 
			reportOtherFailure();
		} else{
			shareClient.setShareLocalImage(true);
			reportShareStart(false);
			sendShareRequest(null,null, null, imagePath);
		}
	}
	
	/**
	 * Runs on the application's main looper, so toasts and activity results are handled on the UI
	 * thread even when posted from listeners. Codes: 0 success, 1 outdated client, 2 song not
	 * supported, 3 network problem, 4 cancelled, 5 MV not shareable, 6 error text in msg.obj, 7
	 * singer not supported. Codes 0, 2, 4 and 7 finish the share activity, 3 sets result 2 but
	 * leaves it open, and 1, 5 and 6 only show a toast.
	 */
	Handler resultHandler = new Handler(KGApplication.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.putExtra("type", "03");// 返回标志
			switch (msg.what) {
			// 成功
			case 0:
				Toast.makeText(KGApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT).show(); 
				hostActivity.setResult(Activity.RESULT_OK, intent);
				ShareActivityHelper.finishShareActivity(hostActivity);
				break;
			// failure
			case 3: {
				Toast.makeText(KGApplication.getInstance(),("网络问题请稍后再试"), Toast.LENGTH_SHORT).show();
				hostActivity.setResult(2, intent);
			}
				break;
			// 没有歌曲
			case 2: {
				Toast.makeText(KGApplication.getInstance(),("该歌曲暂不支持分享操作"),Toast.LENGTH_SHORT).show();
				hostActivity.setResult(2, intent);
				ShareActivityHelper.finishShareActivity(hostActivity);
			}
				break;
			case 1:
				Toast.makeText(KGApplication.getInstance(),"请安装最新版本的QQ客户端!",Toast.LENGTH_LONG).show(); 
				break;
			case 5:
				Toast.makeText(KGApplication.getInstance(),"无法分享当前mv",Toast.LENGTH_SHORT).show(); 
				break;
			case 4:
				Toast.makeText(KGApplication.getInstance(),("取消分享"), Toast.LENGTH_SHORT).show();
				hostActivity.setResult(Activity.RESULT_CANCELED, intent);
				ShareActivityHelper.finishShareActivity(hostActivity);
				break;
			case 6: {
				// A null message text shows no toast.
				String error = (String)msg.obj;					   
				if(error!=null){
					Toast.makeText(KGApplication.getInstance(),(error),Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 7: {
				Toast.makeText(KGApplication.getInstance(),("该歌手暂不支持分享操作"),Toast.LENGTH_SHORT).show();
				hostActivity.setResult(2, intent);
				ShareActivityHelper.finishShareActivity(hostActivity);
			}
				break;
			}
		};
	};
	
/**
 * Marks a share as in flight, then hands the content to the client. Listener callbacks map to
 * handler codes: error to 6 with the client's message, complete to 0, cancel to 4, each with the
 * matching APM report.
 */
private void sendShareRequest(String title, String summary, String targetUrl, String imageUri) {
	isSharing = true;
	shareClient.share(hostActivity, new ShareListener() {
		@Override
		public void onError(ShareErrorMsg result) {
			Message errormessage = resultHandler.obtainMessage(6,result.getMessage());
			resultHandler.sendMessage(errormessage); 
			reportOtherFailure();
		}

		@Override
		public void onComplete(ShareCompleteMsg result) {
			resultHandler.sendEmptyMessage(0);
			if (apmSupporter != null) {
				apmSupporter.reportSuccess();
			}
		}

		@Override
		public void onCancel(ShareCancelMsg result) {
			resultHandler.sendEmptyMessage(4);
			if (apmSupporter != null) {
				apmSupporter.reportFailure("userdrop");
			}
		}
	}, title, summary, targetUrl, imageUri);
}

/**
 * Same mapping as sendShareRequest, but passes a transaction name to the client and reports
 * nothing to apmSupporter.
 */
private void sendShareWithTransaction(String title, String transaction, String summary, String targetUrl, String imageUri) {
	isSharing = true;
	shareClient.shareWithTransaction(hostActivity, transaction, new ShareListener() {
		@Override
		public void onError(ShareErrorMsg result) {
			Message errormessage = resultHandler.obtainMessage(6,result.getMessage());
			resultHandler.sendMessage(errormessage); 
		}

		@Override
		public void onComplete(ShareCompleteMsg result) {
			resultHandler.sendEmptyMessage(0);
		}

		@Override
		public void onCancel(ShareCancelMsg result) {
			resultHandler.sendEmptyMessage(4);
		}
	}, title, summary, targetUrl, imageUri);
}

	// Builds the song share link; when the song is not found, retries with matched file info
	private ShareLink resolveShareLink(String fileName, String trackName, String singer, String hash, long duration, boolean isFmType, int fmType, String albumId,
			String pramas) {
		StringBuilder longUrlBuilder = new StringBuilder();
		// The long URL is the share_weixin_link resource filled with the encoded file name, hash,
		// duration, the qq_client channel and album id; FM songs also get fmtypeimg, and then
		// pramas is appended.
		longUrlBuilder.append(hostActivity.getString(R.string.share_weixin_link, EncodeUtils.encode(fileName), hash, duration, "qq_client", albumId));
		if (isFmType) {
			longUrlBuilder.append("&fmtypeimg=" + fmType);
		}
		longUrlBuilder.append(pramas);
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink link = fetcher.requestLinkByUrl(longUrlBuilder.toString(), LoadingTimeout.getLoadingTimeout());

		// errorCode 2 triggers one retry: FileInfoFetcher looks up fresh info for the file name
		// and hash.
		if (link.errorCode == 2) {

			LocalMusic item = new LocalMusic();
			item.setFileName(fileName);
			item.setHash(hash);
			FileInfoFetcher fileInfoFetcher = new FileInfoFetcher();
			item = fileInfoFetcher.fetchLocalMusicInfo(item);
			String hashNew = item.getHash();
			// A non-empty matched hash rebuilds the URL from the matched file name, hash and
			// duration, keeping the album id and FM parameter.
			if (!TextUtils.isEmpty(hashNew)) {
				longUrlBuilder = new StringBuilder();
				longUrlBuilder.append(hostActivity.getString(R.string.share_weixin_link, EncodeUtils.encode(item.getFileName()), item.getHash(), item.getDuration(),
						"qq_client", albumId));
				if (isFmType) {
					longUrlBuilder.append("&fmtypeimg=" + fmType);
				}

				link = fetcher.requestLinkByUrl(longUrlBuilder.toString(), LoadingTimeout.getLoadingTimeout());

				// Only a successful retry writes the matched values back into songToShare; element
				// 1 of the artist and title split of the file name becomes the track name.
				if (link.errorCode == 0) {
					songToShare.hashValue = item.getHash();
					songToShare.artistName = item.getArtistName();
					songToShare.authorId = item.getAuthorId();
					songToShare.fileName = item.getFileName();
					String[] artistAndTitle = ArtistMatcher.getInstance(hostActivity).splitArtistAndTitle(item.getFileName());
					songToShare.trackName = artistAndTitle[1];
				}
			} else {
				// With no match, a local_audio_change broadcast carries the song's audio id and
				// hash, and link keeps errorCode 2, so the caller reports nosong.
				Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
				intent.putExtra("fileid", songToShare.audioId);
				intent.putExtra("hash", songToShare.hashValue);
				BroadcastHelper.sendBroadcast2(intent);
			}
		}
		// Returns the result of the first request or of the retry; the caller reads only errorCode
		// and url.
		return link;
	}

}
