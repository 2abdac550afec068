/*
 * Builds the text and the local image for sharing songs, MVs, play queues, playlists and albums,
 * rank lists, singers, image-and-link pairs and lyrics, then passes both to one ShareModel created
 * in the constructor. Most methods follow the same path: send a KPI share report, turn a long URL
 * into a short link through ShareLinkFetcher with the loading timeout, find or download a cover
 * image to a local path, and call shareModel.share. When no link comes back they show a toast and
 * usually finish the activity, or, for songs, signal the optional result handler. Link and image
 * calls hand back their results directly, and UI feedback is posted through runOnUiThread.
 */
package com.zaltatro.framework.share.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.albummatch.request.FileInfoFetcher;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ImageDownloader;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.model.ShareResult;
import com.zaltatro.android.share.countersign.model.TaskResult;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.share.common.AlbumShareUtils;
import com.zaltatro.framework.share.common.ShareTextFormatter;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareEntity;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.SingerList;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.util.ShareUrlBuilder;
import com.zaltatro.framework.statistics.apm.ShareStats;
import com.zaltatro.framework.statistics.kpi.SingShareReport;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntry;
import com.zaltatro.shiqu.R;
import com.zaltatro.shiqu.app.ShiquShareHelper;

import java.io.File;

public class ShareSender {

	/**
	 * Activity given to the constructor. It is used for statistics reports and avatar loaders, and
	 * in shareRankList and shareSingerList for toasts and finish(). It is separate from the act
	 * parameters that other methods take.
	 */
	private Activity activity;
	/**
	 * Created once per sender, and it performs the actual send for every method. getShareModel
	 * exposes it, and forwardActivityResult feeds it activity results.
	 */
	private ShareModel shareModel;
	/**
	 * Optional and null until setResultHandler is called. Only shareSong reads it, sending empty
	 * message 1 when no short link could be obtained.
	 */
	private Handler resultHandler;

	public ShareSender(Activity activity) {
		this.activity = activity;
		shareModel = new ShareModel(activity);
	}

	public ShareModel getShareModel() {
		return shareModel;
	}

	/**
	 * 歌曲分享
	 * 需要音乐的全部信息
	 * fileName,hash,time
	 */
	public void shareSong(Activity act, final ShareSong shareSong, String imgUrl, ShareStats apmSupporter) {
		// The report goes out before the null check on act, so it is sent even when nothing gets
		// shared. Type 1 marks songs; other methods use 3 for MVs, 2 or 4 for lists and albums,
		// and 5 for ranks and singers.
		KpiEntry kpiEntry = new KpiEntry();
		kpiEntry.setHash(shareSong.hashValue);
		kpiEntry.setType(1);
		kpiEntry.setShareType(3);
		kpiEntry.setName(shareSong.fileName);
		StatisticsSender.sendAsync(new SingShareReport(activity, kpiEntry));

		if (act == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		// The entity supplies the extra query parameters appended to the long URL and the source
		// name that prefixes the share text.
		ShareEntity shareEntity = ShareUtils.getShareEntity(shareSong, true);
		//通过hash生成短链
		String longUrl = act.getString(R.string.share_weixin_link, EncodeUtils.encodeString(shareSong.fileName), shareSong.hashValue,
				shareSong.duration, "sina", shareSong.albumId);
		longUrl = longUrl + shareEntity.getPramas();
		ShareLinkFetcher shareLinkResolver = new ShareLinkFetcher();
		ShareLinkFetcher.ShareLink linkInfo = shareLinkResolver.requestLinkByUrl(longUrl, LoadingTimeout.getLoadingTimeout());
		// On error code 2, the file info is fetched again from the current name and hash. If a
		// hash comes back, the long URL is rebuilt from the refreshed name, hash and duration, and
		// the link is requested a second time.
		if (linkInfo.errorCode == 2) {
			//hash不一致，则需要重新获取hash
			LocalMusic tempLocalMusic = new LocalMusic();
			tempLocalMusic.setFileName(shareSong.fileName);
			tempLocalMusic.setHash(shareSong.hashValue);
			FileInfoFetcher fileInfoFetcher = new FileInfoFetcher();
			tempLocalMusic = fileInfoFetcher.fetchLocalMusicInfo(tempLocalMusic);
			if (!TextUtils.isEmpty(tempLocalMusic.getHash())) {//读取成功即可修改
				longUrl = act.getString(R.string.share_weixin_link, EncodeUtils.encodeString(tempLocalMusic.getFileName()),
						tempLocalMusic.getHash(), tempLocalMusic.getDuration(), "sina", shareSong.albumId);
				linkInfo = shareLinkResolver.requestLinkByUrl(longUrl, LoadingTimeout.getLoadingTimeout());
				// The caller's ShareSong is changed only when the retry returns code 0, so the
				// avatar lookup below uses the new hash and name. trackName takes the second
				// element of splitArtistAndTitle.
				if (linkInfo.errorCode == 0) {//切换一下歌曲信息
					shareSong.hashValue = tempLocalMusic.getHash();
					shareSong.artistName = tempLocalMusic.getArtistName();
					shareSong.authorId = tempLocalMusic.getAuthorId();
					shareSong.fileName = tempLocalMusic.getFileName();
					ArtistMatcher artistMatcher = ArtistMatcher.getInstance(activity);
					String[] arrays = artistMatcher.splitArtistAndTitle(tempLocalMusic.getFileName());
					shareSong.trackName = arrays[1];
				}
			} else {
				//需要把不对应的audioid清除掉
				Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
				intent.putExtra("fileid", shareSong.audioId);
				intent.putExtra("hash", shareSong.hashValue);
				BroadcastHelper.sendBroadcast2(intent);
			}
		}

		// url comes from whichever response was received last. An empty value sends the method
		// into the failure branch at the end.
		String url = linkInfo.url;

		if (!TextUtils.isEmpty(url)) {
			if (TextUtils.isEmpty(shareSong.slogan)) {
				text.append(shareEntity.getSourceName()).append(url);
			} else {
				// When present, the slogan follows the link after a single space.
				text.append(shareEntity.getSourceName()).append(url).append(" " + shareSong.slogan);
			}

			// An empty albumId becomes -1. A non-numeric albumId makes Integer.valueOf throw
			// NumberFormatException.
			int albumId = -1;
			if (!TextUtils.isEmpty(shareSong.albumId)) {
				albumId = Integer.valueOf(shareSong.albumId);
			}
			// Images are chosen in this order: the album art saved by AlbumShareUtils, then the
			// caller's imgUrl, then a singer avatar path.
			String filePath = AlbumShareUtils.getAlbumSavePath(shareSong.fileName, albumId, LoadingTimeout.getLoadingTimeout());
			boolean isPicLocSucceed = false;
			if (TextUtils.isEmpty(filePath)) {
				if (TextUtils.isEmpty(imgUrl)) {
					AvatarImageLoader loader = new AvatarImageLoader(activity);
					loader.requestAvatar(shareSong.hashValue, shareSong.fileName, 0).getImageUrl();
					int authorId = AuthorIdUtil.getAuthorId(shareSong.hashValue, shareSong.audioId, shareSong.fileName);
					String authorPath = AvatarPathUtil.buildAuthorPicPath(authorId);
					// For several artists joined by "、", the first name picks a png under
					// SingerResDir. For example, "A、B" gives SingerResDir + "A.png", which
					// replaces the path derived from the author id.
					int index = shareSong.artistName.indexOf("、");
					if (index != -1) {
						String singerName = shareSong.artistName.substring(0, index);
						authorPath = StoragePaths.SingerResDir + singerName + ".png";
					}
					// When the avatar file is missing, it is loaded with the timeout. The callback
					// is empty because the return value is used instead, and a non-null bitmap
					// means a path can be looked up.
					if (!FileUtils.pathExists(authorPath)) {
						AvatarImageLoader imgLoader = new AvatarImageLoader(activity);
						Bitmap bitmap = imgLoader.loadAvatarBitmap(true, true, shareSong.hashValue, shareSong.fileName, new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							}
						}, LoadingTimeout.getLoadingTimeout());
						if (bitmap != null) {
							authorPath = AvatarImageLoader.findAvatarPath(shareSong.hashValue, shareSong.fileName);
						}
					}
					imgUrl = authorPath;
				}
			} else {
				imgUrl = filePath;
			}
			// Whatever path was chosen must exist on disk. Otherwise the share goes out with an
			// empty image, and the APM record is told a default picture was used.
			if (FileUtils.pathExists(imgUrl)) {
				isPicLocSucceed = true;
			} else {
				imgUrl = "";
			}
			// The APM timing ends before the share call, so the send itself is not included in the
			// measurement.
			if (apmSupporter != null) {
				apmSupporter.setDefaultPic(!isPicLocSucceed);
				apmSupporter.markEnd();
			}
			shareModel.share(imgUrl, text.toString());
		} else {
			if (resultHandler != null) {
				resultHandler.sendEmptyMessage(1);
			}
			if (apmSupporter != null) {
				apmSupporter.reportFailure("songcan_not");
			}
		}
	}

	/**
	 * 分享MV
	 * 包含MV的信息如：
	 * imageUrl，artistLowercase，name，album
	 */
	public void shareMv(Activity act, MV mv) {
        KpiEntry kpiEntry = new KpiEntry();
        kpiEntry.setHash(mv.getArtistLowercase());
        kpiEntry.setType(3);
        kpiEntry.setShareType(3);
        kpiEntry.setName(mv.getName());
        StatisticsSender.sendAsync(new SingShareReport(activity, kpiEntry));

		// The resolved URL replaces the MV's image URL before the cache name is built, so the
		// cache file name is derived from the resolved form.
		if (!TextUtils.isEmpty(mv.getImageUrl())) {
			String newMvUrl = AppInfoUtils.resolveImageUrl(act, mv.getImageUrl(), 1, false);
			mv.setImageUrl(newMvUrl);
		}
		// Cached MV covers live under MvImageDir, named from the image URL and artistLowercase.
		// artistLowercase also serves as the KPI hash above.
		String filePath = StoragePaths.MvImageDir + StringUtils.buildImageFileName(mv.getImageUrl(), mv.getArtistLowercase());
		File file = FileUtils.findImageFile(filePath);
		// A null download or any exception clears filePath, so shareMvWithImage receives an empty
		// path.
		try {
			if (file == null || !file.exists()) {
				// 先下载出图片
				String imgUrl = AppInfoUtils.resolveImageUrl(act, mv.getImageUrl(), 1, false);
				Bitmap img = ImageDownloader.downloadImage(imgUrl, filePath);
				if (img != null) {
					BitmapUtil.saveBitmap(img, filePath, Bitmap.CompressFormat.JPEG);
					img.recycle();
				} else {
					filePath = "";
				}
			}
		} catch (Exception e) {
			filePath = "";
		}
		shareMvWithImage(act, mv, filePath);
	}

	private void shareMvWithImage(Activity act, MV mv, String filePath) {
		File filePath1 = FileUtils.findImageFile(filePath);
		String singerUrl = "";
		// The long MV link is built from artistLowercase only. It is kept when the short link
		// request fails with code 1, 2 or 3.
		singerUrl += act.getString(R.string.share_mv_link, mv.getArtistLowercase());
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		ShareLinkFetcher.ShareLink shareLink = shareLinkFetcher
				.requestLinkByUrl(singerUrl, LoadingTimeout.getLoadingTimeout());
		// 错误码为1、2、3时沿用长链接
		if (shareLink.errorCode != 1 && shareLink.errorCode != 3
				&& shareLink.errorCode != 2) {
			singerUrl = shareLink.url;
		}
		// The MV share template comes from remote config. It is filled with "album-《name》" and the
		// chosen link.
		String typeString = ConfigManager.getInstance().getString(ConfigKeys.MV_SHARE_TEMPLATE);
		String resultTitle = ShareTextFormatter.format(typeString, mv.getAlbum() + "-" + "《" + mv.getName() + "》", singerUrl);
		shareModel.share(filePath1, "" + resultTitle);
	}

	/**
	 * 分享播放队列
     */
	public void shareCountersignList(final Activity act, MusicQueeuShareList shareList) {
		// The queue parameters and a fresh unique id go into a countersign task. The returned
		// ShareResult provides both the link and a cover image URL.
		TaskResult taskResult = new TaskResult(1, 5, shareList.getParams(), TextSpanUtil.nextUniqueId());
		taskResult.setText(shareList.getName());
		ShareResult shareResult = CountersignManager.getInstance().processShareTask(taskResult);
		String url = shareResult.getResult();
		String imgPath = shareList.getImgPath();
		String imgUrl = TextSpanUtil.stripSizePlaceholder(shareResult.getImg());
		String name = shareList.getName();
		String billType = shareList.getBillType();
		shareList.getParams();
		int itemId = shareList.getBillId();
		shareList.getSource();

		KpiEntry kpiEntry = new KpiEntry();
		kpiEntry.setId(itemId);

		// Album lists report type 4, and all other lists report type 2. shareList uses the same
		// rule.
		if ("album".equals(billType)) {
			kpiEntry.setType(4);
		} else {
			kpiEntry.setType(2);
		}
		// A download happens only when the result carries a cover URL. Without a local path, the
		// file goes to DetailImageDir under the URL's file name. A successful bitmap is also
		// written to the SettingPrefs avatar path, and a failed one clears imgPath.
		if (!TextUtils.isEmpty(imgUrl)) {
			if (TextUtils.isEmpty(imgPath)) {
				imgPath = StoragePaths.DetailImageDir + StringUtils.getFileNameFromUrl(imgUrl);
			}
			Bitmap alpl = ImageDownloader.downloadImage(imgUrl, imgPath);
			if (alpl != null) {
				BitmapUtil.saveBitmap(alpl, SettingPrefs.getInstance().getAvatarPath(imgUrl), Bitmap.CompressFormat.JPEG);
				alpl.recycle();
			} else {
				imgPath = "";
			}
		}
		kpiEntry.setShareType(3);
		kpiEntry.setName(name);

		StatisticsSender.sendAsync(new SingShareReport(activity, kpiEntry));
		// The PathFile is built even when imgPath is empty.
		File imgFile = new PathFile(imgPath);
		StringBuilder source = new StringBuilder();
		// An empty link shows a toast and finishes the host activity instead of sharing.
		if (!TextUtils.isEmpty(url)) {
			String t = "我在示例应用常听的《播放队列》，你也来听听吧!" + url;
			source.append(t);
			shareModel.share(imgFile, source.toString());
		} else {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(act,
							R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
					act.finish();
				}
			});
		}
	}


	public void sharePcDefaultList(final Activity act, int pcid, String pcidString,
								   String userName, String listName, String ch) {
		// Default PC lists use requestLinkByUrlList rather than requestLinkByUrl for shortening.
		String url = ShareUrlBuilder.buildDefaultListUrl(pcid, ch, pcidString);

		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		String shortUrl = fetcher.requestLinkByUrlList(url, LoadingTimeout.getLoadingTimeout()).url;

		// Unlike the other failure paths, this one shows only a toast and leaves the activity
		// open.
		if (TextUtils.isEmpty(shortUrl)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(act, R.string.share_pc_default_list_cannot_share);
				}
			});
		} else {
			StringBuilder w = new StringBuilder();
			// The text is a title line, a newline, then a message with the user name and either
			// the list name or a fixed fallback name, followed by the short link.
			w.append(act.getString(R.string.share_pc_default_title, userName)).append("\n")
					.append(act.getString(R.string.share_pc_default_message1, userName, TextUtils.isEmpty(listName) ? "PC默认列表" : listName))
					.append(shortUrl);
			String imgUrl = "http://img.example/h5_pic/20170120104952266168.jpg";
			String imgPath = StoragePaths.DetailImageDir + StringUtils.getFileNameFromUrl(imgUrl);
			// Unlike shareList, imgPath is kept even when the download returns null, so the share
			// may point at a missing file.
			Bitmap alpl = ImageDownloader.downloadImageWithDuration(imgUrl, imgPath, LoadingTimeout.getLoadingTimeout());
			if (alpl != null) {
				BitmapUtil.saveBitmap(alpl, SettingPrefs.getInstance().getAvatarPath(imgUrl), Bitmap.CompressFormat.JPEG);
				alpl.recycle();
			}
			File filePath = new PathFile(imgPath);
			shareModel.share(filePath, w.toString());
		}

	}

	public void shareList(final Activity act, ShareList shareList) {
		String imagePath = shareList.getImgPath();
		String imgUrl = shareList.getImgUrl();
		String name = shareList.getDisplayName();
		String billType = shareList.getBillType();
		int uid = shareList.getSuid();
		int playList = shareList.getSlid();
		int playListType = shareList.getCType();
		int itemId = shareList.getBillId();
		String currentName = shareList.getSingerName();

		KpiEntry kpiEntry = new KpiEntry();
		kpiEntry.setId(itemId);

		if ("album".equals(billType)) {
			kpiEntry.setType(4);
		} else {
			kpiEntry.setType(2);
		}
		// The image step matches shareCountersignList, except that the download here uses the
		// loading timeout.
		if (!TextUtils.isEmpty(imgUrl)) {
			if (TextUtils.isEmpty(imagePath)) {
				imagePath = StoragePaths.DetailImageDir + StringUtils.getFileNameFromUrl(imgUrl);
			}
			Bitmap alpl = ImageDownloader.downloadImageWithDuration(imgUrl, imagePath, LoadingTimeout.getLoadingTimeout());
			if (alpl != null) {
				BitmapUtil.saveBitmap(alpl, SettingPrefs.getInstance().getAvatarPath(imgUrl), Bitmap.CompressFormat.JPEG);
				alpl.recycle();
			} else {
				imagePath = "";
			}
		}
		kpiEntry.setShareType(3);
		kpiEntry.setName(name);

		// The report is sent before the link is resolved, so a status failure below still counts
		// as a share.
		StatisticsSender.sendAsync(new SingShareReport(activity, kpiEntry));
		File filePath = new PathFile(imagePath);
		StringBuilder w = new StringBuilder();
		String url = "";
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		//根据歌单类型去生成不同的url
		if (ShareUtils.isShareSpecial(billType)) {
			String weixinSpeciallUrl = ShareUrlBuilder.buildSingleSpecialUrl("sina", billType, name, uid, playList, itemId);
			url = fetcher.requestLinkByUrl(weixinSpeciallUrl, LoadingTimeout.getLoadingTimeout()).url;
		} else if (ShareUtils.isSharePlaylist(billType)) {
			if (billType.equals("myplaylist")) {
				// An own playlist must report status 1 first. Any other status shows a
				// network-error toast on the field activity and returns without finishing it.
				if (fetcher.requestListStatus(playList, uid, playListType, LoadingTimeout.getLoadingTimeout()) != 1) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity,
									"网络错误，请重试", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// Own playlists use a signed list URL shortened with requestLinkByUrlList.
				String musicUrl = ShareUrlBuilder.buildSignedListUrl("sina", billType, name, uid, playList, playListType);
				url = fetcher.requestLinkByUrlList(musicUrl, LoadingTimeout.getLoadingTimeout()).url;
			} else {
				url = fetcher.requestLinkByUrl(ShareUrlBuilder.buildSingleUserUrl("sina", billType, name, uid, playList),
						LoadingTimeout.getLoadingTimeout()).url;
			}
		} else {
			String musicUrl = ShareUrlBuilder.buildSingleUrl("sina", itemId, billType, name, playListType);
			url = fetcher.requestLinkByUrl(musicUrl, LoadingTimeout.getLoadingTimeout()).url;
		}
		if (!TextUtils.isEmpty(url)) {
			// Album text uses the configured album template filled with "singer-《name》" and the
			// link.
			if ("album".equals(billType)) {
				String typeStri = ConfigManager.getInstance().getString(ConfigKeys.ALBUM_SHARE_TEMPLATE);
				String mixedName = currentName + "-" + "《" + name + "》";
				String resultTitle = ShareTextFormatter.format(typeStri, mixedName, url);
				w.append(resultTitle);
			} else {
				String typeStri;
				if (billType.equals("myplaylist")) {
					// For own playlists of type 0, the headline depends on whether the name equals
					// one of two fixed list names. Any other name falls back to the list name
					// itself. A nonzero type uses one generic sentence.
					if (playListType == 0) {
						if (name.equals("我喜欢")) {
							typeStri = shareList.getName() + "喜欢的音乐\n分享" + shareList.getName() + "的歌单" + "《" + name + "》，你也来听听吧!" + url;
						} else if (name.equals("默认收藏")) {
							typeStri = shareList.getName() + "的" + name + "\n分享" + shareList.getName() + "的歌单" + "《" + name + "》，你也来听听吧!" + url;
						} else {
							typeStri = name + "\n分享" + shareList.getName() + "的歌单" + "《" + name + "》，你也来听听吧!" + url;
						}
					} else {
						typeStri = "分享一个不错的歌单" + "《" + name + "》，你也来听听吧!" + url;
					}
				} else {
					// Lists that are neither albums nor own playlists use the configured list
					// template.
					String template = ConfigManager.getInstance().getString(ConfigKeys.LIST_SHARE_TEMPLATE);
					typeStri = ShareTextFormatter.format(template, name, url);
				}
				w.append(typeStri);
			}
			shareModel.share(filePath, w.toString());
		} else {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(act,
							R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
					act.finish();
				}
			});
		}
	}

	public void shareRankList(final RankList shareList) {
		String imgUrl;
		// The rank link is built from rank id, type and volume before shortening.
		String url = ShareUrlBuilder.buildRankUrl("rank", shareList.getRankId(), shareList.getRankType(), shareList.getVolume(), "sina");
		// The rank path is shared as given, with no download and no existence check.
		imgUrl = shareList.getPath();
		DebugLog.logDebug("xyz_share", "musicUrl url : " + url);
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();

		String shortUrl = shareLinkFetcher.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout()).url;
		if (!TextUtils.isEmpty(shortUrl)) {
			String message = "";
			// Rank types "1" and "2" produce a champion-style message with artist, track, title
			// and stag. Every other type, including an empty one, gets the generic listening
			// message.
			if (!TextUtils.isEmpty(shareList.getRankType()) && (shareList.getRankType().equals("2") || shareList.getRankType().equals("1"))) {
				message = shareList.getArtistName() + "的歌曲《" + shareList.getTrackName() + "》勇夺" + shareList.getTitle() + "第" + shareList.getStag() + "冠军（来自@示例应用），赶紧来听听吧！" + shortUrl;
			} else {
				message = "我正在听" + shareList.getTitle() + "的歌曲（来自@示例应用），你也来听听吧！" + shortUrl;
			}
			shareModel.share(imgUrl, message);
			// Here the report is sent only after a successful share, unlike the song and list
			// methods.
			KpiEntry kpiEntry = new KpiEntry();
			kpiEntry.setType(5);
			kpiEntry.setShareType(3);
			kpiEntry.setName(shareList.getTitle());
			// An empty rank id reports -1. A non-numeric id makes Integer.valueOf throw
			// NumberFormatException.
			kpiEntry.setId(TextUtils.isEmpty(shareList.getRankId()) ? -1 : Integer.valueOf(shareList.getRankId()));
			StatisticsSender.sendAsync(new SingShareReport(activity, kpiEntry));
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,
							R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
					activity.finish();
				}
			});
		}
	}

	public void shareSingerList(SingerList shareList) {
		//拼参数
		String url = ShareUrlBuilder.buildSingerUrl("singer", shareList.getSingerId(), shareList.getKeyword(), "sina");
		DebugLog.logDebug("xyz_share", "musicUrl url : " + url);
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		DebugLog.logDebug("xyz_share", "short url : " + url);
		String shortUrl = shareLinkFetcher.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout()).url;
		String imgPath = shareList.getImagePath();
		String imgUrl = shareList.getImageUrl();
		// A download happens only when there is a URL but no local path. imgPath becomes the
		// avatar path whether or not the download succeeds, and the bitmap is saved again to that
		// same path.
		if (TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(imgUrl)) {//需要下载一张图片
			imgPath = SettingPrefs.getInstance().getAvatarPath(imgUrl);
			Bitmap alpl = ImageDownloader.downloadImageWithDuration(imgUrl, imgPath, LoadingTimeout.getLoadingTimeout());
			if (alpl != null) {
				BitmapUtil.saveBitmap(alpl, SettingPrefs.getInstance().getAvatarPath(imgUrl), Bitmap.CompressFormat.JPEG);
				alpl.recycle();
			}
		}
		if (!TextUtils.isEmpty(shortUrl)) {
			String message = "我正在听" + shareList.getKeyword() + "的歌曲,你也来听听吧！（来自@示例应用）" + shortUrl;
			shareModel.share(imgPath, message);
			KpiEntry kpiEntry = new KpiEntry();
			kpiEntry.setType(5);
			kpiEntry.setShareType(3);
			kpiEntry.setName(shareList.getKeyword());
			// An empty singer id reports -1. A non-numeric id makes Integer.valueOf throw
			// NumberFormatException.
			kpiEntry.setId(TextUtils.isEmpty(shareList.getSingerId()) ? -1 : Integer.valueOf(shareList.getSingerId()));
			StatisticsSender.sendAsync(new SingShareReport(activity, kpiEntry));
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,
							R.string.share_song_cannot_share, Toast.LENGTH_LONG).show();
					activity.finish();
				}
			});
		}

	}

	public void shareImageAndLink(Activity ctx, final String title, final String tag, final String imageUrl, final String url) {
		Bitmap mBitmap;
		// When the audio-identify switch is on and imageUrl is the default icon, imageUrl is
		// treated as a local file and decoded. Otherwise the bitmap is downloaded with the loading
		// timeout.
		if (AudioIdentifySwitch.isEnabled() && ShiquShareHelper.isDefaultIcon(imageUrl)) {
			mBitmap = BitmapFactory.decodeFile(imageUrl);
		} else {
			mBitmap = BitmapUtil.downloadBitmap(imageUrl, LoadingTimeout.getLoadingTimeout());
		}
		// f stays null when there is no bitmap or saving fails, so the share then carries no image
		// file.
		String filePath = StringUtils.createTempPath();
		File f = null;
		if (mBitmap != null) {
			boolean saved = BitmapUtil.saveBitmapAtFullQuality(mBitmap, filePath,
					Bitmap.CompressFormat.JPEG);
			if (saved) {
				f = new PathFile(filePath);
			}
		}
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		ShareLinkFetcher.ShareLink shareLink = shareLinkFetcher
				.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout());
		String linkUrl;
		// Error codes 1, 2 and 3 keep the original url. Any other code uses the short link, and
		// the text is the tag, a space, then that link.
		if (shareLink.errorCode != 1 && shareLink.errorCode != 3
				&& shareLink.errorCode != 2) {
			linkUrl = shareLink.url;
		} else {
			linkUrl = url;
		}
		shareModel.share(f, tag + " " + linkUrl);
	}

	/**
	 * The lyric image path and the url are passed through unchanged, with no shortening and no
	 * report.
	 */
	public void shareLyrics(Activity ctx, final String path, final String url) {
		shareModel
				.share(path, "分享歌词里的故事 （来自 @示例应用 海量曲库，极致音质）听歌：" + url);
	}

	/**
	 * The host activity's results go to the model so it can finish send flows that come back
	 * through onActivityResult.
	 */
	public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareModel != null) {
			shareModel.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void setResultHandler(Handler pHandler) {
		this.resultHandler = pHandler;
	}

}
