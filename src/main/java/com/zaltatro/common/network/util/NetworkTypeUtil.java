/*
 * Sorts the active connection into wifi, 2G, 3G, 4G or unknown, and derives APN and display
 * strings from ConnectivityManager and TelephonyManager. getNetworkCategory is the base the other
 * context methods build on, and it returns the string constants themselves, so callers may compare
 * with ==. Most lookups catch exceptions and fall back to a default. Two text helpers decode
 * response bytes and strip line breaks.
 */
package com.zaltatro.common.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class NetworkTypeUtil {
	public static final String NETWORK_WIFI= "wifi";
	public static final String NETWORK_3G = "3G";
	public static final String NETWORK_2G = "2G";
	public static final String NETWORK_4G = "4G";
	public static final String NETWORK_UNKNOWN="unknown";
	public static final String APN_CMWAP= "cmwap";
	public static final String APN_CMNET= "cmnet";
	
	/**
	 * 获取apn
	 * @param context
	 * @return 网络apn
	 */
    public static String getApnName(Context context) {
    	String apn = "";
        try {
        	ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	if (connectMgr != null) {
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobNetInfo != null &&mobNetInfo.isConnected()) {
                	apn =mobNetInfo.getExtraInfo();
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return apn;
    }
    
    /**
     * Returns cmwap only when a connected mobile network reports cmwap, ignoring case; otherwise
     * cmnet.
     */
    public static String get2GApn(Context context){
    	String network2gCategory = APN_CMNET;
    	 try {
         	ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) { 
            	NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            	 if (mobNetInfo != null &&mobNetInfo.isConnected()) {
            	    String extraInfo = mobNetInfo.getExtraInfo();
            	    	if(APN_CMWAP.equalsIgnoreCase(extraInfo))
            	    		network2gCategory = APN_CMWAP;
            	 } 
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return network2gCategory;
    }
    
    /**
     * 获取网络显示名称
     * @param context
     */
    public static String getNetworkDisplayName(Context context) {
    	String network = getNetworkCategory(context);
    	String networkDisplayName = network;
    	if(NetworkTypeUtil.NETWORK_WIFI == network)
    		networkDisplayName = NetworkTypeUtil.NETWORK_WIFI;
    	else if(NetworkTypeUtil.NETWORK_UNKNOWN == network)
    		networkDisplayName = "";
    	else{
    	    	networkDisplayName = getApnName(context);
    	        try {
    	        	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	        	int iNetworkType= 0;
    	        	if (tm != null)
    	        		iNetworkType= tm.getNetworkType();
    	        	// Type 0 leaves the APN text unchanged.
    	        	if(iNetworkType != 0){
    	        		if(TextUtils.isEmpty(networkDisplayName))
    	        			networkDisplayName = "Mobile"+iNetworkType;
    	        		else
    	        			networkDisplayName += "("+iNetworkType+")";
    	        	}
    	        } catch (Exception e) {
    	        	e.printStackTrace();
    	        }
    	}	
        return networkDisplayName;
    }
    
	/**
	 * Only a 2G connection consults the APN; every other category yields cmnet.
	 */
	public static String getApnForNetwork(Context context){
		String apn = APN_CMNET;
		String network = getNetworkCategory(context);
		if(network.equals(NETWORK_2G))
			apn = get2GApn(context);
		return apn;
	}
	
    public static String getNetworkCategory(Context context) {
    	return detectNetworkCategory(context);
    }
    
    /**
     * Ethernet counts as wifi, and any other active connection is classified by the telephony
     * network type.
     */
    private static String detectNetworkCategory(Context context) {
        
        ConnectivityManager connectivityMgr = null;
        try {
            if (context != null)
                connectivityMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (connectivityMgr == null) {
            return NETWORK_UNKNOWN;
        } else {
            NetworkInfo netInfo = null;
            try {
                netInfo = connectivityMgr.getActiveNetworkInfo();
                if (netInfo == null)
                    return NETWORK_UNKNOWN;
            } catch (Exception e) {
            	return NETWORK_UNKNOWN;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NETWORK_WIFI;
            } else {
            	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            	int iNetworkType= tm.getNetworkType();
                switch(iNetworkType) {
                 case TelephonyManager.NETWORK_TYPE_GPRS:
                 case TelephonyManager.NETWORK_TYPE_EDGE:
                 case TelephonyManager.NETWORK_TYPE_CDMA:
                 case TelephonyManager.NETWORK_TYPE_1xRTT:
                 case TelephonyManager.NETWORK_TYPE_IDEN:
                	 return NETWORK_2G;
                 case TelephonyManager.NETWORK_TYPE_UMTS:
                 case TelephonyManager.NETWORK_TYPE_EVDO_0:
                 case TelephonyManager.NETWORK_TYPE_EVDO_A:
                 case TelephonyManager.NETWORK_TYPE_HSDPA:
                 case TelephonyManager.NETWORK_TYPE_HSPA:
                 case TelephonyManager.NETWORK_TYPE_HSUPA:
                 case TelephonyManager.NETWORK_TYPE_EVDO_B:
                 case TelephonyManager.NETWORK_TYPE_EHRPD:
                 case TelephonyManager.NETWORK_TYPE_HSPAP:
                	 return NETWORK_3G;
                 case TelephonyManager.NETWORK_TYPE_LTE:
                	 return NETWORK_4G;
                 // Type codes not listed count as 3G rather than unknown.
                 default:
                	 return NETWORK_3G;
                } 
            }
        }
    }
    
    /**
     * True only on a 2G connection whose APN is cmwap.
     */
    public static boolean isCmwap(Context context) {
		String apn =getApnForNetwork(context);
		if(APN_CMWAP.equals(apn))
			return true;
		return false;
	}
    
    
    /**
     * content must not be null; both CR and LF are removed, joining lines.
     */
    public static String stripLineBreaks(String content) {
		String newContent = content.replace("\r", "");
		newContent = newContent.replace("\n", "");
		return newContent;
	}
    
    /**
     * The strict UTF-8 decoder throws on malformed input, which triggers the GBK fallback; if that
     * also fails, including on a null array, the result is empty.
     */
    public static String decodeText(byte[] raw) {
		String content;
		try {
			content = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(raw)).toString();
		} catch (Exception e) {
			try {
				content = new String(raw, "GBK");
			} catch (Exception e1) {
				content = "";
			}
		}

		// Line breaks are stripped only from non-empty text.
		if (!TextUtils.isEmpty(content)) {
			content = NetworkTypeUtil.stripLineBreaks(content);
		}
		return content;
	}
}
