/*
 * Keeps one ShareStats APM record per share attempt and picks its metric from the runtime type of
 * the share data. createApmRecord must come first: it picks the metric and starts timing. The
 * report methods then set the channel and a tab and hand the record to that channel's helper, and
 * reportError records a failure. If createApmRecord was never called, or the data matched none of
 * its types, the record stays null and every other method does nothing.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.wxapi.WeChatShareHelper;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.framework.share.action.ShareController;
import com.zaltatro.framework.share.action.ShareController2;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareLyric;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.SharePCDList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.SingerList;
import com.zaltatro.framework.statistics.apm.ShareStats;

public class ShareStatsReporter<T> {
    private T shareData;
    /**
     * Null until createApmRecord matches a type; a later call replaces it with a fresh record.
     */
    private ShareStats apmRecord;


    public ShareStatsReporter(T shareData) {
        this.shareData = shareData;
    }

    public ShareStats getApmRecord() {
        return apmRecord;
    }


    public void createApmRecord() {
        if (shareData instanceof ShareSong) {
            apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_SINGLE_SONG);
        } else if (shareData instanceof ShareList) {
            // ctype 1 counts as a playlist; any other value, 0 included, counts as an album.
            if (((ShareList) shareData).getCType() == 1) {
                apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_PLAYLIST); //歌单 ctype ==1
            } else {
                apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_ALBUM); //专辑
            }
        } else if (shareData instanceof RankList) {
            apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_PAIHANGBANG);
        } else if (shareData instanceof SingerList) {
            apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_SINGER);
        } else if (shareData instanceof ShareLyric) {
            apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_LYRIC);
        } else if (shareData instanceof MV) {
            apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_MV);
        } else if(shareData instanceof SharePCDList) {
            // PC default lists are counted under the playlist metric.
            apmRecord = new ShareStats(ApmDataEnum.APM_TING_SHARE_PLAYLIST);
        }

        // Timing starts only when a record was created, so unmatched data types leave nothing
        // started.
        if (apmRecord != null) {
            apmRecord.markStart();
        }
    }

    /**
     * Weibo only records the channel and tab for song shares and does not hand the record to any
     * helper.
     */
    public void reportWeiboShare() {
        if (shareData instanceof ShareSong) {
            ShareSong shareSong = (ShareSong) shareData;
            if (apmRecord != null) {
                apmRecord.setShareChannel("weibo");
                apmRecord.setTab(shareSong.shareTab);
            }
        }
    }

    public void reportWeixinShare(boolean isTimeline, WeChatShareHelper weChatShareHelper) {
        // A null helper also stops the method early, so the channel is left unset on the record.
        if (apmRecord == null || weChatShareHelper == null) {
            return;
        }
        apmRecord.setShareChannel(isTimeline ? "wxtimeline" : "weixin");
        weChatShareHelper.setApmSupport(apmRecord);

        // Songs use their own shareTab; lists, rank lists and singers use 23; lyrics and MVs use
        // 24. PC default lists and other types leave the tab unset.
        if (shareData instanceof ShareSong) {
            apmRecord.setTab(((ShareSong) shareData).shareTab);
        } else if (shareData instanceof ShareList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof RankList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof SingerList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof ShareLyric) {
            apmRecord.setTab(24);
        } else if (shareData instanceof MV) {
            apmRecord.setTab(24);
        }
    }

    /**
     * This mapping matches WeChat except that lyrics get no tab here.
     */
    public void reportQzoneShare(ShareController2 shareController) {
        if (apmRecord == null || shareController == null) {
            return;
        }
        apmRecord.setShareChannel("qzone");
        shareController.setStatsSupporter(apmRecord);

        if (shareData instanceof ShareSong) {
            apmRecord.setTab(((ShareSong) shareData).shareTab);
        } else if (shareData instanceof ShareList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof RankList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof SingerList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof ShareLyric) {
            // lyric shares to qzone carry no tab
        } else if (shareData instanceof MV) {
            apmRecord.setTab(24);
        }
    }

    /**
     * QQ uses the same tab mapping as WeChat, lyrics included.
     */
    public void reportQqShare(ShareController shareController) {
        if (apmRecord == null || shareController == null) {
            return;
        }
        apmRecord.setShareChannel("qq");
        shareController.setApmSupporter(apmRecord);

        if (shareData instanceof ShareSong) {
            apmRecord.setTab(((ShareSong) shareData).shareTab);
        } else if (shareData instanceof ShareList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof RankList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof SingerList) {
            apmRecord.setTab(23);
        } else if (shareData instanceof ShareLyric) {
            apmRecord.setTab(24);
        } else if (shareData instanceof MV) {
            apmRecord.setTab(24);
        }
    }

    /**
     * A failure is recorded only when a record exists, so calling this before createApmRecord does
     * nothing.
     */
    public void reportError(String error) {
        if (apmRecord != null) {
            apmRecord.reportFailure(error);
        }
    }
}
