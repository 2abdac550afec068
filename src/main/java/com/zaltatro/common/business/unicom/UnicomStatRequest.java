/*
 * A statistics task that sends a GET request to the URL stored under the UNICOM_STATISTICS_URL
 * config key. Its parameters come from app and device info plus the subtype passed in. The
 * response and any failure are ignored, and canSend never blocks sending.
 */
package com.zaltatro.common.business.unicom;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

public class UnicomStatRequest extends BaseStatisticsTask {

    /**
     * Sent as the "stype" parameter. Values 5 and 6 also add "mtype".
     */
    private final int type;

    public UnicomStatRequest(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public String getUrl() {
        return ConfigManager.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKeys.UNICOM_STATISTICS_URL;
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public void doWithResult(byte[] result) {

    }

    @Override
    public boolean canSend() {
        return true;
    }

    @Override
    public void onFaile(String errorMsg) {

    }

    @Override
    public void initParams() {
        SoftInfo info = AppInfoUtils.getSoftInfo(mContext);
        String imei = StringUtils.clean(info.getImei()).toString();
        String ver = info.getVersion(); // 应用版本
        String plat = info.getPlatformId(); // 应用平台id
        String apiver = String.valueOf(info.getApiVersion());
        // "type" is fixed at "5" for every request; the constructor argument goes into "stype"
        // instead.
        mParams.put("type", "5");
        mParams.put("platid", plat);
        mParams.put("imei", imei);
        mParams.put("cid", AppInfoUtils.getChannelId(mContext));
        mParams.put("apiver", apiver);
        mParams.put("ver", ver);
        mParams.put("nettype", getNettype(AppInfoUtils.getNetworkType(mContext)));
        mParams.put("stype", String.valueOf(type));
        // Only subtypes 5 and 6 send mtype, taken from the mType field.
        if (type == 5 || type == 6) {
            mParams.put("mtype", String.valueOf(mType));
        }
    }

    private int mType;
}
