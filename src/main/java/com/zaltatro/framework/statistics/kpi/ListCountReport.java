/*
 * Reports four list counts (a local and a remote list count, each with a matching like count) to
 * the shared statistics URL as a GET request of type 31. The constructor stores the counts, and
 * initParams puts them into mParams next to device and version fields. canSend lets every instance
 * through, the response is only logged, and a failure is dropped.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

public class ListCountReport extends BaseStatisticsTask {
    /**
     * Counts are stored as given with no range check, so a negative value goes out as its decimal
     * text.
     */
    private int localList;
    private int localILike;
    private int remoteList;
    private int remoteILike;

    public ListCountReport(Context context, int localList, int localILike, int remoteList, int remoteILike) {
        super(context);
        this.localList = localList;
        this.localILike = localILike;
        this.remoteList = remoteList;
        this.remoteILike = remoteILike;
    }
    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.COMMON_STATISTICS_URL;
    }

    @Override
    public String getUrl() {
        // The URL is not stored; it is read through ConfigManager with the key that getConfigKey
        // returns.
        return ConfigManager.getInstance().getConfig(getConfigKey());
    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public void doWithResult(byte[] result) {
        // The response is only logged and onFaile is empty, so a failed report is neither retried
        // here nor recorded.
        DebugLog.logInfo("ListCountLog", new String(result));
    }

    @Override
    public void onFaile(String errorInfo) {
    }
    @Override
    public void initParams() {
        SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
        // The IMEI passes through StringUtils.formatImei, and getNettype maps the raw network type
        // into the value the request carries.
        String imei = StringUtils.formatImei(softInfo.getImei()).toString();
        String plat = softInfo.getPlatformId();
        String nettype = softInfo.getNetType();
        // The fixed value 31 marks this record type on the shared statistics endpoint, which
        // StypeReport also posts to with type 1.
        mParams.put("type","31");
        mParams.put("imei", imei);
        mParams.put("platid", plat);
        mParams.put("nettype", getNettype(nettype));
        mParams.put("ver", String.valueOf(AppInfoUtils.getVersionCode(mContext)));
        mParams.put("l_list", String.valueOf(localList));
        mParams.put("l_like", String.valueOf(localILike));
        mParams.put("y_list", String.valueOf(remoteList));
        mParams.put("y_like", String.valueOf(remoteILike));
        DebugLog.logInfo("ListCountLog","localList:"+localList+",localILike:"+localILike+",remoteList:"+remoteList+",remoteILike"+remoteILike);

    }
}
