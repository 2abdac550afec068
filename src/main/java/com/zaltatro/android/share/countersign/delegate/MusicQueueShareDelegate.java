/*
 * Drives the share panel for a play queue. The panel gets the counter-sign entry first and loses
 * the type 8 entry; taps must pass a network check and an online check, and a counter-sign tap
 * saves the intent's key type and closes. When the share data is a MusicQueeuShareList, the
 * constructor stores params into it, and each channel override (WeChat, Weibo, QQ, Qzone, other)
 * first sends the queue through its own call and then still runs the base implementation. For any
 * other ShareList these overrides only defer to the base class.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.text.TextUtils;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.share.countersign.CounterSignShareManager;
import com.zaltatro.android.share.countersign.CounterSignTrace;
import com.zaltatro.android.share.countersign.event.DismissEvent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.handler.BaseShareController;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @desc: 歌队列分享
 */

public class MusicQueueShareDelegate extends BaseShareController<ShareList> {

    private ShareList shareList;
    private Object params;
    private int shareType = -2;


    public MusicQueueShareDelegate(ShareList shareData, int type, Object params) {
        super(shareData);
        this.shareList = shareData;
        this.shareType = type;
        this.params = params;
        // Must run after params is assigned; otherwise null would be copied into the share list.
        bindQueueParams();
    }

    private void bindQueueParams() {
        // A plain ShareList is left untouched and carries no params.
        if (shareList != null && shareList instanceof MusicQueeuShareList) {
            ((MusicQueeuShareList) shareList).setParams(params);
        }
    }

    /**
     * 构造分享面板展示数据
     *
     * @return 分享面板展示数据
     */
    @Override
    protected List<ShareItem> buildShareItems() {
        List<ShareItem> list = super.buildShareItems();
        // 移除类型为8的分享项,并在首位加入酷口令分享项(类型9)
        int size = list.size();
        // Only the first type 8 item is dropped, and the break right after the removal keeps the
        // loop from indexing past the shortened list.
        for (int i = 0; i < size; i++) {
            if (list.get(i).getType() == 8) {
                list.remove(i);
                break;
            }
        }

        // Placed at index 0 after the removal, so base types [1, 8, 2] end up as [9, 1, 2].
        list.add(0, new ShareItem(com.zaltatro.shiqu.R.drawable.icon_share_countersign_selector, KGApplication.getContext().getString(R.string.ku_countersign), 9));
        return list;
    }

    /**
     * 重写分享事件
     *
     * @param item
     * @return
     */
    @Override
    protected boolean handleShareItem(ShareItem item) {
        boolean bool = true;
        // With no network a toast is shown, and offline the offline tip is shown; neither case
        // traces or shares anything, and both return true.
        if (!AppInfoUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showOfflineTip(getContext());
        } else {

            CounterSignTrace.traceChannel(item.getType());
            if (item.getType() == 9) {
                // saveKeyType always returns true, so finishSafely always follows a counter-sign
                // tap, and the base handler is never reached for type 9.
                if (saveKeyType()) {
                    finishSafely();
                }
            } else {
                // Other channels post DismissEvent before the base handler dispatches the item,
                // and its result becomes the return value.
                EventBus.getDefault().post(new DismissEvent());
                bool = super.handleShareItem(item);
            }
        }
        return bool;
    }

    /**
     * 保存分享类型
     *
     * @return 始终为true
     */
    protected boolean saveKeyType() {
        // Falls back to -2 when the intent lacks the extra, and writes the value under the same
        // key name.
        CounterSignShareManager.saveToDiskCache("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", getActivity().getIntent().getIntExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2));
        return true;
    }

    @Override
    protected boolean shareToWeixin(boolean isFriend) {
        // A friend share maps to timeline false, and a non-friend share maps to timeline true.
        boolean timeline = !isFriend;
        if (shareList instanceof MusicQueeuShareList) {
            getWxApi().shareCountersign(activity, timeline, shareList.getDisplayName(), shareList.getImgUrl(),
                    shareList.getImgPath(), shareList.getName(), ((MusicQueeuShareList) shareList).getParams());
        }
        // The base WeChat share runs in every case, after the queue-specific call when there is
        // one.
        return super.shareToWeixin(isFriend);
    }

    @Override
    public boolean shareToWeibo(ShareItem item) {
        if (shareList instanceof MusicQueeuShareList) {
            getShareEngine().shareCountersignList(getActivity(), (MusicQueeuShareList) shareList);
        }
        return super.shareToWeibo(item);
    }

    @Override
    public boolean shareToQq(ShareItem item) {
        if (shareList instanceof MusicQueeuShareList) {
            getSecondaryEngine().shareMusicQueue((MusicQueeuShareList) shareList);
        }
        return super.shareToQq(item);
    }

    @Override
    public boolean shareToQzone(ShareItem item) {
        if (shareList instanceof MusicQueeuShareList) {
            getTertiaryEngine().shareQueueList((MusicQueeuShareList) shareList);
        }
        return super.shareToQzone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        if (shareList instanceof MusicQueeuShareList) {
            // The text built from the display name and params is sent by intent only when it is
            // non-empty; the base other-share still runs afterwards.
            String ctn = ShareUtils.shareQueue(getActivity(), shareList.getDisplayName(), ((MusicQueeuShareList) shareList).getParams());
            if (!TextUtils.isEmpty(ctn))
                ShareUtils.shareTextByIntent(getContext(), ctn);
        }
        return super.shareToOther(item);
    }
}
