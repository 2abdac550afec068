/*
 * Supplies the app's concrete network settings as a lazily built singleton. Its constructor copies
 * the platform, channel, debug state and timeout values from the app's config store into
 * NetworkConfig's fields. The abstract hooks are answered by delegating to app services. Traffic
 * accounting is split in two: reportTrafficProtocol opens a protocol traffic record and
 * recordTraffic closes it with a byte count. Request creation and retry policy come from
 * factories, retry statistics go to the relay service, and network log messages pass through a
 * callback that writes to the debug log.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.proxy.RequestResult;
import com.zaltatro.common.network.result.RequestResultFactory;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retry.RetryPolicyFactory;
import com.zaltatro.common.network.retrystatics.RetryRequestTracker;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.traffic.TrafficManager;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.network.util.Logger2;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class DefaultNetworkConfig extends NetworkConfig {

    /**
     * Set only by getInstance and stays null until the first call.
     */
    static DefaultNetworkConfig instance;

    private DefaultNetworkConfig() {
        // Config values are read once, when the instance is built, so later changes in
        // ConfigManager are not picked up by this object.
        loadConfig();
    }

    // 域名解析失败时不输出堆栈
    private String formatThrowable(Throwable tr){
    	if (tr!=null){
    		// Walks the whole cause chain, so an UnknownHostException wrapped at any depth still
    		// yields an empty string and no stack trace.
    		for(Throwable t=tr;t!=null;t=t.getCause()){
    			if (t instanceof UnknownHostException)
    				return "";
    		}
    		// For any other failure, the outermost throwable's full trace, causes included, is
    		// rendered into one string.
    		StringWriter sw = new StringWriter();
    		final PrintWriter pw = new PrintWriter(sw);
    		tr.printStackTrace(pw);
    		pw.flush();
    		return sw.toString();
    	}
    	return "";
    }
    private Logger2.LogCallback logger = new Logger2.LogCallback(){

		@Override
		public void onInfo(String tag, String msg) {
			DebugLog.logDebug(tag, msg);
		}

		@Override
		public void onDebug(String tag, String msg) {
			DebugLog.logDebug(tag, msg);
		}

		@Override
		public void onError(String tag, String msg, Throwable tr) {
			// The trace is appended straight after msg with no separator; for host-resolution
			// failures only msg is logged.
			DebugLog.logError(tag, msg+ formatThrowable(tr));
		}
    };
    
    public static DefaultNetworkConfig getInstance() {
        // Builds the object on the first call only; later calls return that same object.
        if (instance == null) {
            instance = new DefaultNetworkConfig();
        }
        return instance;
    }

    private void loadConfig() {
        setPlatformName(AppInfoUtils.getPlatformName());
        setChannelId(AppInfoUtils.getChannelId(KGCommonApplication.getAppContext()));
        setDebug(DebugLog.isDebugEnabled());
        // These assignments write static fields declared in NetworkConfig, so they change the
        // values every NetworkConfig user sees, not just this instance.
        defaultFlag = ConfigManager.getInstance().getBoolean(
               ConfigKeys.NETWORK_DEFAULT_FLAG);
        uploadTimeout = ConfigManager.getInstance().getInt(
               ConfigKeys.NETWORK_UPLOAD_TIMEOUT);
        downloadTimeout = ConfigManager.getInstance().getInt(
               ConfigKeys.NETWORK_DOWNLOAD_TIMEOUT);
        longTimeout = ConfigManager.getInstance().getInt(
               ConfigKeys.NETWORK_LONG_TIMEOUT);
        longReadTimeout = ConfigManager.getInstance().getInt(
               ConfigKeys.NETWORK_LONG_READ_TIMEOUT);
        shortTimeout = ConfigManager.getInstance().getInt(
               ConfigKeys.NETWORK_SHORT_TIMEOUT);
        shortReadTimeout = ConfigManager.getInstance().getInt(
               ConfigKeys.NETWORK_SHORT_READ_TIMEOUT);
    }

    @Override
    public boolean isEnabledFlag() {
        // Ignores NetworkConfig's enabledFlag field and asks the user settings for the online
        // state on every call.
        return UserSettings.isServiceOnline();

    }

	@Override
	public void recordRetryStatistics(RetryRequestTracker entity) {
		// Copies the four tracker fields into a reporting entity before handing it to the relay
		// service.
		RetryStaticsEntity re = new RetryStaticsEntity();
		re.clientId = (entity.clientId);
		re.requestKey = (entity.requestKey);
		re.details = (entity.details);
		re.startTime = (entity.startTime);
		CommonServiceUtil.reportRetryStatics(re);
	}
	
	@Override
	public void reportTrafficProtocol() {
		// Opens the protocol traffic record that recordTraffic later closes with the transferred
		// length.
		TrafficManager.getInstance().beginTraffic(TrafficType.TRAFFIC_PROTOCOL);
	}
	
	@Override
	public void recordTraffic(long length) {
		// Closes the record opened by reportTrafficProtocol, passing the byte length.
		TrafficManager.getInstance().endTraffic(TrafficType.TRAFFIC_PROTOCOL, length);
	}
	
	@Override
	public boolean isTrafficProtected() {
		// Protection is decided by CommonServiceUtil.isRetryStaticsSampled(), not by the SettingPrefs
		// flag.
		return CommonServiceUtil.isRetryStaticsSampled();
	}

	@Override
	public RequestResult createRequest(
			RequestPackage requestPackage) {
    	return RequestResultFactory.create(requestPackage);  
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return RetryPolicyFactory.getDefault();
	}

	@Override
	public Logger2.LogCallback getNetworkLogger() {
		return logger;
	}



}
