/*
 * Picks a loading timeout in milliseconds from the current network type: 20000 for type code 4 and
 * 15000 for any other code, logging the choice.
 */
package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * 
 * ClassName:LoadingTimeout
 * Function: 处理加载超时时间
 *
 */
public class LoadingTimeout {
	
	/**
	 * 超时时间
	 * @return 超时时间 毫秒
	 */
	public static int getLoadingTimeout(){
		int maxTime = 15000;
		int act = NetworkUtils.getNetworkTypeCode(KGCommonApplication.getAppContext());
		if(4 == act){
			maxTime = 20000;
			DebugLog.logInfo("dev1-loading", "maxTime:"+maxTime);
		}else{
			DebugLog.logInfo("dev1-loading", "netType:"+act+"--maxTime:"+maxTime);
		}
		return maxTime;
	}

}
