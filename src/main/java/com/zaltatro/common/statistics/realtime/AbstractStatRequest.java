/*
 * Builds a real-time statistics GET request from a NetworkRecord, with its URL read from
 * configuration under STAT_REALTIME_URL. initParams fills the inherited mParams map with the
 * record's fields, app and device info, and an MD5 signature over them, then adds optional domain,
 * condition and server fields. getConfigKey and getRequestType are final, so subclasses only
 * choose whether sending is allowed through mightSend, and can read the record through
 * getStatisticsData. Replies and failures are ignored here.
 */
package com.zaltatro.common.statistics.realtime;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.StringUtils;

public abstract class AbstractStatRequest extends BaseStatisticsTask{
	
	private Context mMyContext;
	private NetworkRecord mData;
	
	public AbstractStatRequest(Context context,NetworkRecord data)
	{
		super(context);
		mMyContext = context;
		mData = data;
	}
	
	@Override
	public String getUrl()
	{
		// The URL is looked up on every call, so it follows the current configuration value for
		// this key.
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	@Override
	public final ConfigKey getConfigKey() {
		return ConfigKeys.STAT_REALTIME_URL;
	}
	
	@Override
	public final String getRequestType()
	{
		return "GET";
	}

	@Override
	public void initParams() {
		SoftInfo si = AppInfoUtils.getSoftInfo(mMyContext);
		String type = String.valueOf(mData.getType());
		String state = String.valueOf(mData.getState());
		String para = String.valueOf(mData.getPara());
		String os = si.getPlatform();
		String net = getNettype(si.getNetworkType());
		String ver = si.getVersion();
		String uid = String.valueOf(UserSettings.getUserId());
		String imeiStr = si.getImei();
    	// The IMEI is converted to a long once, and that numeric form is used both in the
    	// signature string and in the "Imei" parameter, so the signed value and the sent value
    	// match.
    	long imei = StringUtils.toLong(imeiStr).longValue();
    	String px = "<SIGN_SALT>";
    	// Signature over the salt and all request fields
    	String codeStr = px+type+state+para+os+net+ver+uid+imei;
    	String code = new Encryption().getMd5(codeStr);
    	String domain = mData.getDomain();
    	
    	mParams.put("Type", type);
    	mParams.put("State", state);
    	mParams.put("Para", para);
    	mParams.put("Os", os);
    	mParams.put("Net", net);
    	mParams.put("Ver", ver);
    	mParams.put("UID", uid);
    	mParams.put("Imei", String.valueOf(imei));
    	mParams.put("ftype", getBusinessFlag());
    	mParams.put("mid", StringUtils.getMid(imeiStr));
    	mParams.put("Md5", code);
    	// TextUtils.isEmpty treats null as empty, so a missing or blank domain leaves the key out
    	// entirely.
    	if(!TextUtils.isEmpty(domain))
    		mParams.put("domain", domain);
    	
    	// Only these statistic types carry a condition value
    	if(mData.getType()==18 || mData.getType()==16 || mData.getType()==20)
    	{
    		mParams.put("Condition", String.valueOf(mData.getCondition()));
    	}
    	
    	// Server details are sent only when a method is recorded, and a null server IP is sent as
    	// an empty string.
    	if(mData.getMethod()!=null)
    	{
    		String ip = mData.getServerIp()!=null ? mData.getServerIp():"";
    		mParams.put("SerIp", ip);
    		mParams.put("SerID", String.valueOf(mData.getServerId()));
    		mParams.put("GetMothod", mData.getMethod());
    		mParams.put("Delay", String.valueOf(mData.getDelay()));
    	}
    	
    	if(DebugLog.isDebugEnabled())
    	{
    		DebugLog.logDebug("StatTrace "+this.getClass().getName(), this.getGetRequestParams());
    	}
	}
	
	protected NetworkRecord getStatisticsData()
	{
		return mData;
	}
	

	@Override
	public void doWithResult(byte[] data) {
		
	}

	@Override
	public void onFaile(String failInfo) {
		
	}

	@Override
	public boolean canSend() {
		// When shouldAlwaysSend returns true, mightSend is not consulted.
		return AppInfoUtils.shouldAlwaysSend()?true:mightSend();
	}
	
	protected abstract boolean mightSend();

}
