/*
 * Builds a name for the active network from NetworkTypeUtil's category. For Wi-Fi it appends the
 * SSID after removing quotes and semicolons and swapping path-unsafe characters for full-width
 * ones. The result is upper-cased, or null when the network is unknown.
 */
package com.zaltatro.common.network.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Locale;

public class NetworkName {
	/**
	 * 获取网络名称
	 * @param context
	 * @return network name like:
	 *  	2G, 3G, 4G, WIFI-ABCD,
	 */
	public static String getNetworkName(Context context) {
		String networkCategory=NetworkTypeUtil.getNetworkCategory(context);
		String networkName=networkCategory;
		// Reference comparison works here because the category method returns the class constants
		// themselves.
		if(networkCategory == NetworkTypeUtil.NETWORK_UNKNOWN){
			networkName=null;
		}else if(networkCategory== NetworkTypeUtil.NETWORK_WIFI){
			try{
				WifiManager wifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
				if(wifiManager!=null){
					WifiInfo wifiInfo=wifiManager.getConnectionInfo();
					if(wifiInfo!=null){
						String SSID = wifiInfo.getSSID();
						if(!TextUtils.isEmpty(SSID)){
							SSID = SSID.replace("\"","").replace("'","");
							SSID = sanitizeFileName(SSID);
							SSID = SSID.replace(";","");
						}						
						// A null SSID is concatenated as the text "null", giving "WIFI-NULL" after
						// upper-casing.
						networkName+="-"+SSID;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(networkName != null)
			networkName = networkName.toUpperCase(Locale.US);
		return networkName;
	}
	
	/**
	 * Example: "a/b:c" becomes "a／b：c".
	 */
	private static String sanitizeFileName(String orgFileName) {
		if(TextUtils.isEmpty(orgFileName))
			return "";
		return orgFileName.replace("/", "／").replace("*", "×").replace("?", "？")
				.replace("<", "＜").replace(">", "＞").replace(":", "：")
				.replace("\"", "＂").replace("\\", "＼").replace("|", "｜");
	}
}
