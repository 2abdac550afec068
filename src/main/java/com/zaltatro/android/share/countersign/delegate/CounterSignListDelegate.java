/*
 * Customises a song-list share panel so that the counter-sign entry (type 9) comes first and the
 * type 8 entry is dropped. A tap must first pass a network check and an online check. A type 9 tap
 * then saves the key type from the hosting intent to the disk cache and closes. Any other tap
 * posts a DismissEvent and goes to the base handler, whose "other" channel is sent here according
 * to the share type given at construction.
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
import com.zaltatro.framework.share.common.ShareMessageHelper;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.handler.ShareListHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @desc: 分享歌单
 */

public class CounterSignListDelegate extends ShareListHandler<ShareList> {

    /**
     * The share data, also passed to the base class; shareToOther sends it through the helper
     * chosen by shareType.
     */
    private ShareList shareList = null;
    /**
     * Picks the helper call in shareToOther: 2, 3 or 4 each send something, while any other value,
     * including the default -2, sends nothing.
     */
    private int shareType = -2;
    private Object params = null;

    public CounterSignListDelegate(ShareList shareData, int type, Object params) {
        super(shareData);
        this.shareList = shareData;
        this.shareType = type;
        this.params = params;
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
        // Only the first type 8 entry is removed, and the break right after the removal keeps the
        // loop from indexing past the shortened list, so the captured size never goes stale.
        for (int i = 0; i < size; i++) {
            if (list.get(i).getType() == 8) {
                list.remove(i);
                break;
            }
        }

        // Inserted at index 0 after the removal, so a base list of types [8, 1, 2] becomes [9, 1,
        // 2].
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
        // Checks run in order: with no network a toast is shown, and offline the offline tip is
        // shown; in both cases nothing is traced or shared and true is still returned.
        if (!AppInfoUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showOfflineTip(getContext());
        } else {

            // Every tap that passes both checks is traced with its channel type, counter-sign taps
            // included.
            CounterSignTrace.traceChannel(item.getType());
            if (item.getType() == 9) {
                if (initShareHandler()) {
                    // The counter-sign path neither posts DismissEvent nor calls the base handler
                    // for the item.
                    finishSafely();
                }
            } else {
                EventBus.getDefault().post(new DismissEvent());
                // Only on this branch does the base handler's result become the return value.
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
        // Reads the key type from the hosting activity's intent, falling back to -2 when the extra
        // is absent, and stores it under the same key name. getActivity() must be non-null here.
        CounterSignShareManager.saveToDiskCache("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", getActivity().getIntent().getIntExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2));
        return true;
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        boolean bool = true;
        try {
            switch (shareType) {
                case 2:
                    ShareMessageHelper.shareSongList(getContext(), shareList);
                    break;
                case 3:
                    ShareMessageHelper.shareAlbum(getContext(), shareList);
                    break;
                case 4:
                    ShareMessageHelper.shareSongListWithCheck(getContext(), shareList);
                    break;
                default:
                    break;
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showFailureToast(getContext(), R.string.share_failed);
                }
            });
        }
        return bool;
    }
}
