/*
 * Reports three counters (local cache count, network count and delete times) as a GET to the
 * address stored under STATISTICS_TYPE_URL, and sends only when at least one counter is nonzero.
 * The reportType chosen at construction decides how the stored offline delete count in AppPrefs is
 * kept. With type 0, a failed send adds delTimes to that count. With type 1, an OK reply from the
 * server resets it to zero.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.settings.AppPrefs;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.AppInfoUtils;

public class CacheCountTask extends BaseStatisticsTask{

	private int cacheNum;
	private int netNum;
	private int delTimes;
	private int reportType = 0;//0:发送不成功时，本地记录删除次数
	
	public CacheCountTask(Context context, int net, int cache,int del,int type) {
		super(context);
		this.cacheNum = cache;
		this.netNum = net;
		this.delTimes = del;
		reportType = type;
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfigValue(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_TYPE_URL;
	}
	
	@Override
	public boolean canSend() {
		// Any nonzero counter is enough; with net, cache and del all 0 nothing is sent.
		if(cacheNum!=0||netNum!=0||delTimes!=0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void doWithResult(byte[] data){
		// The reply is decoded with the platform default charset and compared ignoring case, so
		// "ok" also clears the stored count, while any other reply leaves it untouched; a
		// reportType other than 0 or 1 never touches the count.
		if(reportType==1){
			String result  = new String(data);
			if("OK".equalsIgnoreCase(result)){
				AppPrefs.getInstance().setOfflineDeleteNum(0);
			}
		}
	}

	@Override
	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String imei = StringUtils.formatImei(softInfo.getImei()).toString();
		String plat = softInfo.getPlatformId();
		String nettype = softInfo.getNetworkType();
		String apiver = String.valueOf(softInfo.getApiVersion());
		String wh = softInfo.getScreenSize();
		String model = softInfo.getModel();

		mParams.put("type", String.valueOf(23));//协议类型
		mParams.put("imei", imei);//IMEI
		mParams.put("platid", plat);
		mParams.put("apiver", apiver);
		mParams.put("cid", AppInfoUtils.getChannelId(mContext));
		mParams.put("nettype", getNettype(nettype));
		mParams.put("ver", String.valueOf(AppInfoUtils.getVersionCode(mContext)));
		mParams.put("model", model);
		mParams.put("wh", wh);
		mParams.put("local_num", String.valueOf(cacheNum));
		mParams.put("net_num", String.valueOf(netNum));
		mParams.put("deltimes", String.valueOf(delTimes));
	}

	@Override
	public void onFaile(String msg) {
		if(reportType==0){
			// Adds to the stored total instead of replacing it: a stored 3 with delTimes 2 becomes
			// 5, so repeated failures accumulate until an OK reply from a type 1 task resets it.
			if(delTimes!=0){
				int num = AppPrefs.getInstance().getOfflineDeleteNum();
				AppPrefs.getInstance().setOfflineDeleteNum(num+delTimes);
			}
		}
	}

}
