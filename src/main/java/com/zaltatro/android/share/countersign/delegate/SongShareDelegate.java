/*
 * Adapts the song share dialog so that the counter-sign entry (type 9) leads the panel and the
 * type 8 entry is removed. A tap first needs network access and an online environment. A
 * counter-sign tap then saves the key type from the hosting intent to the disk cache and closes,
 * while any other tap posts DismissEvent and goes to the base dialog.
 */
package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.share.countersign.CounterSignShareManager;
import com.zaltatro.android.share.countersign.CounterSignTrace;
import com.zaltatro.android.share.countersign.event.DismissEvent;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.handler.SongShareDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * @desc: 分享歌曲
 */

public class SongShareDelegate extends SongShareDialog<ShareSong> {

    private Object params = null;
    private ShareSong shareSong = null;

    /**
     * baseHashMap is only forwarded to the base dialog.
     */
    public SongShareDelegate(ShareSong shareData, HashMap<String, Object> baseHashMap, Object params) {
        super(shareData, baseHashMap);
        this.params = params;
        this.shareSong = shareData;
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
        // Stops at the first type 8 item, so the size captured before the loop is never used after
        // the list shrinks.
        for (int i = 0; i < size; i++) {
            if (list.get(i).getType() == 8) {
                list.remove(i);
                break;
            }
        }

        // Added at index 0 after the removal, so types [8, 1, 2] become [9, 1, 2].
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
        // Without network a toast is shown, and offline the offline tip is shown; nothing is
        // traced, and true is returned.
        if (!AppInfoUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showOfflineTip(getContext());
        } else {

            CounterSignTrace.traceChannel(item.getType());
            if (item.getType() == 9) {
                // initShareHandler always returns true, so a counter-sign tap always ends in
                // finishSafely without DismissEvent.
                if (initShareHandler()) {
                    finishSafely();
                }
            } else {
                EventBus.getDefault().post(new DismissEvent());
                // Only non-counter-sign taps take the base handler's result as the return value.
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
    protected boolean initShareHandler() {
        // Copies the intent's key type, or -2 when it is absent, into the disk cache under the
        // same key.
        CounterSignShareManager.saveToDiskCache("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", getActivity().getIntent().getIntExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2));
        return true;
    }
}
