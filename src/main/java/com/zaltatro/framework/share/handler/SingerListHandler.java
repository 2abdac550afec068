/*
 * Shares a singer to WeChat, Weibo, QQ, Qzone and other apps. A ShareStatsReporter is built during
 * construction and its APM record is created in onShareStart. The WeChat, QQ and Qzone paths
 * attach that record before sharing. The other-app path queues a trace event and shows a failure
 * toast if the share throws. Each override ends by returning the base controller's result.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareMessageHelper;
import com.zaltatro.framework.share.entity.SingerList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

import java.util.HashMap;

public class SingerListHandler<T extends SingerList> extends BaseShareController<SingerList> {
    private ShareStatsReporter shareStats;

    public SingerListHandler(SingerList shareParams) {
        // Delegates to the two-argument constructor, so the reporter is set up only once.
        this(shareParams, null);
    }

    public SingerListHandler(SingerList shareParams, HashMap<String, Object> paramsMap) {
        super(shareParams, paramsMap);

        initShareStats();
    }

    private void initShareStats() {
        shareStats = new ShareStatsReporter(shareData);
    }

    @Override
    public boolean onShareStart(ShareItem shareItem) {
        shareStats.createApmRecord();
        return super.onShareStart(shareItem);
    }

    @Override
    protected boolean shareToWeixin(final boolean isFriend) {
        final boolean isTimeline = !isFriend;//是微信好友，该值就为false

        shareStats.reportWeixinShare(isTimeline, getWxApi());
        getWxApi().shareSinger(activity, isTimeline, shareData.getSingerId(),
                shareData.getKeyword(), shareData.getImageUrl(), shareData.getImagePath());

        return super.shareToWeixin(isFriend);
    }

    @Override
    public boolean shareToWeibo(ShareItem shareItem) {
        // Weibo takes the whole share data and files no APM report.
        getShareEngine().shareSingerList(shareData);

        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {
        shareStats.reportQqShare(getSecondaryEngine());

        getSecondaryEngine().shareSinger(shareData.getSingerId(), shareData.getKeyword(), shareData.getImageUrl(),
                shareData.getImagePath());

        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {
        shareStats.reportQzoneShare(getTertiaryEngine());
        getTertiaryEngine().shareSingerList(shareData);

        return super.shareToQzone(shareItem);
    }

    @Override
    public boolean shareToOther(ShareItem shareItem) {
        // The trace event is queued before the attempt, so it is counted even when the share
        // fails.
        BackgroundServiceUtil.trace(new SourceTask(getContext(), EasyTraceEvents.SHARE_SINGER_OTHER));
        // Any exception from shareSinger is caught, and the toast is posted through runOnUiThread
        // so it is shown on the UI thread. The base result is returned either way.
        try{
            ShareMessageHelper.shareSinger(getActivity(), shareData.getSingerId(),shareData.getKeyword());
        }catch (Exception e){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(), R.string.share_failed);
                }
            });
        }
        return super.shareToOther(shareItem);
    }
}
