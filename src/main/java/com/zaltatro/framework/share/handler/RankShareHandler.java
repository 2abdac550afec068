/*
 * Shares a music rank list. A reporter built in the constructor records an APM entry at every
 * share start, and the Weixin, QQ and Qzone paths report through it. Weixin and QQ receive the
 * rank's fields one by one, Weibo and Qzone receive the whole RankList, and Other traces an event
 * before sharing with only the id, type and volume. Each method returns the superclass result.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import java.util.HashMap;
import java.util.List;

/**
 * 分享音乐排行版
 */
public class RankShareHandler<T extends RankList> extends BaseShareController<RankList> {
	private ShareStatsReporter reporter;

	public RankShareHandler(RankList shareData) {
		this(shareData, null);
	}

	public RankShareHandler(RankList shareData, HashMap<String, Object> paramsMap) {
		super(shareData, paramsMap);
		// The reporter exists before any onShareStart call, so createApmRecord needs no null
		// check.
		initReporter();
	}

	private void initReporter() {
		reporter = new ShareStatsReporter<RankList>(shareData);
	}

	@Override
	public boolean onShareStart(ShareItem item) {
		reporter.createApmRecord();
		
		return super.onShareStart(item);
	}
	

	@Override
	protected boolean shareToWeixin(boolean isFriend) {
		// The same negated isFriend goes to both the reporter and shareRank, so the reported
		// channel matches the share sent.
		boolean isWeixin = !isFriend;
		// 分享统计
		reporter.reportWeixinShare(isWeixin, getWxApi());
		// Same field order as the QQ call below, with the activity and flag added in front.
		getWxApi().shareRank(activity, isWeixin, shareData.getRankId(), shareData.getRankType(),
				shareData.getVolume(), shareData.getPath(),
				shareData.getImageUrl(), shareData.getTitle(), shareData.getStag(), shareData.getDisplayName());
		return super.shareToWeixin(isFriend);
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		// Weibo gets no reporter call, unlike Weixin, QQ and Qzone.
		getShareEngine().shareRankList(shareData);
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQq(ShareItem item) {
		// 分享统计
		reporter.reportQqShare(getSecondaryEngine());		
		getSecondaryEngine().shareRank(shareData.getRankId(), shareData.getRankType(), shareData.getVolume(),
				shareData.getPath(), shareData.getImageUrl(),
				shareData.getTitle(), shareData.getStag(), shareData.getDisplayName());
		return super.shareToQq(item);
	}

	@Override
	public boolean shareToQzone(ShareItem item) {
		reporter.reportQzoneShare(getTertiaryEngine());
		
		getTertiaryEngine().shareRankList(shareData);
		return super.shareToQzone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		// Uses getContext() rather than the activity field, both for the trace and for the share.
		BackgroundServiceUtil.trace(new SourceTask(getContext(), EasyTraceEvents.SHARE_RANK_WEIBO));
		
		ShareUtils.shareRank(getContext(), shareData.getRankId(), shareData.getRankType(), shareData.getVolume());
		return super.shareToOther(item);
	}

	@Override
	protected List<ShareItem> getShareItems() {
		boolean openSwitch = false;
		List<ShareItem> list = super.getShareItems();
		if (UserSettings.hasUserId() && openSwitch) {
		}
		return list;
	}
}
