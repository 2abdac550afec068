/*
 * Reports fingerprint-related events as statistics type 2 to the general statistics address by
 * POST, with a stype sub-type chosen by the caller. Each constructor sets the sub-type plus at
 * most one optional value: a fingerprint count, a time or an fpid. initParams adds the common
 * device fields and then only the extra field that matches the sub-type. getPostRequestEntity
 * turns every entry of mParams into a UTF-8 form body.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上报参数 type=2，stype 为统计子类型
 * stype 为 8 或 2 时带 fpid，35 时带 time，36 时带 mci
 */
public class FingerprintStatTask extends BaseStatisticsTask {
	/**
	 * Defaults to an empty string, so stype 8 or 2 built without an fpid sends fpid as empty.
	 */
	private String fpid = "";
	private final int type;
	/**
	 * Stored as text and sent as mci only when stype is 36. It stays null unless the int
	 * constructor is used.
	 */
	private String fingerCount;
	/**
	 * Stored as text and sent only when stype is 35. It stays null unless the long constructor is
	 * used.
	 */
	private String time;
	
	public FingerprintStatTask(Context context, int type) {
		super(context);
		this.type = type;
	}
	
	public FingerprintStatTask(Context context, int type,int fingerCount) {
		super(context);
		this.type = type;
		this.fingerCount=String.valueOf(fingerCount);
	}
	
	/**
	 * Overload resolution matters here: new FingerprintStatTask(ctx, 35, 1000) picks the int
	 * constructor and sets fingerCount. A time must therefore be passed as a long, for example
	 * 1000L.
	 */
	public FingerprintStatTask(Context context, int type,long time) {
		super(context);
		this.type = type;
		this.time=String.valueOf(time);
	}
	
	public FingerprintStatTask(Context context, int type, String fpid) {
		super(context);
		this.type = type;
		this.fpid = fpid;
	}

	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_URL;
	}

	public String getRequestType() {
		return "POST";
	}

	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String imei      = StringUtils.encrypt(softInfo.getImei()).toString();
		String ver = softInfo.getVersion();
		String plat = softInfo.getPlatform();
		String apiver = String.valueOf(softInfo.getApiVersion());
		
		mParams.put("type", "2");
		mParams.put("platid", plat);
		mParams.put("imei", imei);
		// cid and pkgcid both take the same AppInfoUtils.getCid value.
		mParams.put("cid", AppInfoUtils.getCid(mContext));
		mParams.put("apiver", apiver);
		mParams.put("ver", ver);
		mParams.put("nettype", getNettype(AppInfoUtils.getNetworkType(mContext)));
		mParams.put("stype", String.valueOf(type));
		mParams.put("pkgcid", AppInfoUtils.getCid(mContext));
		// The sub-type selects the extra field. For example, stype 35 adds time, 36 adds mci, 8 or
		// 2 add fpid, and any other value adds nothing beyond the common fields.
		if (type == 8 || type == 2) {
			mParams.put("fpid", fpid);
		}
		if(type==35){
			mParams.put("time", time);
		}
		if(type==36){
			mParams.put("mci", fingerCount);
		}
		
	}
	
	/**
	 * Builds the form body straight from mParams. A null or empty map yields null. Otherwise each
	 * key becomes one pair, in the map's own iteration order, encoded as UTF-8; an
	 * unsupported-encoding error also yields null.
	 */
	public HttpEntity getPostRequestEntity() {
		HttpEntity entity = null;
		if(mParams != null && mParams.size() > 0) {
			Set<String>    keys = mParams.keySet();
			ArrayList<BasicNameValuePair> kvs  = new ArrayList<BasicNameValuePair>();
			
			for(String key : keys) {
				kvs.add(new BasicNameValuePair(key, mParams.get(key)));
			}
			
			try {
				entity = new UrlEncodedFormEntity(kvs, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return entity;
	}

	public boolean canSend() {
		return true;
	}
	
	public void doWithResult(byte[] datas) {
		// empty
	}

	public void onFaile(String errMsg) {
		// empty
	}
	
	public Header[] getHttpHeaders() {
		return null;
	}
}
