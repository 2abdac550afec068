/*
 * Base trace event for song sources, extended by FtTask and MusicActionTask. assembleKeyValueList
 * adds a fixed "ehc" of "-1", and adds "ivar1" only when that value is zero or more. selectSource
 * sets the inherited source to a Chinese page path chosen by a code from 0 to 13.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

public class SourceTask extends ItemTraceEvent {

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.put("ehc","-1");
        if (ivar1Value >= 0) {
            mKeyValueList.putInt("ivar1", ivar1Value);
        }
    }

    /**
     * The -1 default keeps ivar1 out of the payload.
     */
    private int ivar1Value = -1;

    public SourceTask(Context context, StatRecord item) {
        super(context, item);
    }

    public SourceTask(Context context, StatRecord item, String dest) {
        super(context, item, dest);
    }

    /**
     * Returns this for chaining; for example, selectSource(2) sets "/搜索" (search). A code outside
     * 0 to 13 matches no case and leaves the current source unchanged.
     */
    public SourceTask selectSource(int listener) {
        switch (listener) {
            case 0:
                source = "/本地音乐";
                break;
            case 1:
                source = "/乐库";
                break;
            case 2:
                source = "/搜索";
                break;
            case 3:
                source = "/歌曲列表";
                break;
            case 4:
                source = "/播放页";
                break;
            case 5:
                source = "/猜你喜欢";
                break;
            case 6:
                source = "/我喜欢";
                break;
            case 7:
                source = "/收藏列表";
                break;
            case 8:
                source = "/下载管理";
                break;
            case 9:
                source = "/最近播放";
                break;
            case 10:
                source = "/我的歌单";
                break;
            case 11:
                source = "/自建的歌单";
                break;
            case 12:
                source = "/收藏的歌单";
                break;
            case 13:
                source = "/本地音乐搜索";
                break;
        }
        return this;
    }
}
