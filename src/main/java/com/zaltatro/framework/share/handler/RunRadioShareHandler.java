/*
 * Shares a run-radio image stored at imagePath, with shareData.content as text on some channels.
 * It fetches no links, keeps no reporter and sends no trace events. Each method returns the
 * superclass result.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareRunRadio;

import java.util.HashMap;

/**
 * 分享跑步电台
 */
public class RunRadioShareHandler<T extends ShareRunRadio> extends BaseShareController<ShareRunRadio> {

	public RunRadioShareHandler(ShareRunRadio shareData) {
		this(shareData, null);
	}

	public RunRadioShareHandler(ShareRunRadio shareData, HashMap<String, Object> paramsMap) {
		super(shareData, paramsMap);
	}

	@Override
	protected boolean shareToWeixin(boolean isFriend) {
		boolean isWeixin = !isFriend;
		// The negated isFriend decides the target, as in the other handlers' Weixin paths.
		getWxApi().shareImage(shareData.imagePath, activity, shareData.viewSize, isWeixin);
		return super.shareToWeixin(isFriend);
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
	    getShareEngine().getShareModel().share(shareData.imagePath, shareData.content);
		return super.shareToWeibo(item);
	}

	@Override
	public boolean shareToQq(ShareItem item) {
		getSecondaryEngine().shareImageFile(shareData.imagePath);
		return super.shareToQq(item);
	}

	@Override
	public boolean shareToQzone(ShareItem item) {
		// An empty link string is passed; a false result posts message 4, and true finishes the
		// activity.
		boolean supported = ShareUtils.shareToOther(activity, "com.qzone",
				"Tunebox", shareData.content,
				shareData.imagePath, "", true);
		if (!supported) {
			getShareHandler().sendEmptyMessage(4);
		} else {
			activity.finish();
		}
		return super.shareToQzone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		// Fixed text is passed for both text arguments, so shareData.content is not used on this
		// channel.
		ShareUtils.shareCustom(getContext(),  "这是来自Tunebox的跑步电台分享", "这是来自Tunebox的跑步电台分享",
				shareData.imagePath, "http://www.tunebox.example", true);
		return super.shareToOther(item);
	}
}
