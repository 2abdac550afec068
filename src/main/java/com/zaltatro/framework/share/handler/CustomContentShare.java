/*
 * Shares one ShareCustomContent the same way for every platform it handles. WeChat gets a web link
 * through the WeChat helper and Weibo an image and link through ShareSender. QQ and Qzone get the
 * whole content through ShareController and ShareController2, and other apps get a text intent.
 * Each method sends first and then returns the base result.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;

import java.util.HashMap;

/**
 *   model: ShareCustomContent
 *   不需指定分享渠道的分享
 */

public class CustomContentShare<T extends ShareCustomContent> extends BaseShareController<ShareCustomContent> {

    public CustomContentShare(ShareCustomContent sd) {
        this(sd, null);
    }

    public CustomContentShare(ShareCustomContent sd,
            HashMap<String, Object> fo) {
        super(sd, fo);
    }

    @Override
    protected boolean shareToWeixin(boolean isFriend) {
        // The helper takes the timeline flag, the opposite of isFriend: a friend share passes false.
        getWxApi().shareWebLink(activity, !isFriend, ((ShareCustomContent) shareData).getTitle(),
                ((ShareCustomContent) shareData).getContent(),
                ((ShareCustomContent) shareData).getPicUrl(),
                ((ShareCustomContent) shareData).getLinkUrl());
        return super.shareToWeixin(isFriend);
    };
    
    @Override
    public boolean shareToWeibo(ShareItem item) {
        
        // Weibo receives title, content, picture URL and link URL unchanged.
        getShareEngine().shareImageAndLink(getActivity(),
                ((ShareCustomContent) shareData).getTitle(),
                ((ShareCustomContent) shareData).getContent(),
                ((ShareCustomContent) shareData).getPicUrl(),
                ((ShareCustomContent) shareData).getLinkUrl());
        return super.shareToWeibo(item);
    }
    
    @Override
    public boolean shareToQq(ShareItem item) {
        // QQ and Qzone go to separate engines, each created on first use by ShareManager.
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
        // Other apps get plain text made of title, one space and link: a title "Song" with link
        // "L" yields "Song L".
        ShareUtils.shareTextByIntent(getContext(), ((ShareCustomContent)shareData).getTitle()+" "+((ShareCustomContent)shareData).getLinkUrl());
        return super.shareToOther(item);
    }
}
