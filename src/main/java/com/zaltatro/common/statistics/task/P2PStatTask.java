/*
 * Collects the summary of one P2P download and sends it as a POST. The summary holds average
 * speeds per source kind, source counts and percentages, file-search and checksum round trips,
 * callme figures and a success flag. MV downloads go to STATISTICS_TYPE_URL as type 40 with an ad
 * flag; others go to STATISTICS_TTYPE_URL as ttype 121. initParams copies the fields into mParams
 * and then zeroes twelve of them, so canSend sees the real avgP2SP only if it runs before
 * initParams.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;
import android.net.Proxy;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;

public class P2PStatTask extends BaseStatisticsTask {

	private boolean isMV = false;
	private int avgP2P;
	private int avgP2S;
	private int avgP2SP;
	private int avgSrc;
	private int perValidSrc;
	private int perP2PDown;
	private int perDuplicate;
	private int seaFileCount;
	private int seaFileTimeoutCount;
	private long fileSize;
	private int ntype;
	private int quality;
	private boolean isMVAd = false;
	
	
	private int downType;
	private String netChange;//网络切换的时机
	
	private int seaFileRTTtime;
	private int seaFileRTTCount;
	private int checkSumRTTtime;
	private int checkSumRTTCount;
	private int pureP2P;
	private int inSrcNum;
	private int exSrcNum;
	private int perValidInSrc;

	private int callmeTime;//callme的响应时间
	private int callmeNum;//callme的数目
	private boolean isSuc = false;

	/**
	 * The positional arguments land in fields with other names: snet becomes netChange, sdown
	 * becomes downType, stimeAvg becomes seaFileRTTtime, checkSumRTTAvg becomes checkSumRTTtime
	 * and p2p becomes pureP2P. Keep this order when adding arguments.
	 */
	public P2PStatTask(Context context, int avgp2pSpeed, int avgp2sSpeed, int avgspSpeed,int avgSrc, int perValidSrc, int perp2pdown,
			int perduplicate, int seafile, int seafiletimeout,long filesize,int quality,String snet, int sdown,int seaFileRTTCount,int stimeAvg,int checkSumRTTCount,int checkSumRTTAvg,int p2p,boolean isMV,boolean isMVAd,int inSrcNum,int exSrcNum,int perValidInSrc,int callmeTime , int callmeNum,boolean isSuc) {
		super(context);
		this.avgP2P = avgp2pSpeed;
		this.avgP2S = avgp2sSpeed;
		this.avgP2SP = avgspSpeed;
		this.avgSrc = avgSrc;
		this.perValidSrc = perValidSrc;
		this.perP2PDown = perp2pdown;
		this.perDuplicate = perduplicate;
		this.seaFileCount = seafile;
		this.seaFileTimeoutCount = seafiletimeout;
		this.fileSize = filesize;
		// ntype is fixed at 2 here; no constructor argument sets it.
		this.ntype = 2;
		this.quality = quality;
		this.netChange = snet;
		this.downType=sdown;
		this.seaFileRTTCount=seaFileRTTCount;
		this.seaFileRTTtime=stimeAvg;
		this.checkSumRTTCount=checkSumRTTCount;
		this.checkSumRTTtime=checkSumRTTAvg;
		this.pureP2P=p2p;
		this.isMV=isMV;
		this.isMVAd=isMVAd;

		this.inSrcNum = inSrcNum;
		this.exSrcNum = exSrcNum;
		this.perValidInSrc = perValidInSrc;

		this.callmeTime = callmeTime;
		this.callmeNum = callmeNum;

		this.isSuc = isSuc;
		DebugLog.logDebug("p2p", "P2P stat: avgP2P: " + avgp2pSpeed + "  avgP2S: " + avgp2sSpeed
				+ "  avgP2SP: " + avgspSpeed + "  avgSrc: " + avgSrc + "  perValidSrc: " + perValidSrc + "  perP2PDown: "
				+ perp2pdown + "  perDuplicate: " + perduplicate + "  seaFileCount: " + seafile + "  seaFileTimeoutCount: "
				+ seafiletimeout + "  quality:" + quality);
		
		// Logs the system default proxy at construction time; the value is neither stored nor
		// sent.
		DebugLog.logDebug("P2PDownTask", "proxy:" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());
	}

	@Override
	public String getUrl() {
	    return ConfigManager.getInstance().getConfigValue(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return isMV?ConfigKeys.STATISTICS_TYPE_URL:ConfigKeys.STATISTICS_TTYPE_URL;
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

	@Override
	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String ver = softInfo.getVersion();
		String plat = softInfo.getPlatformId();
		// The network type comes from AppInfoUtils directly, not from the SoftInfo snapshot used
		// for version and platform.
		String nettype = AppInfoUtils.getNetworkType(mContext);
		if(isMV){
			mParams.put("type", String.valueOf(40));//类型
		}else{
			mParams.put("ttype", String.valueOf(121));//类型
		}
		
		mParams.put("platid", plat);
		mParams.put("ver", ver);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("avgp2p", String.valueOf(avgP2P));
		mParams.put("avgp2s", String.valueOf(avgP2S));
		mParams.put("avgp2sp", String.valueOf(avgP2SP));//平均速度
		mParams.put("avgsrc", String.valueOf(avgSrc));//平均源数量
		mParams.put("pervalidsrc", String.valueOf(perValidSrc));
		mParams.put("perp2pdown", String.valueOf(perP2PDown));//P2P下载百分比
		mParams.put("perduplicate", String.valueOf(perDuplicate));//重复下载百分比
		mParams.put("seafile", String.valueOf(seaFileCount));
		mParams.put("seafiletimeout", String.valueOf(seaFileTimeoutCount));
		mParams.put("filesize", String.valueOf(fileSize));//文件大小
		mParams.put("ntype", String.valueOf(ntype));//网络类型
		mParams.put("quality", String.valueOf(quality));//音质
		mParams.put("snet", netChange);//网络切换的时机
		mParams.put("sdown", String.valueOf(downType));
		mParams.put("stime", String.valueOf(seaFileRTTtime));
		mParams.put("snum", String.valueOf(seaFileRTTCount));
		mParams.put("ctime", String.valueOf(checkSumRTTtime));
		mParams.put("cnum", String.valueOf(checkSumRTTCount));
		mParams.put("p2p", String.valueOf(pureP2P));
		if(isMV){
			mParams.put("isadv", String.valueOf(isMVAd?1:0));//是否MV广告
		}
		mParams.put("insrcnum", String.valueOf(inSrcNum));
		mParams.put("exsrcnum", String.valueOf(exSrcNum));
		mParams.put("pervalidinsrc", String.valueOf(perValidInSrc));

		mParams.put("callmetime", String.valueOf(callmeTime));//callme的响应时间
		mParams.put("callmenum", String.valueOf(callmeNum));//callme的数目
		mParams.put("success", isSuc?"1":"0");//是否成功

		// Zeroes these twelve fields after they are copied. netChange, downType and the RTT,
		// source, callme and success fields keep their values. A second initParams therefore sends
		// zeros for the speeds, counts, size, ntype and quality, but the original values for the
		// rest.
		avgP2P = 0;
		avgP2S = 0;
		avgP2SP = 0;
		avgSrc = 0;
		perValidSrc = 0;
		perP2PDown = 0;
		perDuplicate = 0;
		seaFileCount = 0;
		seaFileTimeoutCount = 0;
		fileSize = 0;
		ntype = 0;
		quality = 0;
	}

	@Override
	public void doWithResult(byte[] data){
	}

	@Override
	public void onFaile(String msg) {
	}

	@Override
	public boolean canSend() {
		// isTest is a local constant false, so the user setting must allow statistics.
		boolean isTest = false;
		if(isTest ||UserSettings.isSendStatis()){
			// A successful download is reported only with a positive avgP2SP, while a failed one
			// is reported at any speed. isSuc true with avgP2SP 0 sends nothing; isSuc false with
			// avgP2SP 0 sends.
			if(avgP2SP>0||!isSuc){
				return true;
			}
		}
		return false;
	}
	
}
