/*
 * Runs one statistics upload as a Runnable. It checks network state and the subclass's canSend,
 * builds the parameters once through initParams, and issues the HTTP request inherited from
 * StatisticsRequest. Failures from any stage pass through onFailureWithControl, which can hold
 * back the first failure depending on the send strategy, before they reach onFaile. When the
 * config key maps to an id that CsccConfig knows, the outcome of the attempt is also reported as a
 * realtime NetworkRecord.
 */
package com.zaltatro.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.crypto.CsccConfig;
import com.zaltatro.common.statistics.crypto.CsccSendStrategy;
import com.zaltatro.common.statistics.realtime.UnionStatRealtimeRequest;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import org.apache.http.Header;

/**
 * 统计发送基类
 */
public abstract class BaseStatisticsTask extends StatisticsRequest implements Runnable {

    protected static final String MD5_SECRET_STR = "YOUR_MD5_SECRET";

    protected final String TAG = "StatisticsNew";
    protected Context mContext;
    private boolean mIsSync;

    private int mFailureCount = 0;

    private Boolean mCanSendCache = null;

    /**
     * Set once initParams has run, so running the same task again does not rebuild the parameters.
     * The failure count above and the canSend cache persist across runs in the same way.
     */
    private Boolean mInitParamsCalled = false;

    protected boolean mUseCscc = true;

    protected BaseStatisticsTask(Context context) {
        super();

        mContext = context;
        mParams.put("uuid", SettingPrefs.getInstance().getAppUuid());
    }

    public void setIsSync(boolean isSync) {
        this.mIsSync = isSync;
    }

    //abstract methods
    /**
     * 是否可以发送统计，子类需要实现了，才能继续
     */
    public abstract boolean canSend();

    /**
     * 子类处理服务器返回的数据
     *
     * @param bArray
     */
    public abstract void doWithResult(byte[] bArray);

    /**
     * 初始化请求参数
     */
    public abstract void initParams();

    /**
     * 失败的时候，做些具体数据处理，子类需要加入此函数
     *
     */
    public abstract void onFaile(String failedReason);

    public abstract ConfigKey getConfigKey();

    //network connect override methods & utils
    @Override
    public String getRequestModuleName() {
        return "Statistics";
    }

    @Override
    public void run() {
        // A subclass that returns true from ignoreNetMode skips this online check and may still
        // send while the service is offline.
        if (!ignoreNetMode() && !isOnline()) {
            onFailureWithControl("offline");
            return;
        }
        DebugLog.logInfoDefault("StatDebug mContext" + mContext);
        DebugLog.logInfoDefault("StatDebug Thread" + this.toString());

        if (!NetworkUtils.isNetworkKnown(mContext)) {
            onFailureWithControl("network error");
        } else if (!canSendWithControl()) {
            onFailureWithControl("can't send");
        } else {
            boolean isSuccess = true;
            String exceptionStr = "0";
            // Read before the request so that the record below can describe both outcomes; it is 0
            // when there is no config key.
            int cscConfigType = getConfigId();
            try {
                initParamsWithControl();
                String url = getUrl();
                if (TextUtils.isEmpty(url)) {
                    onFailureWithControl("url illegal");
                    return;
                }
                request();
            } catch (Exception e) {
                // Any exception from initParams, getUrl or the request ends here as a server
                // error; for a Cscc id, the code from NetworkErrors replaces "0" in the record.
                isSuccess = false;
                if (CsccConfig.isCsccId(cscConfigType)) {
                    exceptionStr = NetworkErrors.getErrorCode(e);
                }
                onFailureWithControl("server error");
            }
            // Not reached when the URL is empty, because that branch returns early without sending
            // a record.
            if (CsccConfig.isCsccId(cscConfigType)) {
                NetworkRecord statisticsData = new NetworkRecord();
                statisticsData.setType(1018);
                statisticsData.setState(isSuccess ? 1 : 0);
                // The code string is parsed as an int into the record's size field, so a success
                // keeps "0" and produces size 0 with state 1.
                if (!TextUtils.isEmpty(exceptionStr)) {
                    statisticsData.setFileSize(Integer.valueOf(exceptionStr));
                } else {
                    statisticsData.setFileSize(0);
                }
                statisticsData.setPara(cscConfigType);
                StatisticsSender.sendAsync(new UnionStatRealtimeRequest(KGCommonApplication.getAppContext(), statisticsData));
            }
        }
    }

    private int getConfigId() {
        int cscConfigType;
        ConfigKey configKey = getConfigKey();
        if (configKey != null) {
            cscConfigType = CsccConfig.getInstance().getConfigId(configKey.key);
        } else {
            cscConfigType = 0;
        }
        return cscConfigType;
    }

    public void onFailureWithControl(String failedReason) {
        // With send type 2, the first failure is swallowed and onFaile fires on the second and
        // every later failure; for example, a task run twice while offline reports only on its
        // second run. Any other send type reports each failure at once.
        int sendType = CsccSendStrategy.getSendType(this);
        if (sendType == 2) {
            // 该发送方式下，失败两次才算最终失败
            boolean isFinalFailed = false;
            synchronized (this) {
                ++mFailureCount;
                if (mFailureCount >= 2) {
                    isFinalFailed = true;
                }
            }
            if (isFinalFailed) {
                onFaile(failedReason);
            }
        } else {
            onFaile(failedReason);
        }
    }

    public boolean canSendWithControl() {
        // canSend is evaluated once per task, and every later call reuses that answer even if
        // conditions have changed.
        if (mCanSendCache == null) {
            synchronized (this) {
                if (mCanSendCache == null) {
                    mCanSendCache = canSend();
                }
            }
        }
        return mCanSendCache.booleanValue();
    }

    public void initParamsWithControl() {
        synchronized (this) {
            // The flag test and the initParams call sit under one lock, so two concurrent callers
            // cannot both build the parameters.
            if (!mInitParamsCalled) {
                initParams();
                mInitParamsCalled = true;
            }
        }
    }

    @Override
    public void setContext(byte[] bArray) {
        // A null body is handled like a server error and goes through the same failure control as
        // exceptions do.
        if (bArray != null) {
            doWithResult(bArray);
        } else {
            onFailureWithControl("server error");
        }
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.imageRule;
    }

    @Override
    public void onHeaderException(int type, String src, int exceptionCode, Header[] headers) {
    }

    @Override
    public void onContentException(int type, String src, int exceptionCode, byte[] datas) {
    }

    @Override
    public Header[] getHttpHeaders() {
        return null;
    }

    //utils
    protected String getNettype(String net) {
        // Maps the network name to a code: "2G" gives 1, "wifi" 2, "3G" 3, "4G" 4, and anything
        // else, null included, gives 5; for example, "wifi" returns "2".
        int nettype = 5; //5:其他网络类型
        if ("2G".equals(net)) {
            nettype = 1;
        } else if ("wifi".equals(net)) {
            nettype = 2;
        } else if ("3G".equals(net)) {
            nettype = 3;
        } else if ("4G".equals(net)) {
            nettype = 4;
        }
        return nettype + "";
    }

    /**
     * 获取参数中的bflg信息，也就是用户类型信息
     * 三个字段，第一个是联通代理信息：1代表联通代理开启  0代表未开启
     * 第二个是用户信息：0代表未登录  1代表非VIP  3代表VIP
     * 第三个是版本号
     */
    protected String getBusinessFlag() {
        // The flag is a plain concatenation of one proxy digit, one user-type digit and the full
        // version code; for example, with the proxy off and no user logged in it is "00" followed
        // by the version code.
        String bflag = "";
        boolean flag = UnicomProxyManager.isUnicomProxyOn();
        bflag += (flag ? "1" : "0");

        int businessID;
        // Logged-in users with VIP type 1 to 4 count as 3 and other logged-in users as 1; a user
        // id of 0 or below counts as not logged in.
        if (UserSettings.getCurrentUserId() > 0) {
            switch (UserSettings.getVipType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    businessID = 3;
                    break;
                default:
                    businessID = 1;
                    break;
            }
        } else {
            businessID = 0;
        }
        bflag += String.valueOf(businessID);
        bflag += String.valueOf(AppInfoUtils.getVersionCode());
        return bflag;
    }

    /**
     * 是否忽略网络模式，子类可override,默认是不忽略
     *
     * @return
     */
    protected boolean ignoreNetMode() {
        return false;
    }

    @Override
    protected boolean disableOffline() {
        // True only when the subclass ignores the net mode, the service is offline and the config
        // switch is on; request() then calls setDisableOffline(true) on the helper.
        return ignoreNetMode() && !isOnline() && ConfigManager.getInstance().getBoolean(ConfigKeys.STATISTICS_DISABLE_OFFLINE);
    }

    protected boolean isOnline() {
        return UserSettings.isServiceOnline();
    }

    public boolean useCscc() {
        return mUseCscc;
    }
}
