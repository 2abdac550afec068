/*
 * Like ChannelSwitchShare it picks content per item type in onShareStart, but it sends
 * text-oriented fields: WeChat gets the content as both title and description, and Weibo gets no
 * link. The chosen content is used without null checks, so each slot that can be chosen must be
 * set.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;

/**
 *   不同渠道分享文案不同
 */
public class TextContentShare extends MultiSourceShare<ShareCustomContent> {
    
    public TextContentShare(ShareCustomContent sd, ShareCustomContent tencentSd, ShareCustomContent weiboSd) {
        super(sd, tencentSd, weiboSd);
    }

    @Override
    protected boolean shareToWeixin(boolean isFriend) {
        // The content is passed twice, so the title is not used for WeChat.
        getWxApi().shareWebLink(activity, !isFriend, shareData.getContent(), shareData.getContent(),
                shareData.getPicUrl(), shareData.getLinkUrl());
        return super.shareToWeixin(isFriend);
    }
    
    @Override
    public boolean shareToWeibo(ShareItem item) {
        // The empty link argument leaves only title, content and picture for Weibo.
        getShareEngine().shareImageAndLink(getActivity(), shareData.getTitle(), shareData.getContent(),
                shareData.getPicUrl(), "");
        return super.shareToWeibo(item);
    }

    @Override
    public boolean onShareStart(ShareItem item) {
        // Unlike ChannelSwitchShare, type 6 also takes the Weibo content; 0, 1, 3 and 4 take the
        // Tencent content, and any other type the default.
        switch (item.getType()) {
        case 0:
        case 1:
        case 3:
        case 4:
            shareData = tencentContent;
            break;
        case 5:
            shareData = weiboContent;
            break;
        case 6:
            shareData = weiboContent;
            break;
        default:
            shareData = defaultContent;
            break;
        }
        return super.onShareStart(item);
    }
    
    
}
