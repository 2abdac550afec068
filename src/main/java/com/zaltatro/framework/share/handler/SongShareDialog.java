/*
 * Song-specific share controller that, on creation, starts loading the singer avatar and, for
 * non-VIP users when AudioIdentifySwitch reports disabled, fetches a share ad in the background.
 * onShareStart coordinates with the avatar load through pendingShare, pendingItem and imageLoaded,
 * all guarded by this object's lock. If the avatar is still loading, it parks the tapped item and
 * sleeps briefly, and onAvatarReady may take the item and replay it through runShareItemAsync.
 * Each channel method records a trace, sends shareData through its engine and returns the base
 * class result. The app-friend channel first requests a share link and retries once with
 * server-corrected file info.
 */
package com.zaltatro.framework.share.handler;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.ads.AdInfoConverter;
import com.zaltatro.android.advertise.AdReporter;
import com.zaltatro.android.albummatch.request.FileInfoFetcher;
import com.zaltatro.android.app.player.share.ShareAdFetcher;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.AsyncImageLoader.ImageCallback;
import com.zaltatro.android.share.countersign.api.CounterSignClient.CounterSignRequestException;
import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.common.dialog8.playlist.ShareAdEntity;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.ad.listener.ShareAdClickListener;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.util.MusicHashHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.common.ShareMessageHelper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.entity.TraceRecord;
import com.zaltatro.framework.statistics.easytrace.task.ShareTask;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SongShareDialog<T extends ShareSong> extends BaseShareController<ShareSong> implements ShareAdClickListener {
	/**
	 * Built once in the constructor; onShareStart creates its APM record, which shareToWeibo later
	 * hands to the share engine.
	 */
	private ShareStatsReporter shareHelper;
	/**
	 * Set by the first valid avatar path; later onAvatarReady calls return early, so a parked
	 * share is replayed at most once.
	 */
	private boolean imageLoaded = false;
	/**
	 * True while onShareStart waits on the avatar; whichever side clears it under the lock is the
	 * one that shares pendingItem.
	 */
	private boolean pendingShare = false;
	/**
	 * Raised before the avatar request and cleared by every onAvatarReady call, even when the path
	 * turns out unusable.
	 */
	private boolean loadingAvatar = false;
	private ShareItem pendingItem;
	/**
	 * Non-null only when loadShareAd ran; onDestroy cancels it so the ad callback cannot touch the
	 * dialog afterwards.
	 */
	private Subscription adSubscription;

	public SongShareDialog(ShareSong shareData) {
		this(shareData, null);
	}

	public SongShareDialog(ShareSong shareData, HashMap<String, Object> paramsMap) {
		super(shareData, paramsMap);
		initShareHelper();
	}

	private void initShareHelper() {
		shareHelper = new ShareStatsReporter<>(shareData);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		loadSingerImage();
		// When this check fails, adSubscription stays null and onDestroy skips the unsubscribe.
		if (AudioIdentifySwitch.isDisabled() && !com.zaltatro.common.environment.UserSettings.isVip()) {
			loadShareAd();
		}
	}

	private void loadSingerImage() {
		loadingAvatar = true;
		AvatarImageLoader loader = new AvatarImageLoader(activity);
		// Both a non-null return here and the later callback lead to onAvatarReady. Once a valid
		// path has arrived, imageLoaded turns any second arrival into a no-op.
		Bitmap bitmap = loader.loadAvatarBitmap(true, true, shareData.hashValue, shareData.fileName, new ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				DebugLog.logDebug(TAG, "get avatar url:" + url);
				// The path is looked up again by hash and file name; the url the callback receives
				// is only logged.
				String avatarPath = AvatarImageLoader.findAvatarPath(shareData.hashValue, shareData.fileName);
				onAvatarReady(avatarPath);
			}
		}, 0);
		if (bitmap != null) {
			String avatarPath = AvatarImageLoader.findAvatarPath(shareData.hashValue, shareData.fileName);
			onAvatarReady(avatarPath);
		}
	}

	/**
	 * Synchronized so it cannot interleave with the locked blocks in onShareStart.
	 */
	private synchronized void onAvatarReady(String path) {
		loadingAvatar = false;
		if (TextUtils.isEmpty(path) || imageLoaded) {
			return;
		}
		// A path whose file is missing leaves imageLoaded false, so a later call with a good path
		// can still succeed.
		boolean valid = FileUtils.pathExists(path);
		if (!valid) {
			return;
		}
		imageLoaded = true;
		// Finding pendingShare true means onShareStart is still sleeping. Clearing it here makes
		// onShareStart return true, so the item is shared once, by this replay.
		if (pendingShare) {
			pendingShare = false;
			runShareItemAsync(pendingItem);
		}
	}

	@Override
	public void onDestroy() {
		if (adSubscription != null) {
			adSubscription.unsubscribe();
			adSubscription = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onShareStart(ShareItem item) {
		shareHelper.createApmRecord();
		if (loadingAvatar) {
			// the avatar is still loading: remember the item and give the load a moment
			synchronized (this) {
				pendingShare = true;
				pendingItem = item;
			}
			try {
				// Sleeps the thread that called onShareStart. No lock is held during the wait, so
				// onAvatarReady can claim the item.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (this) {
				if (!pendingShare) {
					// onAvatarReady took the item during the wait and shares it, now with the image
					return true;
				}
				// The wait timed out: reclaiming the item stops a late onAvatarReady from
				// replaying it, and the share proceeds without the image.
				pendingShare = false;
			}
		}
		// The trace is sent only when at least one of the three audio-effect preferences is on.
		if (PlayerPrefs.getInstance().isClearVoice() || PlayerPrefs.getInstance().isWyfEffectEnabled()
				|| PlayerPrefs.getInstance().isDynamicBass()) {
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_DIALOG_CHANNEL_CLICK)
					.setSource("分享弹窗-点击任一分享渠道"));
		}
		// For example, albumId "0" becomes "", so the link built in buildShareLink carries an
		// empty album field.
		if (TextUtils.isEmpty(shareData.albumId) || "0".equals(shareData.albumId)) {
			shareData.albumId = "";
		}
		// False lets the tapped item go ahead; true above leaves it to onAvatarReady's replay.
		return false;
	}

	@Override
	protected boolean shareToWeixin(boolean isFriend) {
		// isFriend true keeps the friend label; false selects the timeline label for the trace.
		boolean timeline = !isFriend;
		String source = "微信好友";
		if (timeline) {
			source = "微信朋友圈";
		}
		TraceRecord record = new TraceRecord(shareData.source, source, 1, shareData.trackName);
		record.withHash(shareData.hashValue);
		record.setSourceHash(shareData.sourceHash);
		record.withQuality(shareData.shareType);
		BackgroundServiceUtil.trace(new ShareTask(activity, record));
		shareHelper.reportWeixinShare(timeline, getWxApi());
		getWxApi().shareSong(activity, timeline, shareData, null);
		return super.shareToWeixin(isFriend);
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		shareHelper.reportWeiboShare();
		TraceRecord record = new TraceRecord(shareData.source, "新浪微博", 1, shareData.trackName);
		record.withHash(shareData.hashValue);
		record.setSourceHash(shareData.sourceHash);
		record.withQuality(shareData.shareType);
		BackgroundServiceUtil.trace(new ShareTask(activity, record));
		// A missing hash is filled from audioId, which is skipped when audioId is -1. The
		// looked-up value overwrites shareData for later channels too.
		if (TextUtils.isEmpty(shareData.hashValue) && shareData.audioId != -1) {
			String value = MusicHashHelper.getHashValue(activity.getApplicationContext(), shareData.audioId);
			shareData.hashValue = value;
		}
		String pic = shareData.picPath;
		// A picPath whose file does not exist is replaced by null, so the engine never receives a
		// path it cannot read.
		if (!FileUtils.pathExists(pic)) {
			pic = null;
		}
		getShareEngine().shareSong(activity, shareData, pic, shareHelper.getApmRecord());
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQq(ShareItem item) {
		shareHelper.reportQqShare(getSecondaryEngine());
		DebugLog.logDebug("alex-share", "shareQQFriend mShareData = " + shareData.toString() + shareData.getRecognizeText());
		getSecondaryEngine().shareSong(shareData);
		return super.shareToQq(item);
	}

	@Override
	public boolean shareToQzone(ShareItem item) {
		shareHelper.reportQzoneShare(getTertiaryEngine());
		DebugLog.logDebug("alex-share", "shareQQZone mShareData = " + shareData.toString() + shareData.getRecognizeText());
		getTertiaryEngine().shareSong(shareData);
		return super.shareToQzone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		TraceRecord record = new TraceRecord(shareData.source, "其他", 1, shareData.trackName);
		record.withHash(shareData.hashValue);
		record.withQuality(shareData.shareType);
		record.setSourceHash(shareData.sourceHash);
		BackgroundServiceUtil.trace(new ShareTask(activity, record));
		// CounterSignRequestException gets the network-error toast, and any other exception gets
		// the not-available toast. super.shareToOther still runs after either.
		try {
			ShareMessageHelper.shareMusicIdentify(getContext(), new ShareTrack(shareData.hashValue, shareData.fileName, shareData));
		} catch (Exception e) {
			if (e != null && e instanceof CounterSignRequestException) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getContext(), R.string.network_error);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getContext(), R.string.share_this_song_is_not_available_so_far);
					}
				});
			}
		}
		return super.shareToOther(item);
	}

	@Override
	public boolean shareToAppFriend(ShareItem item) {
		buildShareLink(item);
		return super.shareToAppFriend(item);
	}

	private void emptyAction() {
	}

	@Override
	protected List<ShareItem> buildShareItems() {
		List<ShareItem> items = super.buildShareItems();
		// Inserting at index 5 requires the base list to already hold at least five items. Type 8
		// is the case handleItemAction matches.
		if (UserSettings.hasUserId()) {
			items.add(5, new ShareItem(R.drawable.comm_share_logo_kugou_selector, "Acme好友", 8));
		}
		return items;
	}

	private void buildShareLink(ShareItem item) {
		// Same hash fallback as shareToWeibo, needed because the link below embeds the hash.
		if (TextUtils.isEmpty(shareData.hashValue) && shareData.audioId != -1) {
			String value = MusicHashHelper.getHashValue(activity.getApplicationContext(), shareData.audioId);
			shareData.hashValue = value;
		}
		// The URL is formatted from the encoded file name, hash, duration, the fixed "qq_client"
		// value and albumId, as normalized in onShareStart.
		String url = getResources().getString(R.string.share_weixin_link, EncodeUtils.encode(shareData.fileName),
				shareData.hashValue, shareData.duration, "qq_client", shareData.albumId);
		ShareLinkFetcher fetcher = new ShareLinkFetcher();
		ShareLinkFetcher.ShareLink link = fetcher.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout());
		// status 2: retry once with the file info corrected by the server
		if (link.errorCode == 2) {
			LocalMusic tempLocalMusic = new LocalMusic();
			tempLocalMusic.setFileName(shareData.fileName);
			tempLocalMusic.setHash(shareData.hashValue);
			FileInfoFetcher fileInfoFetcher = new FileInfoFetcher();
			LocalMusic finalLocalMusic = fileInfoFetcher.fetchLocalMusicInfo(tempLocalMusic);
			// The retry happens only when the server returns a non-empty hash. Hash, artist and
			// file name in shareData are then replaced, so later shares from this dialog use the
			// corrected values.
			if (!TextUtils.isEmpty(finalLocalMusic.getHash())) {
				shareData.hashValue = finalLocalMusic.getHash();
				shareData.artistName = finalLocalMusic.getArtistName();
				shareData.fileName = finalLocalMusic.getFileName();
				url = getResources().getString(R.string.share_weixin_link, EncodeUtils.encode(shareData.fileName),
						shareData.hashValue, shareData.duration, "qq_client", shareData.albumId);
				link = fetcher.requestLinkByUrl(url, LoadingTimeout.getLoadingTimeout());
			}
		}
		// Status 0 proceeds with the item, and a second status 2 sends message 1 to the share
		// handler. Any other status shows a network toast.
		if (link.errorCode == 0) {
			handleItemAction(item);
		} else if (link.errorCode == 2) {
			getShareHandler().sendEmptyMessage(1);
		} else {
			showToast("网络问题请稍后再试");
		}
	}

	private void handleItemAction(ShareItem item) {
		switch (item.getType()) {
			case 8:
				emptyAction();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(ShareAdEntity ad) {
		// Checks run in order: the network first, then the online state, and only then the ad's
		// jumpType.
		if (!AppInfoUtils.isNetworkAvailable(getContext())) {
			ToastUtil.showShortToast(getContext(), R.string.no_network);
		} else if (!com.zaltatro.common.environment.UserSettings.isServiceOnline()) {
			AppInfoUtils.openLoginPage(getContext());
		} else {
			switch (ad.jumpType) {
				case 1:
					dialog.dismiss();
					handleAdOne(ad);
					break;
				case 2:
					// For jumpType 2 with an empty link, the method returns without dismissing the
					// dialog and skips the debug log below.
					if (!TextUtils.isEmpty(ad.link)) {
						dialog.dismiss();
						AppInfoUtils.openUrl(getActivity(), ad.link);
						break;
					}
					return;
				case 3:
					dialog.dismiss();
					handleAdThree(ad);
					break;
				default:
					break;
			}
			DebugLog.logDebug("robin_play", "activity name : " + getActivity().getClass().getName());
		}
	}

	private void handleAdOne(ShareAdEntity ad) {
	}

	private void handleAdTwo(ShareAdEntity ad) {
	}

	private void handleAdThree(ShareAdEntity ad) {
	}

	private void loadShareAd() {
		// Emits 0, which becomes the argument to fetchShareAds. The fetch runs on the io scheduler
		// and the result is delivered on the Android main thread.
		adSubscription = Observable
				.just(Integer.valueOf(0))
				.map(new Func1<Integer, ShareAdEntity>() {
					@Override
					public ShareAdEntity call(Integer obj) {
						ShareAdFetcher fetcher = new ShareAdFetcher();
						ShareAdFetcher.ShareAdResponse response = fetcher.fetchShareAds(obj);
						ShareAdEntity ad = null;
						// Only the first ad is used, and only when status is 1 and the list is
						// non-empty. Otherwise null is emitted, which this RxJava version passes
						// through to the subscriber.
						if (response.status == 1 && response.ads != null && response.ads.size() > 0) {
							ad = response.ads.get(0);
						}
						if (ad == null) {
							return null;
						}
						return ad;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ShareAdEntity>() {
					@Override
					public void call(ShareAdEntity result) {
						if (result == null) {
							return;
						}
						handleAdTwo(result);
						// The ad text becomes shareData.slogan before the lyric button is added,
						// so later shares carry it.
						shareData.slogan = result.text;
						AdReporter.report(AdInfoConverter.convert(result), 9);
						notifyAdLoaded();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Failures are only logged; the dialog stays usable without an ad.
						DebugLog.logDebug(TAG, "load share ad failed: " + throwable);
					}
				});
	}

	private void notifyAdLoaded() {
		// Reached only from the main-thread subscriber, so it modifies the dialog on the UI
		// thread.
		addLyricButton(getDialog());
	}
}
