/*
 * Sends avatar-related exception reports through StatisticsSender, with delivery gated by
 * SendPolicy. The instance owns a URL callback to hand to network requests. That callback
 * remembers the latest started or changed URL. Each report attaches that remembered URL to the
 * event id and content the caller supplies, and logs them before sending asynchronously.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.utils.DebugLog;

/**
 * 大头像相关的异常统计上报类
 */
public class AvatarStats {
    public static int eidAvatarUploadFail = 1000181;
    public static int eidAvatarUploadTimeout = 1000182;
    public static int eidAvatarCrop = 1000184;
    public static int eidAvatarSetOk = 1200012;
    public static int eidAvatarSetFail = 1200013;
    public static int eidAvatarDownload = 1200014;
    public static int eidAvatarCache = 1200015;
    public static int eidAvatarReport = 1200004;
    private Context context;
    private NetworkRequestTypes.UrlCallback urlCallback;

    public AvatarStats(Context cxt) {
        context = cxt;
        urlCallback = new NetworkRequestTypes.UrlCallback() {
            // Starts empty, so a report made before any onUrlStart or onUrlChange carries an empty
            // request URL.
            String currentUrl = "";

            @Override
            public void onUrlStart(String url) {
                currentUrl = url;
            }

            @Override
            public void onUrlChange(String url) {
                currentUrl = url;
            }

            // Ignores defaultUrl and returns the last recorded URL, so the null passed by the
            // report methods has no effect.
            @Override
            public String getUrl(String defaultUrl) {
                return currentUrl;
            }

            // Results are ignored, and neither success nor failure clears the remembered URL.
            @Override
            public void onUrlResult(String url, boolean succ) {
            }
        };
    }

    public NetworkRequestTypes.UrlCallback getUrlCallback() {
        return urlCallback;
    }

    public void reportError(int eid, String content) {
        ExceptionData ed = new ExceptionData(11, eid);
        ed.setContent(content);
        ed.setRequestUrl(urlCallback.getUrl(null));
        DebugLog.logInfoDefault("大头像异常上报 content:" + content + "  URL:" + ed.getRequestUrl() + "  eid:" + eid);
        StatisticsSender.sendAsync(new SendPolicy(context, ed));
    }

    /**
     * Same as reportError, except that a status code is also set on the record and logged.
     */
    public void reportErrorWithStatus(int eid, String content, int status) {
        ExceptionData ed = new ExceptionData(11, eid);
        ed.setContent(content);
        ed.setRequestUrl(urlCallback.getUrl(null));
        ed.setStatus(status);
        DebugLog.logInfoDefault("大头像异常上报 content:" + content + "  URL:" + ed.getRequestUrl() + "  eid:" + eid + " status : " + status);
        StatisticsSender.sendAsync(new SendPolicy(context, ed));
    }
}
