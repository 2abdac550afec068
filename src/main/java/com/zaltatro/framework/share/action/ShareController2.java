/*
 * Builds share links for songs, MVs, song lists, the play queue, PC default lists, ranks, singers,
 * custom content and lyrics, and hands them to a ShareManager. Each public share method stores its
 * subject in a field and then runs that subject's path. Most paths record a trace, request a short
 * link through ShareLinkFetcher with the loading timeout, pick an image URL that falls back to a
 * configured default, and call shareWebLink or shareWebLinkWithType. Link results come back as
 * return values, so the calling thread waits for them. Outcomes reach a main-looper Handler as
 * Messages with codes 1, 2, 3, 5 or 6, and the Handler sets the activity result, shows a toast and
 * finishes the share activity.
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
import com.zaltatro.common.share.model.ShareCompleteMsg;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.model.ShareErrorMsg;
import com.zaltatro.common.share.model.ShareListener;
import com.zaltatro.common.share.model.ShareManager;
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
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareEntity;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareLyric;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.SingerList;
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

public class ShareController2 {
	private Activity activity;
	/**
	 * Created with the controller and initialised in the constructor, so it is ready before any
	 * share call.
	 */
	private ShareManager shareManager = new ShareManager();
	/**
	 * Only shareWebLink and shareWebLinkWithType set this, and no method in this class sets it
	 * back to false. Once a share has started, onActivityResult keeps forwarding results to the
	 * ShareManager.
	 */
	public boolean isSharing = false;

	/**
	 * The subject fields hold the item of the most recent share call. The private link and share
	 * steps read them instead of taking parameters, so each field must be set before its path
	 * runs.
	 */
	private ShareSong songToShare;

	private MV mvToShare;

	private ShareList shareList;
	private SingerList singerList;
	private RankList rankList;
	private ShareCustomContent customContent;

	public ShareController2(Activity activity) {
		this.activity = activity;
		shareManager.init();
	}

	/**
	 * The song is stored first because reportSongShare and shareSongLink read it from the field.
	 */
	public void shareSong(ShareSong song) {
		this.songToShare = song;
		reportSongShare();
	}

	public void shareMv(MV mv) {
		mvToShare = mv;
		shareMvLink();
	}

	public void shareSongList(ShareList shareList) {
		this.shareList = shareList;
		reportSongListShare();
	}

	public void shareCustomContent(ShareCustomContent content) {
		this.customContent = content;
		shareCustom();
	}
	
	public void shareRankList(RankList rankList) {
		this.rankList = rankList;
		shareRankLink();
	}
	
	public void shareSingerList(SingerList singerList) {
		this.singerList = singerList;
		shareSingerLink();
	}

	/**
	 * Records a share trace with media type 1 and the song's hash, source id and channel, then
	 * starts the link share. It is public, but songToShare must already be set.
	 */
	public void reportSongShare(){
		TraceRecord traceRecord = new TraceRecord(songToShare.source, "QQ空间", 1,
				songToShare.trackName);
		traceRecord.withHash(songToShare.hashValue);
		traceRecord.setSourceId(songToShare.sourceId);
		traceRecord.setChannel(songToShare.channelInfo);
		BackgroundServiceUtil.trace(new ShareTask(activity, traceRecord));

		shareSongLink();
	}
	
	private void shareSongLink(){
		String content = songToShare.fileName 
				+ "(点击这里试听)";

		// When the song has no hash but does have an audio id other than -1, the hash is looked up
		// from that id and written back to the song. The link request and the KPI entry below then
		// use it.
		if (TextUtils.isEmpty(songToShare.hashValue) && songToShare.audioId != -1) {
			String hash = MusicHashHelper.getHashValue(activity, songToShare.audioId);
			songToShare.hashValue =  hash;
		}

		// A non-empty fmTypeImageUrl makes fetchShareLink add the fmtypeimg parameter, and the
		// same URL is the last image fallback below.
		boolean isKuqunUrl = !TextUtils.isEmpty(songToShare.fmTypeImageUrl);
		ShareEntity shareEntity = ShareUtils.getShareEntity(songToShare, false);
		// fetchShareLink may overwrite hashValue, fileName, artistName, extraInfo and trackName on
		// songToShare when its retry succeeds. The reads that follow therefore see the matched
		// local values.
		ShareLinkFetcher.ShareLink link = fetchShareLink(songToShare.fileName, songToShare.trackName, songToShare.artistName,
				songToShare.hashValue, songToShare.duration, isKuqunUrl, songToShare.fmType, songToShare.albumId,
				shareEntity.getPramas());
		// Error codes 1 and 3 are counted as "other" failures, and code 2 as unsupported. Both use
		// message 5, which shows a toast but sets no activity result. Any other code is taken as a
		// usable link.
		if (link.errorCode == 1 || link.errorCode == 3) {
			reportOtherError();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = "网络问题请稍后再试";
			handler.sendMessage(msg);
		} else if (link.errorCode == 2) {
			reportSongUnsupported();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = "该歌曲暂不支持分享操作";
			handler.sendMessage(msg);
		} else {
            String url = link.url;
			// An empty albumId becomes -1 for the cover lookup. Otherwise the string is parsed as
			// an int.
			int specialId = TextUtils.isEmpty(songToShare.albumId) ? -1 : Integer.valueOf(songToShare.albumId);
			// Image fallback order: album cover, then the avatar found by hash and file name, then
			// fmTypeImageUrl, then the configured default. Only the last step counts as a default
			// picture for stats.
			String imgUrl = AlbumShareUtils.getAlbumCoverUrl(songToShare.fileName, specialId, LoadingTimeout.getLoadingTimeout());
            if (TextUtils.isEmpty(imgUrl)) {
                AvatarImageLoader loader = new AvatarImageLoader(activity);
                imgUrl = loader.requestAvatar(songToShare.hashValue, songToShare.fileName, LoadingTimeout.getLoadingTimeout()).getImageUrl();
                DebugLog.logDebug("share_album", String.format("share img url %s", imgUrl));
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = songToShare.fmTypeImageUrl;
                }
            }
			boolean isDefaultPic = false;
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
				isDefaultPic = true;
			}

			// Stats timing starts after the image is settled and just before the ShareManager
			// call, so the link and image lookups are not included.
			startShareStats(isDefaultPic);
			
			String title = shareEntity.getShareTitle();
			String desc = shareEntity.getSourceName();
			// When the share entity has no source name, a string resource is used as the summary.
			if (TextUtils.isEmpty(desc)) {
				desc = KGApplication.getContext().getString(R.string.share_summary_defalut);
			}

			shareWebLink(title, desc, url, imgUrl);

			// The KPI entry for a song uses share type 1 and platform 5. MVs use type 3, and song
			// lists use 2, or 4 for albums.
			KpiEntry mKpiEntrySing = new KpiEntry();
			mKpiEntrySing.setHash(songToShare.hashValue);
			mKpiEntrySing.setShareType(1);
			mKpiEntrySing.setPlatform(5);
			mKpiEntrySing.setName(songToShare.fileName);
			StatisticsSender.sendAsync(new SingShareReport(activity, mKpiEntrySing));
		}
	}
	
	
	/**
	 * Reports the "songcan_not" failure. It is also used for an MV without a hash and for error
	 * code 2 on list, rank and singer links.
	 */
	private void reportSongUnsupported() {
		if (statsSupporter != null) {
			statsSupporter.reportFailure("songcan_not");
		}
	}
	
	private void reportOtherError() {
		if (statsSupporter != null) {
			statsSupporter.reportFailure("other");
		}
	}

	/**
	 * Stats are optional, so this does nothing when no ShareStats was set.
	 */
	private void startShareStats(boolean isDefaultPic) {
		if (statsSupporter != null) {
			statsSupporter.markStart();
			statsSupporter.setDefaultPic(isDefaultPic);
		}
	}

	/**
	 * Records a trace with media type 3. The media label depends on whether mvType is 1. An MV
	 * without a hash gets a toast on the UI thread and an unsupported report, but no handler
	 * message, so the activity is not finished.
	 */
	public void shareMvLink() {
		TraceRecord traceRecord = new TraceRecord(mvToShare.getSource(), "QQ空间", 3,
				mvToShare.getMvName());
		traceRecord.setChannel(mvToShare.getChannel().getInfo());
		traceRecord.withHash(mvToShare.getMvHash());
		traceRecord.setMediaType(mvToShare.getMvType() == 1 ? "短片" : "MV");
		BackgroundServiceUtil.trace(new ShareTask(activity, traceRecord));

		if (TextUtils.isEmpty(mvToShare.getMvHash())) {
			DebugLog.logErrorDefault("sharing mv with null hash value");
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "无法获取MV播放地址", Toast.LENGTH_LONG).show();
				}
			});
			reportSongUnsupported();
		} else {
			buildMvShare();
			// The "share_mv_click" event is posted only after buildMvShare has handed the link to
			// the ShareManager.
			EventBus.getDefault().post("share_mv_click");
		}
	}
	
	/**
	 * The long MV URL comes from a string resource filled with the MV hash. It is replaced by the
	 * short link only when the request returns an error code other than 1, 2 or 3.
	 */
	private void buildMvShare() {
		String title = "分享MV: " +  mvToShare.getSingerName() + "-" + mvToShare.getMvName();
		String url = activity.getString(R.string.share_mv_link, mvToShare.getMvHash());

		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink tempLink = fetcher.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout());
		if (tempLink.errorCode == 1 || tempLink.errorCode == 3
				|| tempLink.errorCode == 2) {
			// 获取短地址错误的话，直接分享用MV原生地址
		}
		else {
			url = tempLink.url;
		}

		String content = "来自示例音乐的这支MV很赞哦！推荐给你，与我一起看吧！";
		// A null or empty image URL from AppInfoUtils falls back to the configured default
		// picture.
		String imgUrl = AppInfoUtils.getImageUrl(activity, mvToShare.getImagePath(), 1, false);
		boolean isDefaultPic = false;
		if (imgUrl == null || imgUrl.equals("")) {
			imgUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			isDefaultPic = true;
		}
		startShareStats(isDefaultPic);

		shareWebLink(title, content, url, imgUrl);

		KpiEntry mKpiEntrySing = new KpiEntry();
		mKpiEntrySing.setHash(mvToShare.getMvHash());
		mKpiEntrySing.setShareType(3);
		mKpiEntrySing.setPlatform(5);
		mKpiEntrySing.setName(mvToShare.getMvName());
		StatisticsSender.sendAsync(new SingShareReport(activity, mKpiEntrySing));
	}
	
	/**
	 * The trace media type is 4 for bill type "album" and 2 for every other list type.
	 */
	public void reportSongListShare(){
		int msId = 2;
		if ("album".equals(shareList.getBillType()))
			msId = 4;

		TraceRecord traceRecord = new TraceRecord(shareList.getSource(), "QQ空间", msId,
				shareList.getDisplayName());
		traceRecord.setSourceId(shareList.getSlid());
		BackgroundServiceUtil.trace(new ShareTask(activity, traceRecord));

		shareSongListLink();
	}

	/**
	 * Builds the share URL from a resource filled with the encoded name, hash, duration, a fixed
	 * platform tag and albumId, then adds the optional fmtypeimg parameter and the channel
	 * template id. When the request returns code 2, it asks FileInfoFetcher for matching file
	 * info. If that gives a hash, a second URL is built from the matched name, hash and duration
	 * and requested again. If it gives none, a local_audio_change broadcast carries the song's
	 * file id and current hash. The link returned is from the last request made.
	 */
	private ShareLinkFetcher.ShareLink fetchShareLink(String name, String title, String singerName,
							   String hash, long duration, boolean isKuqunUrl,
							   int fmType, String albumId, String channelTemplateId) {
		ShareLinkFetcher fetcher = new ShareLinkFetcher();

		StringBuilder shareUrl = new StringBuilder();
		shareUrl.append(activity.getString(R.string.share_weixin_link,
				EncodeUtils.encode(name), hash, duration,
				"qzone", albumId));
		if (isKuqunUrl)
			shareUrl.append("&fmtypeimg=" + fmType);
		shareUrl.append(channelTemplateId);

		ShareLinkFetcher.ShareLink link = fetcher
				.requestLinkByUrl(shareUrl.toString(), LoadingTimeout.getLoadingTimeout());
		if (link.errorCode == 2) {

			LocalMusic localMusic = new LocalMusic();
			localMusic.setDisplayName(name);
			localMusic.setHashValue(hash);
			FileInfoFetcher localMusicFetcher = new FileInfoFetcher();
			localMusic = localMusicFetcher.fetchLocalMusicInfo(localMusic);

			if (!TextUtils.isEmpty(localMusic.getHashValue())) {
				// 使用新的hash再尝试获取分享链接
				shareUrl = new StringBuilder();
				shareUrl.append(activity.getString(R.string.share_weixin_link,
						EncodeUtils.encode(localMusic.getDisplayName()), localMusic.getHashValue(), localMusic
								.getDuration(), "qzone", albumId));
				if (isKuqunUrl)
					shareUrl.append("&fmtypeimg=" + fmType);

				link = fetcher
						.requestLinkByUrl(shareUrl.toString(), LoadingTimeout.getLoadingTimeout());

				// Only a retry with code 0 copies the matched details onto songToShare. Any other
				// code leaves the song unchanged, and shareSongLink handles the code.
				if (link.errorCode == 0) {
					// 本地文件和在线匹配，更新分享歌曲信息
					this.songToShare.hashValue = localMusic.getHashValue();
					this.songToShare.artistName = localMusic.getArtistName();
					this.songToShare.extraInfo = localMusic.getExtraInfo();
					this.songToShare.fileName = localMusic.getDisplayName();
					// The second element of the split display name becomes the track name.
					String[] splitResult = ArtistMatcher.getInstance(activity).splitArtistAndTitle(localMusic.getDisplayName());
					this.songToShare.trackName = splitResult[1];
                }
            } else {
                // 更新本地音乐Hash
                Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
                intent.putExtra("fileid", songToShare.audioId);
                intent.putExtra("hash", songToShare.hashValue);
                BroadcastHelper.sendBroadcast2(intent);
			}
		}
		return link;
	}

	/**
	 * The countersign request runs synchronously. The code image is stored on the list even when no
	 * link comes back. A null link becomes "" and ends in message 6 with the network text.
	 */
	public void shareQueueList(MusicQueeuShareList queeuList) {
		// Unlike the other list paths, this one starts no stats timing, reports no failure and
		// sends no KPI entry.
		shareList = queeuList;
		shareList.getDisplayName();
        TaskResult entity = new TaskResult(1, 5, queeuList.getParams(), TextSpanUtil.nextUniqueId());
        entity.setText(queeuList.getDisplayName());
		ShareResult object = CountersignManager.getInstance().processShareTask(entity);
		String redirectUrl = object.getResult();
		shareList.setImgUrl(TextSpanUtil.stripSizePlaceholder(object.getImg()));
		if (redirectUrl == null)
			redirectUrl = "";
		
		String imgUrl = shareList.getImgUrl();
		// A logged-in user's name goes into the title. Otherwise a fixed placeholder
		// name is used.
		String title = (UserSettings.hasUserId() ? UserSettings.getUserName() : "示例用户") + "的《播放队列》";
		String desc = "我在示例常听的《播放队列》，你也来听听吧!";
		if (TextUtils.isEmpty(redirectUrl)) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "网络问题请稍后再试";
			handler.sendMessage(msg);
		} else {
			String url = redirectUrl;

			if (TextUtils.isEmpty(imgUrl))
				imgUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			shareWebLink(title, desc, url, imgUrl);
		}
	}

	/**
	 * 获取PC默认列表需分享链接
	 *
	 */
	public void sharePcDefaultList(Activity activity, int listId, String parentId, String owerName,
                                   String listName, String defalutListUrl) {
		// The activity parameter is used for the title strings, while the failure text and the
		// share call use the controller's own activity. Every PC list share uses this fixed image.
		final String defaultImgUrl = "http://images.example/h5_pic/20170120104952266168.jpg";
		
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		int timeout = LoadingTimeout.getLoadingTimeout();
		// An empty built URL skips the request and goes straight to the failure message. A null
		// link result is handled the same way.
		String shareUrlFirst = ShareUrlBuilder.buildDefaultListUrl(listId, defalutListUrl, parentId);
		
		ShareLink shareUrlFirstLink;
		String url = null;
		if(!TextUtils.isEmpty(shareUrlFirst)){
			shareUrlFirstLink = shareLinkFetcher.requestLinkByUrlList(shareUrlFirst, timeout);
			if(shareUrlFirstLink != null)
				url = shareUrlFirstLink.url;
		}
	
		
		// A missing link sends message 6 with a string resource, so the activity is finished
		// without a result being set.
		if (TextUtils.isEmpty(url))
		{
			Message msg = new Message();
			msg.what = 6;
			msg.obj = this.activity.getString(R.string.share_pc_default_list_cannot_share);
			handler.sendMessage(msg);
		}else{
			// The title holds two resource lines and then the link itself. The description is
			// empty. An empty listName is replaced by a fixed default name.
			StringBuilder title = new StringBuilder();
			title.append(activity.getString(R.string.share_pc_default_title, owerName))
	              .append("\n")
	              .append(activity.getString(R.string.share_pc_default_message1, owerName, TextUtils.isEmpty(listName) ? "PC默认列表" : listName))
	              .append(url);
			shareWebLink(title.toString(), "", url, defaultImgUrl);
		}
		
	}
	
	/**
	 * Chooses the URL builder by bill type: special lists, then playlists, then everything else.
	 * Only "myplaylist" uses the signed URL and requestLinkByUrlList.
	 */
	private void shareSongListLink() {
		shareList.getDisplayName();

		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		int timeout = LoadingTimeout.getLoadingTimeout();
		ShareLink shareLink;
		if (ShareUtils.isShareSpecial(shareList.getBillType())) {
			String shareUrl = ShareUrlBuilder.buildSingleSpecialUrl("qzone", shareList.getBillType(),
					shareList.getDisplayName(), shareList.getSuid(), shareList.getListId(), shareList.getBillId());
			shareLink = fetcher.requestLinkByUrl(shareUrl, timeout);
		} else if (ShareUtils.isSharePlaylist(shareList.getBillType())) {
			if (shareList.getBillType().equals("myplaylist")) {
				// For the user's own playlist the list status is checked first. Any status other
				// than 1 shows a toast on the UI thread, reports an "other" failure and returns
				// without a handler message, so the activity stays open.
				int status = fetcher.requestListStatus(shareList.getListId(), shareList.getSuid(),
						shareList.getListSource(), timeout);
				if (status != 1) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "网络错误，请重试", Toast.LENGTH_LONG).show();
						}
					});
					reportOtherError();
					return;
				}
				String shareUrl = ShareUrlBuilder.buildSignedListUrl("qzone", shareList.getBillType(),
						shareList.getDisplayName(), shareList.getSuid(), shareList.getListId(),
						shareList.getListSource());
				shareLink = fetcher.requestLinkByUrlList(shareUrl, timeout);
			} else {
				String shareUrl = ShareUrlBuilder.buildSingleUserUrl("qzone", shareList.getBillType(),
						shareList.getDisplayName(), shareList.getSuid(), shareList.getListId());
				shareLink = fetcher.requestLinkByUrl(shareUrl, timeout);
			}
		} else {
			String shareUrl = ShareUrlBuilder.buildSingleUrl("qzone", shareList.getBillId(), shareList.getBillType(),
					shareList.getDisplayName(), shareList.getListSource());
			shareLink = fetcher.requestLinkByUrl(shareUrl, timeout);
		}

		// A null link URL becomes an empty string, so the single empty check below covers both
		// cases.
		String url = shareLink.url;
		if (url == null)
			url = "";

		String imgUrl = shareList.getImgUrl();
		// Title rules: albums get their own sentence. "myplaylist" lists with listSource 0 add the
		// creator name, with special wording for two fixed names. Other "myplaylist" lists get a
		// generic sentence, and every remaining type gets the display name plus the listen marker.
		// For example, listSource 0 and name "A" by creator "B" give "A", a newline, then the
		// sentence naming B and A.
		String title = shareList.getDisplayName() + "(点击这里试听)";
		if ("album".equals(shareList.getBillType())) {
			title = "发现一个很不错的专辑《" + shareList.getDisplayName() + "》，你也来听听吧！";
		} else if (shareList.getBillType().equals("myplaylist")) {
			if (shareList.getListSource() == 0) {
				if (shareList.getDisplayName().equals("我喜欢")) {
					title = shareList.getListCreateUserName() + "喜欢的音乐\n分享" + shareList.getListCreateUserName()
							+ "的歌单《" + shareList.getDisplayName() + "》，你也来听听吧!";
				} else if (shareList.getDisplayName().equals("默认收藏")) {
					title = shareList.getListCreateUserName() + "的" + shareList.getDisplayName()
							+ "\n分享" + shareList.getListCreateUserName()
							+ "的歌单《" + shareList.getDisplayName() + "》，你也来听听吧!";
				} else {
					title = shareList.getDisplayName()
							+ "\n分享" + shareList.getListCreateUserName()
							+ "的歌单《" + shareList.getDisplayName() + "》，你也来听听吧!";
				}
			} else {
				title = "分享一个不错的歌单《" + shareList.getDisplayName() + "》，你也来听听吧!";
			}
		}

		// The error text depends only on error code 2 versus any other code. Message 6 finishes
		// the activity without setting a result.
		if (TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = 6;
			if (shareLink.errorCode == 2) {
				msg.obj = "该歌曲暂不支持分享操作";
				reportSongUnsupported();
			} else {
				msg.obj = "网络问题请稍后再试";
				reportOtherError();
			}
			handler.sendMessage(msg);
		} else {

			boolean isDefaultPic = false;
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
				isDefaultPic = true;
			}

			startShareStats(isDefaultPic);

			shareWebLink(title, "", url, imgUrl);

			// The list's bill id is used as the special id, and the share type is 4 for albums and
			// 2 for other lists.
			KpiEntry mKpiEntrySing = new KpiEntry();
			String mListType = shareList.getBillType();
			if("album".equals(mListType)){
				mKpiEntrySing.setShareType(4);
			}else{
				mKpiEntrySing.setShareType(2);
			}
			mKpiEntrySing.setSpecialId(shareList.getBillId());
			mKpiEntrySing.setPlatform(5);
			mKpiEntrySing.setName(shareList.getDisplayName());
			StatisticsSender.sendAsync(new SingShareReport(activity, mKpiEntrySing));
		}
	}


	/**
	 * The rank URL is built from the rank id, type and volume. The default image is chosen before
	 * the link check, but stats timing starts only on the success branch.
	 */
	public void shareRankLink() {

		String musicUrl = ShareUrlBuilder.buildRankUrl("rank", rankList.getRankId(), rankList.getRankType(), rankList.getVolume(), "qzone");
		DebugLog.logDebug("share_link", "musicUrl url : " + musicUrl);

		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink mUrlLink = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout());
		String url = mUrlLink.url;
		DebugLog.logDebug("share_link", "short url : " + url);

		String imgUrl = rankList.getImageUrl();
		String title;
		String desc;

		boolean isDefaultPic = false;
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			isDefaultPic = true;
		}
		DebugLog.logDebug("share_link", "imageUrl url : " + imgUrl);

		if (TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = 6;
			if (mUrlLink.errorCode == 2) {
				msg.obj = "该歌曲暂不支持分享操作";
				reportSongUnsupported();
			} else {
				msg.obj = "网络问题请稍后再试";
				reportOtherError();
			}
			handler.sendMessage(msg);
		} else {

			// Rank types "1" and "2" get a volume title and a description naming the rank's track.
			// Any other type, including empty, gets the plain title and a generic description.
			if (!TextUtils.isEmpty(rankList.getRankType()) && (rankList.getRankType().equals("2")
					|| rankList.getRankType().equals("1"))) {
				title = rankList.getTitle() + " 第" + rankList.getVolume();
				desc = rankList.getTrackName() + " 勇夺桂冠！";
			} else {
				title = rankList.getTitle();
				desc = "我正在听" + title + " 的歌曲（来自@示例音乐）,你也来听听吧！";
			}

			startShareStats(isDefaultPic);

			shareWebLink(title, desc, url, imgUrl);
		}
	}


	/**
	 * Same flow as shareRankLink. The singer keyword is the title and a string resource is the
	 * description.
	 */
	public void shareSingerLink() {

		String musicUrl = ShareUrlBuilder.buildSingerUrl("singer", singerList.getSingerId(), singerList.getKeyword(), "qzone");
		DebugLog.logDebug("share_link", "musicUrl url : " + musicUrl);

		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLink mUrlLink = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout());
		String url = mUrlLink.url;
		DebugLog.logDebug("share_link", "short url : " + url);

		String imgUrl = singerList.getImageUrl();

		boolean isDefaultPic = false;
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			isDefaultPic = true;
		}

		if (TextUtils.isEmpty(url)) {
			Message msg = new Message();
			msg.what = 6;
			if (mUrlLink.errorCode == 2) {
				msg.obj = "该歌曲暂不支持分享操作";
				reportSongUnsupported();
			} else {
				msg.obj = "网络问题请稍后再试";
				reportOtherError();
			}
			handler.sendMessage(msg);
		} else {

			startShareStats(isDefaultPic);

			shareWebLink(singerList.getKeyword(), activity.getResources().getString(R.string.share_song_list_content), url, imgUrl);
		}
	}
	
	/**
	 * Results are passed on only after a share has started, because isSharing is set just before
	 * the ShareManager call.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(shareManager != null && isSharing)
    	shareManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void shareCustom() {
		shareCustomLink();
	}
	/**
	 * A null customContent does nothing: no share, no message, no finish. The custom and lyric
	 * paths never touch statsSupporter.
	 */
	private void shareCustomLink() {
		if(customContent != null){
			String title = customContent.getTitle();
			String url = customContent.getLinkUrl();
			String content = customContent.getContent();
			String image = customContent.getPicUrl();
			// 没有图片时用默认图片代替
			if (TextUtils.isEmpty(image)){
				image = ConfigManager.getInstance().getString(ConfigKeys.SHARE_DEFAULT_IMAGE_URL);
			}
			//酷群分享
			if(customContent.getSource().equals("share_kuqun"))
			{
				shareWebLinkWithType(title, customContent.getSource(),content, url, image, 1);
			}
			else
			{
				shareWebLink(title, content, url, image);
			}
		}
		
	}

	/**
	 * The lyric share uses an empty title, a fixed type name, a resource description, the given
	 * short path as the link and the lyric image path as the picture, with flag 3.
	 */
	public void shareLyric(ShareLyric mShareData, String shortPath) {
		shareWebLinkWithType("", "示例音乐",activity.getResources().getString(R.string.share_lyric_to_qzone_content),shortPath,  mShareData.imagePath, 3);
	}

	/**
	 * Maps ShareManager callbacks to handler messages. An error becomes message 6 with the error
	 * text plus an "other" failure report. Completion code 1 becomes message 1, code 2 becomes
	 * message 2 with its text, and any other code sends nothing. Every completion reports stats
	 * success. A cancel becomes message 3 and a "userdrop" failure report.
	 */
	private void shareWebLink(final String title, final String desc,
			final String targetUrl, final String image) {
		
		isSharing = true;
		shareManager.share(activity,
				new ShareListener() {

					@Override
					public void onError(ShareErrorMsg msg) {
						Message msgS = new Message();
						msgS.what = 6;
						msgS.obj = msg.getMessage();
						handler.sendMessage(msgS);

						reportOtherError();
					}

					@Override
					public void onComplete(ShareCompleteMsg msg) {
						int type = msg.getCode();
						switch (type) {
						case 1:
							handler.sendEmptyMessage(1);
							break;
						case 2:
							Message message = Message.obtain();
							message.what = 2;
							message.obj = msg.getMsg();
							handler.sendMessage(message);
							break;
						default:
							break;
						}

						if (statsSupporter != null) 
							statsSupporter.reportSuccess();
					}

					@Override
					public void onCancel(ShareCancelMsg msg) {
						Message msgS = new Message();
						msgS.what = 3;
						msgS.obj = "取消分享";
						handler.sendMessage(msgS);

						if (statsSupporter != null) 
							statsSupporter.reportFailure("userdrop");
					}
				},

				title, desc, targetUrl, image);
	}
	
	/**
	 * Uses the same message mapping as shareWebLink but sends no stats reports. It also passes the
	 * type string and the flag to shareWithType.
	 */
	private void shareWebLinkWithType(final String title, String inter_type,final String desc,
			final String targetUrl, final String image,int weixinFlag) {
		
		isSharing = true;
		shareManager.shareWithType(activity,inter_type,
				new ShareListener() {

					@Override
					public void onError(ShareErrorMsg msg) {
						Message msgS = new Message();
						msgS.what = 6;
						msgS.obj = msg.getMessage();
						handler.sendMessage(msgS);
					}

					@Override
					public void onComplete(ShareCompleteMsg msg) {
						int type = msg.getCode();
						switch (type) {
						case 1:
							handler.sendEmptyMessage(1);
							break;
						case 2:
							Message message = Message.obtain();
							message.what = 2;
							message.obj = msg.getMsg();
							handler.sendMessage(message);
							break;
						default:
							break;
						}
					}

					@Override
					public void onCancel(ShareCancelMsg msg) {
						DebugLog.logDebugDefault("IRequestListener.onCancle:");
						Message msgS = new Message();
						msgS.what = 3;
						msgS.obj = "取消分享";
						handler.sendMessage(msgS);
					}
				},

				title, desc, targetUrl, image,weixinFlag);
	}

	/**
	 * Optional stats sink set from outside. Every use checks for null first.
	 */
	private ShareStats statsSupporter;

	public void setStatsSupporter(ShareStats apmSupporter) {
		this.statsSupporter = apmSupporter;
	}

	/**
	 * Runs on the application's main looper, so messages sent from other threads are handled on
	 * the UI thread.
	 */
	private Handler handler = new Handler(KGApplication.getContext().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// When the activity is already finishing, the message is dropped and no finish call is
			// made.
			if (activity.isFinishing())
				return;
			// Codes 1, 2 and 3 set the result to OK, 2 or CANCELED with type "05" in the intent.
			// Codes 5 and 6 only show a toast, and code 6 skips the toast when its text is null.
			Intent intent = new Intent();
			intent.putExtra("type", "05");
			String message = null;
			switch (msg.what) {
			case 1:
				activity.setResult(Activity.RESULT_OK, intent);
				Toast.makeText(KGApplication.getContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				activity.setResult(2, intent);
				message = (String) msg.obj;
				Toast.makeText(KGApplication.getContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				activity.setResult(Activity.RESULT_CANCELED, intent);
				message = (String) msg.obj;
				Toast.makeText(KGApplication.getContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				message = (String) msg.obj;
				Toast.makeText(KGApplication.getContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				message = (String) msg.obj;
				if (message != null)
					Toast.makeText(KGApplication.getContext(), message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Every message that gets past the finishing check closes the share activity,
			// including unknown codes.
			ShareActivityHelper.finishShareActivity(activity);
		}
	};
}
