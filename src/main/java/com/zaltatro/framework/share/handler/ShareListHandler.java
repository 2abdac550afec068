/*
 * Shares a playlist or album to WeChat, Weibo, QQ, Qzone, other apps and in-app friends, with each
 * channel override doing its own work and then returning the base controller's result.
 * Construction puts in a default nickname when the share data's name is blank. onShareStart
 * creates an APM record through ShareStatsReporter. The WeChat, QQ and Qzone paths attach that
 * record to their engine before sharing, so onShareStart has to run first for those stats to be
 * filled. The WeChat, Weibo and other-app paths also queue a TraceRecord on the background
 * service.
 */
package com.zaltatro.framework.share.handler;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.entity.TraceRecord;
import com.zaltatro.framework.statistics.easytrace.task.ShareTask;
import com.zaltatro.shiqu.R;

import java.util.HashMap;
import java.util.List;

public class ShareListHandler<T extends ShareList> extends BaseShareController<ShareList> {
    /**
     * Raw-typed reporter built in initShareHandler; it holds the one APM record shared by
     * onShareStart and the channel methods.
     */
    private ShareStatsReporter shareStats;

    public ShareListHandler(ShareList shareParams) {
        this(shareParams, null);

        initShareHandler();
    }

    public ShareListHandler(ShareList shareParams, HashMap<String, Object> paramsMap) {
        super(shareParams, paramsMap);

        initShareHandler();
    }

    /**
     * The name is trimmed only to test it and is never written back, so a real name keeps its
     * spaces. A null name, or one like "   " that trims to "", is replaced with the default
     * nickname.
     */
    private void initShareHandler() {
        shareStats = new ShareStatsReporter(shareData);
        //初始化默认分享昵称
        String nickName = shareData != null ? shareData.getName() : null;
        if (!TextUtils.isEmpty(nickName)) {
            nickName = nickName.trim();
        }

        if (shareData != null && TextUtils.isEmpty(nickName)) {
            shareData.setName("乐听用户");
        }
    }

    @Override
    public boolean onShareStart(ShareItem shareItem) {
        shareStats.createApmRecord();
        return super.onShareStart(shareItem);
    }

    /**
     * 分享到微信
     */
    @Override
    protected boolean shareToWeixin(final boolean isFriend) {
        final boolean isTimeline = !isFriend;//是微信好友，该值就为false
        int type = 2;//默认为歌单
        // Type is 4 for albums and 2 otherwise; a null bill type gives 2, since
        // "album".equals(null) is false.
        if ("album".equals(shareData.getBillType())) {//专辑
            type = 4;
        }
        TraceRecord statisticsEntity = new TraceRecord(shareData.getSource(),
                isTimeline ? "微信朋友圈" : "微信好友", type, shareData.getDisplayName());
        statisticsEntity.setSourceHash(shareData.getSourceHash());
        BackgroundServiceUtil.trace(new ShareTask(activity,statisticsEntity));

        // This runs before shareBills so the record is attached to the helper before the share
        // starts; it does nothing if onShareStart created no record.
        shareStats.reportWeixinShare(isTimeline, getWxApi());
        getWxApi().shareBills(activity, isTimeline,
                shareData.getBillId(), shareData.getBillType(), shareData.getDisplayName(),
                shareData.getImgUrl(), shareData.getImgPath(), shareData.getCType(), shareData.getSuid(),
                shareData.getSlid(), shareData.getName());

        return super.shareToWeixin(isFriend);
    }

    /**
     * 分享到微博
     */
    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        int type = 2;//默认为歌单
        if ("album".equals(shareData.getBillType())) {//专辑
            type = 4;
        }
        TraceRecord statisticsEntity = new TraceRecord(shareData.getSource(), "新浪微博", type, shareData.getDisplayName());
        statisticsEntity.setSourceHash(shareData.getSourceHash());
        BackgroundServiceUtil.trace(new ShareTask(activity,statisticsEntity));

        // Weibo gets the whole share data and files no APM report, only the trace record above.
        getShareEngine().shareList(activity, shareData);

        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        // QQ and Qzone attach the APM record to their engine first, the same way the WeChat path
        // does.
        shareStats.reportQqShare(getSecondaryEngine());
        getSecondaryEngine().shareList(shareData);
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        shareStats.reportQzoneShare(getTertiaryEngine());
        getTertiaryEngine().shareSongList(shareData);
        return super.shareToQzone(shareItem);
    }

    @Override
    public boolean shareToOther(ShareItem shareItem) {
        int type = 2;//默认为歌单
        if ("album".equals(shareData.getBillType())) {//专辑
            type = 4;
        }
        TraceRecord statisticsEntity = new TraceRecord(shareData.getSource(), "其他", type, shareData.getDisplayName());
        statisticsEntity.setSourceHash(shareData.getSourceHash());
        BackgroundServiceUtil.trace(new ShareTask(activity,statisticsEntity));

        ShareUtils.shareBill(activity, shareData.getBillId(), shareData.getBillType(), shareData.getDisplayName(),
                shareData.getImgUrl(), shareData.getImgPath(), shareData.getCType(), shareData.getSuid(), shareData.getSlid(), shareData.getName());

        return super.shareToOther(shareItem);
    }

    @Override
    public boolean shareToAppFriend(ShareItem shareItem) {
        // This overwrites the name with the current user id, so any later channel call on this
        // handler sends the id instead of the nickname.
        shareData.setName(String.valueOf(UserSettings.getCurrentUserId()));
        return super.shareToAppFriend(shareItem);
    }

    @Override
    protected List<ShareItem> buildShareItems() {
        List<ShareItem> shareItems = super.buildShareItems();

        // The in-app friend item (id 8) is inserted at index 5 only when a user id exists; add(5,
        // ...) requires the base list to hold at least five items.
        if (UserSettings.hasUserId()) {
            ShareItem item = new ShareItem(
                    R.drawable.comm_share_logo_kugou_selector, "乐听好友",
                    8);

            shareItems.add(5, item);
        }
        return shareItems;
    }
}
