/*
 * Lyric trace event. The constructor turns the cache and success inputs into strings, loads the
 * lyric file through LyricLock to classify it by its language types, and stores a non-empty lyric
 * path in the "lyric" preferences under current_lyric_path. assembleKeyValueList reads the current
 * hash from PlaybackServiceUtil and looks the song up through KGMusicDao. Only when the song is
 * found does it add song name, song type, a "pt" value and the lyric type as "vt"; the "pt" value
 * comes from a preferences file under the lyrics directory, keyed by the lyric id.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.SharedPrefUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLock;
import com.zaltatro.framework.lyric.data.language.LanguageType;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

import java.io.File;
import java.util.List;

public class LyricTask extends TraceEvent {

    private EasyTraceEvents traceItem;
    private String lyricId;
    private String cacheFlag;
    private String successFlag;
    /**
     * Holds -1 only until the constructor finishes; every path there sets a value from 0 to 4.
     */
    private int lyricType = -1;
    private boolean includeCache = true;

    public LyricTask(Context context, EasyTraceEvents item, String lyricPath, String kid, boolean isCache, int success) {
        super(context);
        traceItem = item;
        lyricId = kid;
        if (isCache) {
            cacheFlag = "1";
        } else {
            cacheFlag = "0";
        }
        successFlag = success + "";

        LyricLock lock = LyricLock.getInstance();
        List<LanguageType> languageTypeList;
        LyricData lyricData = lock.loadLyric(lyricPath).lyricData;
        if (lyricData != null) {
            languageTypeList = lyricData.getLanguageTypes();
            if (languageTypeList != null && languageTypeList.size() > 0) {
                // 只有一种语言类型，属于单语种歌词
                if (languageTypeList.size() == 1) {
                    lyricType = 1;
                }
                // 有两种语言类型的：含翻译为2，否则为3
                else if (languageTypeList.size() == 2) {
                    if (languageTypeList.contains(LanguageType.Translation))
                        lyricType = 2;
                    else
                        lyricType = 3;
                } else {
                    lyricType = 4; // 多语言歌词(3+)
                }
            } else {
                lyricType = 0;
            }
        } else {
            lyricType = 0;
        }

        if (!StringUtils.isEmpty(lyricPath)) {
            SharedPrefUtil.getInstance(context, "lyric").putString("current_lyric_path", lyricPath);
        }
    }

    @Override
    protected void assembleKeyValueList() {
        mKeyValueList.put("a", traceItem.getId());
        mKeyValueList.put("b", traceItem.getName());
        // The current hash is read again for the song lookup below, so both values reflect
        // playback at the time the payload is assembled, not when the task was created.
        mKeyValueList.put("sh", PlaybackServiceUtil.getCurrentHashvalue());
        mKeyValueList.put("kid", lyricId);
        if (includeCache) {
            mKeyValueList.put("isc", cacheFlag);
        }
        mKeyValueList.put("fs", successFlag);

        KGMusic kgMusic = KGMusicDao.getKGMusicByMusicHash(PlaybackServiceUtil.getCurrentHashvalue());
        if (kgMusic != null) {
            mKeyValueList.put("sn", kgMusic.getSongName());
            mKeyValueList.put("st", kgMusic.getSongType());

            File lyricPrefPath = new PathFile(StoragePaths.ShiquLyricsDir, "/hitlayer/");
            SharedPrefUtil preferences = SharedPrefUtil.fromFile(lyricPrefPath);
            String pt = preferences.getString(lyricId);
            // A missing or empty stored value falls back to the integer 0.
            if (!StringUtils.isEmpty(pt)) {
                mKeyValueList.put("pt", pt.equals("") ? "0" : pt);
            } else {
                mKeyValueList.putInt("pt", 0);
            }
            mKeyValueList.putInt("vt", lyricType);
        }
    }
}
