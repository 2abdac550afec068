/*
 * Share case holding separate default, Tencent and Weibo contents, with shareData starting as the
 * default. QQ, Qzone and other-app shares send whatever shareData currently holds, and subclasses
 * reassign it per platform in onShareStart. WeChat and Weibo are left to the base, which sends
 * nothing.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;

/**
 *   model: ShareCustomContent
 *   按渠道分别设置分享内容的分享
 */

public class MultiSourceShare<T extends ShareCustomContent> extends BaseShareController<ShareCustomContent> {
    
    /**
     * Also the initial shareData, since the constructor passes the same object to super.
     */
    protected ShareCustomContent defaultContent;    //默认
    protected ShareCustomContent tencentContent;    //腾讯系
    protected ShareCustomContent weiboContent;      //微博系
    
    public MultiSourceShare(ShareCustomContent sd, ShareCustomContent tencentSd, ShareCustomContent weiboSd) {
        super(sd);
        this.defaultContent = sd;
        this.tencentContent = tencentSd;
        this.weiboContent = weiboSd;
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        getSecondaryEngine().shareCustomContent((ShareCustomContent) shareData);
        return super.shareToQq(item);
    }
    
    @Override
    public boolean shareToQzone(ShareItem item) {
        getTertiaryEngine().shareCustomContent((ShareCustomContent) shareData);
        return super.shareToQzone(item);
    }
    
    @Override
    public boolean shareToOther(ShareItem item) {
        // Other apps get all four fields through ShareUtils.shareCustom, unlike the text-only
        // intent in CustomContentShare.
        ShareUtils.shareCustom(getActivity(), ((ShareCustomContent) shareData).getTitle(),
                ((ShareCustomContent) shareData).getContent(),
                ((ShareCustomContent) shareData).getPicUrl(),
                ((ShareCustomContent) shareData).getLinkUrl());
        return super.shareToOther(item);
    }
}
