/*
 * Builds a GET request for union real-time statistics from a NetworkRecord, with its URL read from
 * configuration under UNION_STAT_REALTIME_URL. initParams sends type, state and para, a key that
 * is the MD5 of a fixed salt, and Kgsign, an MD5 over type, state, a fixed app id and that key. It
 * also adds error, timing and result-state fields, plus server fields when a method is recorded.
 * canSend depends on shouldAlwaysSend or the user's statistics setting. doWithResult parses a JSON
 * reply and logs its error text when status is 0.
 */
package com.zaltatro.common.statistics.realtime;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionStatRealtimeRequest extends BaseStatisticsTask {
	
	private Context mContext;
	private NetworkRecord mData;
	
	public UnionStatRealtimeRequest(Context context,NetworkRecord data)
	{
		super(context);
		mContext = context;
		mData = data;
	}
	
	@Override
	public String getUrl()
	{
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.UNION_STAT_REALTIME_URL;
	}
	
	@Override
	public String getRequestType()
	{
		return "GET";
	}

	@Override
	public void initParams() {
		
		String type = String.valueOf(mData.getType());
		String state = String.valueOf(mData.getState());
		String para = String.valueOf(mData.getPara());

		String md5px = "<KEY_SALT>";
		// The hash input is fixed, so key is the same on every request, yet it is still sent and
		// also folded into Kgsign.
		String key = new Encryption().getMd5(md5px);
		// Signature over type, state, app id and key
		String kgsign=type+state+"<APP_ID>"+key;
		// Kgsign depends on key, so it must be computed after key.
		String Kgsign = new Encryption().getMd5(kgsign);
		String dealTime = String.valueOf(mData.getDelay());
		String failState = String.valueOf(mData.getResultState());
		String error = mData.getError();
		
		mParams.put("type", type);
		mParams.put("state", state);
		mParams.put("Para", para);
    	mParams.put("key", key);
    	mParams.put("Kgsign", Kgsign);
		mParams.put("error", error);
		// "detime" and the "Delay" parameter below both carry mData.getDelay().
		mParams.put("detime", dealTime);
		mParams.put("failstate", failState);
    	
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
    		DebugLog.logDebug("StatTrace-"+this.getClass().getName(), this.getGetRequestParams());
    	}
	}

	@Override
	public boolean canSend() {
		return AppInfoUtils.shouldAlwaysSend() ? true: isEnvironmentSendable();
	}
	
	/**
	 * Subclasses can override this to change the sending condition. It is only reached when
	 * shouldAlwaysSend returns false.
	 */
	protected boolean isEnvironmentSendable() {
		return UserSettings.isSendStatis();
	}
	
	@Override
	public void doWithResult(byte[] data) {
		// A null reply is ignored without logging.
		if(data!=null)
		{
			String sdata = new String(data);
			if(!TextUtils.isEmpty(sdata))
			{
				try {
					sdata = new String(data);
					JSONObject jr = new JSONObject(sdata);
					// getInt and getString throw JSONException when their field is missing, and
					// that exception is caught below. A status of 0 is treated as a server-side
					// error and its "error" text is logged.
					int status = jr.getInt("status");
					if(status==0)
					{
						DebugLog.logDebug("StatTrace-"+this.getClass().getName(), "Error："+jr.getString("error"));
					}
				} catch (JSONException e) {
					Log.e("UnionStaticRealtime", "JSON failed : data(" + new String(data) +")");
					e.printStackTrace();
				}
			} else {
				// Reached when the reply bytes decode to an empty string.
				Log.d("UnionStaticRealtime", "JSON failed : data is not empty String");
			}
		}
	}

	@Override
	public void onFaile(String failInfo) {
		
	}

}
