/*
 * Song-action trace event built on SourceTask. assembleKeyValueList adds fixed "sty" and "fs"
 * labels and the list index as "ivar1". It adds "cus" only for the customValueAction event, and
 * "ivar5" from the selection mode. The static toTaskDataList converts songs into
 * MusicActionTaskData: a LocalMusic that has a file supplies its hash and a file type derived from
 * that file, while every other song uses its hash value and file type 2.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.entity.MusicActionTaskData;

import java.util.ArrayList;
import java.util.List;

public class MusicActionTask extends SourceTask {

    /**
     * Passes a null context and item to SourceTask; being protected, it can be called only from
     * subclasses or this package.
     */
    protected MusicActionTask(){
        super(null, null);
    }

    public enum SelectMode {
        Single,
        Mutil,
        ALl,
    }

    public int listIndex;

    public String customValue;

    private SelectMode selectMode;

    /**
     * Delegates to withSource, which calls super.setSource and returns this. Calling setSource
     * there instead of super.setSource would recurse without end.
     */
    @Override
    public ItemTraceEvent setSource(String source)
    {
        return withSource(source);
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.put("sty", "音频");
        mKeyValueList.put("fs", "成功");
        mKeyValueList.putInt("ivar1", listIndex);
        // customValue is ignored for any other event even when set; the check compares ids, so any
        // item with the same id as customValueAction qualifies.
        if (!TextUtils.isEmpty(customValue) && EasyTraceEvents.customValueAction.getId() == mItem.getId())
            mKeyValueList.put("cus", customValue);
        if (selectMode != null) {
            switch (selectMode) {
                case Single:
                    mKeyValueList.put("ivar5", "单选");
                    break;
                case Mutil:
                    mKeyValueList.put("ivar5", "多选");
                    break;
                case ALl:
                    mKeyValueList.put("ivar5", "全选");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null list yields an empty list rather than null, and the output keeps the input order. A
     * null element reaches toTaskData and takes the non-LocalMusic branch, where
     * data.getHashValue() is called on it.
     */
    public static ArrayList<MusicActionTaskData> toTaskDataList(List<? extends KGMusic> musicList) {
        ArrayList<MusicActionTaskData> musicData = new ArrayList<MusicActionTaskData>();
        if (musicList != null) {
            for (KGMusic music : musicList) {
                musicData.add(toTaskData(music));
            }
        }
        return musicData;

    }

    /**
     * 歌曲hash	歌曲名	文件类型	专辑名	歌手名
     */
    private static MusicActionTaskData toTaskData(KGMusic data) {
        MusicActionTaskData musicData = new MusicActionTaskData();
        if (data instanceof LocalMusic) {
            if (((LocalMusic) data).getFile() != null) {
                musicData.hash = ((LocalMusic) data).getFile().getFileHash();
                musicData.songName = data.getSongName();
                // First maps the file's bitrate and extension to a quality, then maps that quality
                // to a level for the extension.
                musicData.fileType = MusicUtils.getQualityLevelForExt(MusicUtils.getQualityForBitrate(((LocalMusic) data).getFile().getBitrate(), ((LocalMusic) data).getFile().getExtName()), ((LocalMusic) data).getFile().getExtName());
                musicData.albumName = data.getAlbumName();//专辑名
                musicData.singerName = data.getSingerName();//歌手名
            } else {
                musicData.hash = ((LocalMusic) data).getHashValue();
                musicData.songName = data.getSongName();
                musicData.fileType = 2;
                musicData.albumName = data.getAlbumName();//专辑名
                musicData.singerName = data.getSingerName();//歌手名
            }
        } else {
            musicData.hash = data.getHashValue();
            musicData.songName = data.getSongName();
            musicData.fileType = 2;
            musicData.albumName = data.getAlbumName();//专辑名
            musicData.singerName = data.getSingerName();//歌手名
        }
        return musicData;
    }


    public MusicActionTask withSource(String source) {
        super.setSource(source);
        return this;
    }
}
