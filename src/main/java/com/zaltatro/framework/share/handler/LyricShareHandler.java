/*
 * Shares a lyric image through several channels. Each channel method first calls fetchShareLink
 * with that channel's name and waits for the returned link. On errorCode 0 it hands the image path
 * and link URL to the channel's sharer and sends trace events; on any other code it posts message
 * 5 with the link to the share handler. A local screenshot receiver, registered in onCreate and
 * removed in onDestroy, shares the image again once a screenshot is done. Every channel method
 * ends by returning the superclass result.
 */
package com.zaltatro.framework.share.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.share.model.ShareBaseRequest;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareLyric;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

import java.util.HashMap;

/**
 * 分享歌词处理器
 */
public class LyricShareHandler<T extends ShareLyric> extends
		BaseShareController<ShareLyric> {
	/**
	 * Copied once from shareData.shareCount in initReporter, so later changes to shareData do not
	 * reach traceShareCount.
	 */
	private int shareCount = 0;
	private ShareStatsReporter reporter;

	public LyricShareHandler(ShareLyric shareData) {
		this(shareData, null);
	}

	public LyricShareHandler(ShareLyric shareData, HashMap<String, Object> paramsMap) {
		super(shareData, paramsMap);
		// Creating the reporter in the constructor means onShareStart can call createApmRecord on
		// it without a null check.
		initReporter();
	}

	/**
	 * The screenshot receiver lives while the share page does.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterReceiver in onDestroy; both use the same shareReceiver instance,
		// which the unregister call must match.
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	public void registerReceiver() {
		// The filter matches only on action; the "screenshot" extra is checked later in onReceive.
		IntentFilter filter = new IntentFilter("com.zaltatro.android.screenshot");
		BroadcastHelper.registerLocalReceiver(shareReceiver, filter);
	}

	public void unregisterReceiver() {
		BroadcastHelper.unregisterLocalReceiver(shareReceiver);
	}

	private void initReporter() {
		reporter = new ShareStatsReporter<ShareLyric>(shareData);
		shareCount = shareData.shareCount;
	}

	@Override
	public boolean onShareStart(ShareItem item) {
		// The APM record is created before any channel method runs, so the reporter's later report
		// calls follow it.
		reporter.createApmRecord();
		return super.onShareStart(item);
	}

	@Override
	protected boolean shareToWeixin(boolean isFriend) {
		// isFriend true gives timeline false, channel "wechat" and an image share; isFriend false
		// gives channel "wechat_group" and a QR broadcast.
		boolean timeline = !isFriend;
		// The timeout from LoadingTimeout is passed along and the link is used at once, so this
		// call waits for the fetch result.
		ShareLinkFetcher.ShareLink sLink = fetchShareLink(timeline ? "wechat_group"
				: "wechat");
		// Only errorCode 0 counts as success; every other code goes to the failure branch.
		if (sLink.errorCode == 0) {
			if (timeline) {
				// 微信朋友圈是显示二维码
				Intent intent = new Intent("com.zaltatro.android.showqr");
				// This path sends only the flag and the link URL in a broadcast; no image is
				// shared to the timeline here.
				intent.putExtra("show", true);
				intent.putExtra("url", sLink.url);
				BroadcastHelper.sendBroadcast2(intent);
				
				BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_WECHAT_QR));
				
			} else {
				// 微信好友是分享歌词图片
				reporter.reportWeixinShare(timeline, getWxApi());
				getWxApi().shareImage(shareData.imagePath, activity,
						shareData.viewSize, timeline);
				
				BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_WECHAT_FRIEND));
			}
			
			// The extra event is traced in addition to the channel event, and only after a
			// successful fetch.
			if (shareData.traceExtra) {
				BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_EXTRA));
			}
		} else {
			// Only the Weixin failure path reports an error to the reporter; the other channels
			// just post message 5.
			reporter.reportError("other");
			// The whole link object travels as the message obj, so whatever handles message 5 can
			// read its fields.
			getShareHandler().obtainMessage(5, sLink)
					.sendToTarget();
		}
		return super.shareToWeixin(isFriend);
	}

	@Override
	public boolean afterItemClick(ShareItem item) {
		BroadcastHelper
				.sendBroadcast2(new Intent("com.zaltatro.android.music.share_lyric.has_share"));
		// Uses the shareCount snapshot taken at construction; the method returns false after the
		// broadcast.
		traceShareCount();
		return false;
	}

	// 分享统计
	private void traceShareCount() {
		// Values of 0 or less send no event; for example 3 maps to 1-5, 7 to 6-10 and 11 to over
		// 10.
		if (shareCount > 0 && shareCount <= 5) {
			// 分享1-5次
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_COUNT_1_5));
		} else if (shareCount > 5 && shareCount <= 10) {
			// 分享6-10次
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_COUNT_6_10));
		} else if (shareCount > 10) {
			// 分享10次以上
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_COUNT_OVER_10));
		}
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		// This method uses channel "sina", while shareToOther uses "weibo".
		ShareLinkFetcher.ShareLink sLink = fetchShareLink("sina");
		if (sLink.errorCode == 0) {
			getShareEngine().shareLyrics(activity, shareData.imagePath, sLink.url);
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_SINA));
			
			if (shareData.traceExtra) {
				BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_EXTRA));
			}
		} else {
			getShareHandler().obtainMessage(5, sLink)
					.sendToTarget();
		}
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQq(ShareItem item) {
		ShareLinkFetcher.ShareLink sLink = fetchShareLink("qq_client");
		if (sLink.errorCode == 0) {
			reporter.reportQqShare(getSecondaryEngine());
			getSecondaryEngine().shareImageFile(shareData.imagePath);
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_QQ));
			
			if (shareData.traceExtra) {
				BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_EXTRA));
			}
		} else {
			getShareHandler().obtainMessage(5, sLink)
					.sendToTarget();
		}
		return super.shareToQq(item);
	}

	@Override
	public boolean shareToQzone(ShareItem item) {
		// 统计与汇报
		BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_QZONE));
		
		ShareLinkFetcher.ShareLink sLink = fetchShareLink("qzone");
		if (sLink.errorCode == 0) {
			String shareContent = activity.getResources().getString(
					R.string.share_lyric_to_qzone_content);
			
			boolean supported = ShareUtils.shareToOther(activity, "com.qzone",
					"Tunebox", shareContent,
					shareData.imagePath, sLink.url, true);
			
			// When shareToOther returns false, the Qzone engine is used if mobile QQ (which posts to Qzone) is
			// available, otherwise message 4 is sent; when it returns true, the activity finishes.
			if (!supported) {
				if (ShareBaseRequest.isAvailable(activity)) {
					getTertiaryEngine().shareLyric(shareData, sLink.url);
				} else {
					getShareHandler().sendEmptyMessage(4);
				}
			} else {
				activity.finish();
			}
		} else {
			getShareHandler().obtainMessage(5, sLink)
					.sendToTarget();
		}
		return super.shareToQzone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		// The text comes from a resource string and is passed twice to shareCustom along with the
		// image path and link.
		ShareLinkFetcher.ShareLink sLink = fetchShareLink("weibo");
		if (sLink.errorCode == 0) {
			String content = activity.getResources().getString(R.string.share_lyric_to_weibo_content);
			
			ShareUtils.shareCustom(activity, content,
					content, shareData.imagePath,
					sLink.url, true);
			
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_WEIBO));
		} else {
			getShareHandler().obtainMessage(5, sLink)
					.sendToTarget();
		}
		return super.shareToOther(item);
	}

	/**
	 * 按渠道获取分享链接
	 */
	private ShareLinkFetcher.ShareLink fetchShareLink(String channel) {
		// A new fetcher is created on every call, so each channel click makes a fresh request with
		// nothing cached.
		ShareLinkFetcher linkFetcher = new ShareLinkFetcher();
		// The hash is passed through EncodeUtils.encode before the request; the song name and
		// duration are sent as stored.
		ShareLinkFetcher.ShareLink sLink = linkFetcher.requestLinkByHash(EncodeUtils.encode(shareData.hashValue),
				shareData.songName, shareData.duration, channel, LoadingTimeout.getLoadingTimeout());
		return sLink;
	}

	/**
	 * Built when the handler is constructed, so it already exists when onCreate registers it.
	 */
	BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isScreenShot = intent.getBooleanExtra("screenshot", false);
			// Both the action and a true "screenshot" extra are needed; a missing extra reads as
			// false and is ignored.
			if ("com.zaltatro.android.screenshot".equals(action)
					&& isScreenShot) {
				DebugLog.logDebug("devwxR", "截完图了");
				// Uses getActivity() rather than the field and always shares to the timeline.
				getWxApi().shareImage(shareData.imagePath, getActivity(),
						shareData.viewSize, true);
			}
		}
	};
}
