/*
 * Share case that picks one of three contents by the clicked item's type in onShareStart and sends
 * it to WeChat as a web link or to Weibo as image and link. The platform methods read shareData,
 * so they send whatever onShareStart last chose.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;

/**
 *   用于需要根据渠道选择分享内容的场景
 */
public class ChannelSwitchShare extends MultiSourceShare<ShareCustomContent> {
    
    public ChannelSwitchShare(ShareCustomContent sd, ShareCustomContent tencentSd, ShareCustomContent weiboSd) {
        super(sd, tencentSd, weiboSd);
    }

    @Override
    protected boolean shareToWeixin(boolean isFriend) {
        // A null chosen content skips sending but still returns the base result.
        if (shareData != null) {
            getWxApi().shareWebLink(activity, !isFriend, shareData.getTitle(), shareData.getContent(), shareData.getPicUrl(), shareData.getLinkUrl());
        }
        return super.shareToWeixin(isFriend);
    }
    
    @Override
    public boolean shareToWeibo(ShareItem item) {
        if (shareData != null) {
            getShareEngine().shareImageAndLink(getActivity(), shareData.getTitle(), shareData.getContent(), shareData.getPicUrl(), shareData.getLinkUrl());
        }
        return super.shareToWeibo(item);
    }
    
    @Override
    public boolean onShareStart(ShareItem item) {
        // Types 0, 1, 3 and 4 take the Tencent content and type 5 the Weibo content; any other
        // type, 6 included, falls back to the default content.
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
        default:
            shareData = defaultContent;
            break;
        }
        return super.onShareStart(item);
    }
    
}
