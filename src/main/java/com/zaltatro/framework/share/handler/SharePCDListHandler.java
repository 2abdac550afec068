/*
 * Shares a PC default playlist, given by vmid, user id, nickname and source name, with each
 * channel handing those four fields to its engine or to ShareUtils and then returning the base
 * result. No APM or trace records are made here. The constructor fills in a default nickname when
 * the nickname is blank.
 */
package com.zaltatro.framework.share.handler;

import android.text.TextUtils;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.SharePCDList;

import java.util.List;

public class SharePCDListHandler<T extends SharePCDList> extends BaseShareController<SharePCDList> {
    public SharePCDListHandler(SharePCDList shareData) {
        super(shareData);
        initNickname();
    }


    /**
     * shareData must be non-null here, because getNickname runs before the null check. The trimmed
     * value is only used for the emptiness test, so a blank or all-space nickname becomes the
     * default and any other nickname is kept unchanged.
     */
    private void initNickname() {
        //初始化默认分享昵称
        String nickname = shareData.getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            nickname = nickname.trim();
        }

        if (shareData != null && TextUtils.isEmpty(nickname)) {
            shareData.setNickname("乐听用户");
        }
    }

    @Override
    public boolean onShareStart(ShareItem shareItem) {
        return super.onShareStart(shareItem);
    }

    /**
     * 分享到微信
     */
    @Override
    protected boolean shareToWeixin(final boolean isFriend) {
        // !isFriend selects the timeline target; WeChat friends get false.
        getWxApi().sharePcPlaylist(activity, !isFriend,
                shareData.getVmid(), shareData.getUserid(),
                shareData.getNickname(), shareData.getSourceName());

        return super.shareToWeixin(isFriend);
    }

    /**
     * 分享到微博
     */
    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        // Each engine gets a channel tag as its last argument: "sina" here, then "qq_client" for
        // QQ and "qzone" for Qzone.
        getShareEngine().sharePcDefaultList(activity, shareData.getVmid(), shareData.getUserid(),
                shareData.getNickname(), shareData.getSourceName(), "sina");
        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        getSecondaryEngine().sharePcList(activity, shareData.getVmid(), shareData.getUserid(),
                shareData.getNickname(), shareData.getSourceName(), "qq_client");
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        getTertiaryEngine().sharePcDefaultList(activity, shareData.getVmid(), shareData.getUserid(),
                shareData.getNickname(), shareData.getSourceName(), "qzone");
        return super.shareToQzone(shareItem);
    }

    @Override
    public boolean shareToOther(ShareItem shareItem) {
        // The other-app path takes the same four fields but no channel tag.
        ShareUtils.doSharePCDefaultList(activity, shareData.getVmid(), shareData.getUserid(),
                shareData.getNickname(), shareData.getSourceName());
        return super.shareToOther(shareItem);
    }

    @Override
    protected List<ShareItem> buildShareItems() {
        return super.buildShareItems();
    }
}
