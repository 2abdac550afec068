/*
 * Defines a fixed set of trace sources, each pairing a numeric id with the snake_case label passed
 * to StatRecord's constructor. Names group by prefix: chainnet and unicom for carrier tips,
 * unprefixed download and wifi-only tips, MV download and sharing.
 */
package com.zaltatro.common.statistics.trace;

/**
 * Where a traced event comes from (the download, share and data-usage tip actions): an id and a
 * label, as the trace events report them.
 */
public class TraceSource extends StatRecord {

    /**
     * Ids run from 1 to 25 in the alphabetical order of the labels, with no gaps or repeats. A new
     * source needs an unused id, since a reused one could not be told apart by id.
     */
    public static final TraceSource CHAINNET_DOWNLOAD_TIP_BUY = new TraceSource(1, "chainnet_download_tip_buy");
    public static final TraceSource CHAINNET_DOWNLOAD_TIP_SHOW = new TraceSource(2, "chainnet_download_tip_show");
    public static final TraceSource CHAINNET_PLAY_TIP_BUY = new TraceSource(3, "chainnet_play_tip_buy");
    public static final TraceSource CHAINNET_PLAY_TIP_SHOW = new TraceSource(4, "chainnet_play_tip_show");
    public static final TraceSource CHAINNET_WIFI_ONLY_TIP_BUY = new TraceSource(5, "chainnet_wifi_only_tip_buy");
    public static final TraceSource CHAINNET_WIFI_ONLY_TIP_SHOW = new TraceSource(6, "chainnet_wifi_only_tip_show");
    /**
     * The unprefixed download sources cover a download's start and result, and a tip with
     * continue, show and stop actions.
     */
    public static final TraceSource DOWNLOAD_RESULT = new TraceSource(7, "download_result");
    public static final TraceSource DOWNLOAD_START = new TraceSource(8, "download_start");
    public static final TraceSource DOWNLOAD_TIP_CONTINUE = new TraceSource(9, "download_tip_continue");
    public static final TraceSource DOWNLOAD_TIP_SHOW = new TraceSource(10, "download_tip_show");
    public static final TraceSource DOWNLOAD_TIP_STOP = new TraceSource(11, "download_tip_stop");
    public static final TraceSource MV_DOWNLOAD = new TraceSource(12, "mv_download");
    /**
     * Each carrier tip pairs a show event with the user's choice of buy, continue or stop. The
     * carrier wifi-only tips record only buy and show.
     */
    public static final TraceSource UNICOM_DOWNLOAD_TIP_BUY = new TraceSource(13, "unicom_download_tip_buy");
    public static final TraceSource UNICOM_DOWNLOAD_TIP_CONTINUE = new TraceSource(14, "unicom_download_tip_continue");
    public static final TraceSource UNICOM_DOWNLOAD_TIP_SHOW = new TraceSource(15, "unicom_download_tip_show");
    public static final TraceSource UNICOM_DOWNLOAD_TIP_STOP = new TraceSource(16, "unicom_download_tip_stop");
    public static final TraceSource UNICOM_PLAY_TIP_BUY = new TraceSource(17, "unicom_play_tip_buy");
    public static final TraceSource UNICOM_PLAY_TIP_CONTINUE = new TraceSource(18, "unicom_play_tip_continue");
    public static final TraceSource UNICOM_PLAY_TIP_SHOW = new TraceSource(19, "unicom_play_tip_show");
    public static final TraceSource UNICOM_PLAY_TIP_STOP = new TraceSource(20, "unicom_play_tip_stop");
    public static final TraceSource UNICOM_WIFI_ONLY_TIP_BUY = new TraceSource(21, "unicom_wifi_only_tip_buy");
    public static final TraceSource UNICOM_WIFI_ONLY_TIP_SHOW = new TraceSource(22, "unicom_wifi_only_tip_show");
    /**
     * The unprefixed wifi-only tip records close and disable instead of buy.
     */
    public static final TraceSource WIFI_ONLY_TIP_CLOSE = new TraceSource(23, "wifi_only_tip_close");
    public static final TraceSource WIFI_ONLY_TIP_DISABLE = new TraceSource(24, "wifi_only_tip_disable");
    /**
     * The only sharing source, and the one with the highest id, 25.
     */
    public static final TraceSource WX_SHARE_SUCCESS = new TraceSource(25, "wx_share_success");

    /**
     * Private, so the constants above are the whole set of sources.
     */
    private TraceSource(int id, String label) {
        super(id, label);
    }
}
