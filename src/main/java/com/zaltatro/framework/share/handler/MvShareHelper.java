/*
 * Holds the MV share logic shared by both MV handlers. prepare must run first: it fills in a
 * thumbnail URL when one is missing and creates the reporter that handleItemClick, shareToWeChat,
 * shareToQQ and shareToQzone use. The WeChat, Sina and Other paths build a TraceRecord from MV
 * fields and trace it before sharing. The QQ and Qzone paths report only through the reporter.
 * Sharing engines are taken from the ShareManager delegate on each call, and each method's result
 * becomes the handler's return value.
 */
package com.zaltatro.framework.share.handler;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.SongNameParser;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.entity.TraceRecord;
import com.zaltatro.framework.statistics.easytrace.task.ShareTask;

import de.greenrobot.event.EventBus;

/**
 * MV分享辅助类
 */
public class MvShareHelper {
	private MV shareData;

	private KGShareMainActivity activity;
	// 分享统计
	private ShareStatsReporter<MV> reporter;
	
	/**
	 * Engines are looked up through this delegate on every share call instead of being cached.
	 */
	private ShareManager delegate;

	public MvShareHelper(ShareManager delegate, MV shareData, KGShareMainActivity activity) {
		this.delegate = delegate;
		this.shareData = shareData;
		this.activity = activity;
	}
	
	public void prepare() {
		// Runs only when an artist-lowercase value exists and no image URL is set, so an existing
		// URL is never overwritten; a null shareData skips this step, but the reporter is still
		// created.
		if (shareData != null
				&& !TextUtils.isEmpty(shareData.getArtistLowercase())
				&& TextUtils.isEmpty(shareData.getImageUrl())) {

			// Built from the same value the check above requires to be non-empty.
			String imgUrl = SongNameParser.buildMvThumbnailUrl(
					shareData.getArtistLowercase(), 400, 400, null);
			shareData.setImageUrl(imgUrl);
		}

		reporter = new ShareStatsReporter<MV>(shareData);
	}
	
	public boolean handleItemClick(ShareItem item) {
		reporter.createApmRecord();

		return false;
	}
	
	public boolean shareToWeChat(boolean isFriend) {
		boolean success = false;
		boolean timeLine = !isFriend;
		// The channel label follows timeLine; for example isFriend true gives timeLine false and
		// "微信好友". The extra label is "短片" only for protocol version 1.
		TraceRecord record = new TraceRecord(shareData.getSourceName(), timeLine ? "微信朋友圈" : "微信好友", 3, shareData.getName());
		record.withHash(shareData.getArtistLowercase());
		record.withQuality(shareData.getSourceType().getValue());
		record.setExtra((shareData.getProtocolVersion() == 1) ? "短片" : "MV");

		// The trace is sent before the address check, so attempts that end in the toast are still
		// recorded.
		BackgroundServiceUtil.trace(new ShareTask(activity, record));
		
		// An empty value shows a toast and returns false; otherwise the share is sent and the
		// method returns true.
		if (TextUtils.isEmpty(shareData.getArtistLowercase())) {
			activity.showToast("无法获取MV播放地址", 1);
		} else {
			reporter.reportWeixinShare(timeLine, delegate.getWxApi());
			delegate.getWxApi().shareMv(activity, timeLine, shareData);
			success = true;
		}
		
		return success;
	}
	
	public boolean shareToSina(ShareItem item) {
		TraceRecord record = new TraceRecord(shareData.getSourceName(), "新浪微博", 3, shareData.getName());
		record.withHash(shareData.getArtistLowercase());
		record.withQuality(shareData.getSourceType().getValue());
		record.setExtra((shareData.getProtocolVersion() == 1) ? "短片" : "MV");

		BackgroundServiceUtil.trace(new ShareTask(activity, record));
		
		delegate.getShareEngine().shareMv(activity, shareData);
		// The click event is a plain string; this method returns false whether or not the share
		// went through.
		EventBus.getDefault().post("share_mv_click");
		return false;
	}

	public boolean shareToQQ(ShareItem item) {
		// 统计与汇报
		reporter.reportQqShare(delegate.getSecondaryEngine());
		
		delegate.getSecondaryEngine().shareMv(shareData);
		return false;
	}

	public boolean shareToQzone(ShareItem item) {
		// 统计与汇报
		reporter.reportQzoneShare(delegate.getTertiaryEngine());
		
		delegate.getTertiaryEngine().shareMv(shareData);
		return false;
	}

	public boolean shareToOther(ShareItem item) {
		TraceRecord record = new TraceRecord(shareData.getSourceName(), "其他", 3, shareData.getName());
		record.withHash(shareData.getArtistLowercase());
		record.withQuality(shareData.getSourceType().getValue());
		record.setExtra((shareData.getProtocolVersion() == 1) ? "短片" : "MV");

		BackgroundServiceUtil.trace(new ShareTask(activity, record));
		
		// The only share method besides a successful WeChat share that returns true.
		ShareUtils.shareMV(activity, shareData);
		EventBus.getDefault().post("share_mv_click");
		return true;
	}
}
