/*
 * Reports a single stype value as a POST of type 1 to the shared statistics URL, alongside IMEI,
 * platform, channel, API version, app version and network type from AppInfoUtils. canSend always
 * passes, and results and failures are ignored, so the caller gets no feedback.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

public class StypeReport extends BaseStatisticsTask {

    /**
     * Sent unchanged as the stype field; nothing restricts its range.
     */
    private int stype;

    public StypeReport(Context context, int stype) {
        super(context);
        this.stype = stype;
    }
    @Override
    public String getUrl() {
        return ConfigManager.getInstance().getConfig(getConfigKey());
    }
    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.COMMON_STATISTICS_URL;
    }
    @Override
    public String getRequestType() {
        return "POST";
    }
    @Override
    public void initParams() {
        com.zaltatro.common.entity.SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
        String imei = StringUtils.formatImei(softInfo.getImei()).toString();
        String ver = softInfo.getVersion();
        String plat = softInfo.getPlatformId();
        String apiver = String.valueOf(softInfo.getApiVersion());
        
        // Type 1 separates these records from others on the same endpoint, such as the type 31
        // list counts.
        mParams.put("type", "1");
        mParams.put("platid", plat);
        mParams.put("imei", imei);
        // The channel goes in cid here, where the other reports that send a channel use chl.
        mParams.put("cid", AppInfoUtils.getChannelId(mContext));
        mParams.put("apiver", apiver);
        mParams.put("ver", ver);
        mParams.put("nettype", getNettype(AppInfoUtils.getNetworkType(mContext)));
        mParams.put("stype", String.valueOf(stype));
    }
    @Override
    public boolean canSend() {
        return true;
    }
    @Override
    public void doWithResult(byte[] arg0) {
        
    }
    @Override
    public void onFaile(String arg0) {
        
    }

}
