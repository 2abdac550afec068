/*
 * Answers questions about the device's current connection. detectNetworkType reduces the active
 * network to "wifi", "2G", "3G", "4G" or "unknown". Most other methods test that label or map it
 * to the numeric or string codes that different consumers use, each with its own numbering. Other
 * helpers read the mobile APN, Wi-Fi SSID and IP, local IPv4 addresses, offline-mode preferences
 * and URL hosts. isNetworkUsable, getLocalIpAddresses and getWifiIpAddress take their Context from
 * KGCommonApplication.getAppContext().
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.AppPrefs;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {

    /**
     * Returns the mobile network's extra info, used here as the APN, only while that network is
     * connected. A missing manager, a disconnected mobile network or any exception leaves the
     * empty string.
     */
    public static String getExtraApn(Context context) {
    	String apn = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return apn;
			}
			// 取匹配的网络
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null && networkInfo.isConnected()) {
				apn = networkInfo.getExtraInfo();
			} else {
				return apn;
			}
		} catch (Exception e) {
		}
		return apn;
	}
	
    /**
     * Reports "cmwap" only when a connected mobile network's extra info equals it, ignoring case.
     * Every other outcome, including failures, gives "cmnet".
     */
    public static String getMobileApnType(Context context) {
    	String apn = "cmnet";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return apn;
			}
			// 取匹配的网络
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null && networkInfo.isConnected()) {
				String  apnTemp = networkInfo.getExtraInfo();
				if("cmwap".equalsIgnoreCase(apnTemp)) {
					apn = "cmwap";
				}
			} else {
				return apn;
			}
		} catch (Exception e) {
		}
		return apn;
	}
    
    /**
     * 获取非wifi的apn
     * @param context
     * @return
     */
    public static String getApnIfNotWifi(Context context) {
    	// Wi-Fi, which includes Ethernet as detectNetworkType reports it, gives the empty string.
    	// Every other label, even "unknown", goes to getExtraApn.
    	String netType = getNetworkTypeName(context);
    	if(netType.equals("wifi")) { //wifi
    		return "";
    	} else { //非wifi
    		return getExtraApn(context);
    	}
    }
    
    /**
     * Only a 2G connection consults the APN, so isCmwap can be true only on 2G. 3G, 4G, Wi-Fi and
     * unknown all give "cmnet".
     */
    public static String getMobileApnByNetType(Context context) {
    	String apn = "cmnet";
    	String netType = getNetworkTypeName(context);
    	if(netType.equals("2G"))        { //2G
    		apn = getMobileApnType(context);
		} 
    	return apn;
    }
    
    /**
     * Appends the SSID to "wifi": the SSID Home/5G, reported in quotes, becomes wifi-Home／5G.
     * Quotes are dropped, file-name characters turn full-width and semicolons are removed. Other
     * types are returned as plain labels, and an empty SSID is appended without cleaning.
     */
    public static String getNetworkName(Context context){
        String netType = getNetworkTypeName(context);
        if (netType == "wifi") {
            try {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                	if (wifiInfo != null) {
                		String extraName = wifiInfo.getSSID();
                		if (!TextUtils.isEmpty(extraName)) {
                			extraName = extraName.replace("\"", "").replace("'", "");
                			extraName = escapeFileName(extraName);
                			if (extraName.contains(";")) {
                				extraName = extraName.replace(";", "");
                			}
                		}
                		netType += "-" + extraName;
                	}
                }
            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
        return netType;
    }
    
    /**
     * Swaps / * ? < > : " \ | for full-width look-alikes; empty or null input gives the empty
     * string.
     */
    private static String escapeFileName(String orgFileName) {
		if (TextUtils.isEmpty(orgFileName)) {
			return "";
		}
		
		orgFileName = orgFileName.replace("/", "／"); // 斜杠
		orgFileName = orgFileName.replace("*", "×"); // 星号
		orgFileName = orgFileName.replace("?", "？"); //问号
		orgFileName = orgFileName.replace("<", "＜"); // 小于
		orgFileName = orgFileName.replace(">", "＞"); //大于
		orgFileName = orgFileName.replace(":", "："); // 冒号
		orgFileName = orgFileName.replace("\"", "＂"); // 双引号
		orgFileName = orgFileName.replace("\\", "＼");
		orgFileName = orgFileName.replace("|", "｜"); // 竖线
		return orgFileName;
	}
    
    /**
     * net type name
     * @return "wifi" , "2G", "3G", "4G", "unknown"
     */
    public static String getNetworkTypeName(Context context) {
        return detectNetworkType(context);
    }

    /**
     * API接口中用到的网络类型代号，默认为unknown
     *   3: 3g
     *   4: 2g
     *   2: wifi
     *   1: 4g
     *   0: unknown
     * @return
     */
    public static int getNetworkTypeCode(Context context) {
    	int netType = 0;
    	String netWorkType = getNetworkTypeName(context);
        if (netWorkType == "wifi") {
        	netType = 2;
        } else if (netWorkType == "2G") {
        	netType = 4;
        } else if (netWorkType == "3G") {
        	netType = 3;
        } else if (netWorkType == "4G") {
        	netType = 1;
        }
        return netType;
    }
    
    /**
     * return: 1: 2g, 2: wifi, 3: 3g, 4: 4g, 5: others
     * @param context
     * @return
     */
    public static String getNetworkTypeStatCode(Context context) {
    	// Anything other than the four known labels, including "unknown", maps to "5".
    	String nettype = getNetworkTypeName(context);
    	if ("2G".equals(nettype)) {
    		return "1";
    	} else if ("wifi".equals(nettype)) {
    		return "2";
    	} else if ("3G".equals(nettype)) {
    		return "3";
    	} else if ("4G".equals(nettype)) {
    		return "4";
    	} else {
    		return "5";
    	}
    }

    /**
     * <code>
     *	        //0: unknown,  1: wifi,  2: 2G, 3: 3G,  4: 4G
     * <code>
     * @param context
     * @return
     */
    public static String getNetworkTypeReportCode(Context context) {
        String nettype = getNetworkTypeName(context);
        if ("wifi".equals(nettype)) {
            return "1";
        } else if ("2G".equals(nettype)) {
            return "2";
        } else if ("3G".equals(nettype)) {
            return "3";
        }else if ("4G".equals(nettype)) {
            return "4";
        } else {
            return "0";
        }
    }
    
    /**
     * Decides in order. A null context, a missing manager, no active network or a failing lookup
     * gives "unknown". A Wi-Fi or Ethernet active network gives "wifi". Anything else is bucketed
     * by the TelephonyManager network type. Whether the active network is connected is not
     * checked, and each return value is one of the five string literals.
     */
    private static String detectNetworkType(Context context) {
        ConnectivityManager connManager = null;
        try {
            connManager = (ConnectivityManager)(context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connManager == null) {
            return "unknown";
        }
        NetworkInfo netInfo;

        String typeName="unknown";
        try {
        	netInfo = connManager.getActiveNetworkInfo();
	        if (netInfo == null) {
	            return "unknown";
	        }
        } catch (Exception e) {
            return typeName;
        }
	        
        // Ethernet is folded into "wifi" too, so every label-based check in this class treats a
        // wired link like Wi-Fi.
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } 

        if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = tm.getNetworkType();
        
        // Unlisted telephony types fall to the default and count as 3G, so a non-Wi-Fi active
        // network never yields "unknown" here.
        switch (netType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            typeName = "2G";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        // The raw value 17 is counted as 3G here and gets its own label in getDetailedNetworkType.
        case 17:
            typeName = "3G";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE://4g
            typeName = "4G";
            break;
        default:
            //移动移动对于wap和net的不在4个网元，默认认为是3g
            DebugLog.logDebug("kugou", "getNetworkType returns a unknown value:"+netType);
            typeName = "3G";
            break;
        }
        
        return typeName;
    }
    
    /**
     * Uses the same guards and Wi-Fi/Ethernet handling as detectNetworkType. A mobile connection
     * is named by its own telephony type in lowercase, and an unlisted type n gives "unknow(n)",
     * so 99 gives "unknow(99)".
     */
    public static String getDetailedNetworkType(Context context) {
        ConnectivityManager connManager = null;
        try {
            connManager = (ConnectivityManager)(context != null ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connManager == null) {
            return "unknown";
        }
        NetworkInfo netInfo;

        String typeName="unknown";
        try {
            netInfo = connManager.getActiveNetworkInfo();
            if (netInfo == null) {
                return "unknown";
            }
        } catch (Exception e) {
            return typeName;
        }
            
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } 

        if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = tm.getNetworkType();
        
        switch (netType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            typeName = "1xrtt";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            typeName = "cdma";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            typeName = "edge";
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            typeName = "gprs";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            typeName = "iden";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            typeName = "evdo0";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            typeName = "evdoa";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            typeName = "hsdpa";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            typeName = "hspa";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            typeName = "hsupa";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            typeName = "umts";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            typeName = "evdob";
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            typeName = "ehrpd";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            typeName = "lte";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            typeName = "hspap";
            break;
        case 17:
            typeName = "sony(17)";
            break;
        default:
            DebugLog.logDebug("kugou", "getNetworkType returns a unknown value:"+netType);
            typeName = "unknow(" + netType + ")";
            break;
        }
        
        return typeName;

    }    

    /**
     * 判断网络类型是否可知
     * @param context
     * @return
     */
    public static boolean isNetworkKnown(Context context) {
        String nettype = getNetworkTypeName(context);
        return !"unknown".endsWith(nettype);
    }

    /**
     * 是否cmwap
     * @param context
     * @return
     */
    public static boolean isCmwap(Context context) {
    	return "cmwap".equals(getMobileApnByNetType(context));
    }
    
    /**
     * 判断网络状态
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        if(PlayerPrefs.getInstance().isOfflineMode())
        {
            return isWifiConnected(context);
        }
        return isNetworkKnown(context);
    }
    
    /**
     * 判断网络是否可用
     * @param context
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        
        if(context == null)
        {
        	return false;
        }
        
        boolean available = false;
            

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Uses isAvailable rather than isConnected. A null ConnectivityManager surfaces as the
            // caught NullPointerException and gives false.
            NetworkInfo nw = cm.getActiveNetworkInfo();
            if(nw != null && nw.isAvailable())  {
                available = true;
            }
        } catch (NullPointerException e) {
            DebugLog.logErrorDefault(android.util.Log.getStackTraceString(e));
        }
        return available;

    }
    
    /**
     * A Wi-Fi connection or an empty mobile APN defers to ProxyUtils.hasProxy. Otherwise the
     * connection is usable unless its APN ends with "net", ignoring case: "cmwap" gives true and
     * "CMNET" gives false.
     */
    public static boolean isNetworkUsable(){
    	Context context = KGCommonApplication.getAppContext();
    	String net = getApnIfNotWifi(context);
    	if(TextUtils.isEmpty(net))
    	{
    		return ProxyUtils.hasProxy(context);
    	}
    	else
    	{
    		return !net.toLowerCase().endsWith("net");
    	}
    }
    
    /**
     * True for Ethernet as well, because detectNetworkType labels both "wifi"; isWifiConnected
     * below is not.
     */
    public static boolean isWifi(Context context) {
    	return "wifi".equals(getNetworkTypeName(context));
    }
	
	public static boolean isWifiConnected(Context context) {
		boolean wifiConnected = false;
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			try {
				networkInfo = connMgr.getActiveNetworkInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiConnected = true;
			}
		}
		return wifiConnected;
	}

    /**
     * Returns null only when no application context exists. A known Wi-Fi address is the sole
     * entry. Otherwise every non-loopback IPv4 address across all interfaces is collected, and a
     * SocketException keeps whatever was gathered before it.
     */
    public static List<String> getLocalIpAddresses() {
        List<String> addresses = null;
        Context context = KGCommonApplication.getAppContext();
        if(context == null) {
            return null;
        } else {
            addresses = new ArrayList<String>();
        }
        String wifiIP = getWifiIpAddress();
        if (!TextUtils.isEmpty(wifiIP)) {
            addresses.add(wifiIP);
        } else {
            // for eth mobile devices
            try {
                for (Enumeration < NetworkInterface > en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    if (intf != null) {
                        for (Enumeration < InetAddress > enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                addresses.add(inetAddress.getHostAddress().toString());
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return addresses;
    }
    
    /*獲取wifi網絡的ip地址*/  
    public static String getWifiIpAddress() {   
        String ipaddress = null;  
        try {
            Context context = KGCommonApplication.getAppContext();
            if(NetworkUtils.isWifi(context)){
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
                if (wifiManager != null) {
                    WifiInfo wifiinfo = null;  
                    try {
                        wifiinfo = wifiManager.getConnectionInfo();  
                    } catch (Exception e) {
                        DebugLog.logErrorDefault(e.toString());  
                    }    
                    if (wifiinfo != null && wifiinfo.getIpAddress() != 0) {
                        ipaddress = Formatter.formatIpAddress(wifiinfo.getIpAddress());  
                    }  
                }  
            }
        } catch (Error e) {
            e.printStackTrace();
        }
        return ipaddress;  
    }

	/**
	 *  判断 offline mode
	 *  桌面的pc音乐不能依赖此方法
	 *
	 * @param context
	 * @return
	 */
	public static boolean isOfflineMode(Context context) {
		// Reads the flag from AppPrefs, not the PlayerPrefs flag that isNetworkConnected uses. It
		// reports offline only while the label is not "wifi", so Ethernet counts as online.
		boolean offlineMode = AppPrefs.getInstance().isOfflineMode();
		boolean wifi = "wifi".equals(getNetworkTypeName(context));
		return offlineMode && !wifi;
	}
	
	public static String getHostName(String url) {
	    if (TextUtils.isEmpty(url)) {
	        return "";
		}
	    
	    // getHostWithPort gives null for unparseable URLs or URIs without a host, and stripPort
	    // turns that into the empty string. A URL with host h and port 8080 gives "h:8080", then
	    // "h".
	    return stripPort(getHostWithPort(url));
	}
	
	/**
	 * resolve domainname to ip string
	 *
	 * @param url
	 * @return
	 */
	public static String resolveHostIp(String url) {
		String domain = getHostName(url);
		if (TextUtils.isEmpty(domain)) {
			return "";
		}
		try {
			// getAllByName performs a DNS lookup that blocks the calling thread. Only the first
			// address is used, and any failure gives the empty string.
			InetAddress[] addresses = InetAddress.getAllByName(domain);
			if (addresses != null && addresses.length > 0)
				return addresses[0].getHostAddress();
			return "";
		} catch (UnknownHostException e) {
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getHostWithPort(String url) {
        String host = null;
        try {
            URI javaHackUri = new URI(url);
            // java.net.URI reports -1 when no port is written in the URL, so a scheme's default
            // port is never added.
            int port = javaHackUri.getPort();
            if (port < 0)
                host = javaHackUri.getHost();
            else
                host = javaHackUri.getHost() + ":" + port;
        } catch (URISyntaxException e) {
        }
        return host;
    }
	
	public static String stripPort(String server) {
	    if (TextUtils.isEmpty(server)) {
	        return "";
	    }
	
	    // An IPv6 literal keeps its brackets, so "[::1]:81" becomes "[::1]".
	    if (server.startsWith("[")) {
	        int end = server.indexOf(']');
	        return end > 0 ? server.substring(0, end + 1) : server;
	    }
	    // Without brackets the text is cut at the first colon, so "h:8080" gives "h"; an unclosed
	    // bracket returns the input unchanged.
	    int c = server.indexOf(':');
	    if (c >= 0) {
	        return server.substring(0, c);
	    }
	
	    return server;
	}	

    /**
     * 网络类型代号，同 getNetworkTypeCode
     * @return
     */
    public static int getNetworkTypeId(Context context) {
    	int netType = 0;
    	String netWorkType = getNetworkTypeName(context);
        if (netWorkType == "wifi") {
        	netType = 2;
        } else if (netWorkType == "2G") {
        	netType = 4;
        } else if (netWorkType == "3G") {
        	netType = 3;
        } else if (netWorkType == "4G") {
        	netType = 1;
        }
        return netType;
    }
	
	public static void refreshNetworkMode(){
	    // Notifies CommonServiceUtil, then BackgroundServiceUtil, of the network mode change.
	    CommonServiceUtil.refreshNetMode();
	    BackgroundServiceUtil.refreshNetMode();
	}
	

	// The names other callers use for the two above.
	public static String getHostFromUrl(String url) {
		return getHostName(url);
	}

	/**
	 * Returns getNetworkTypeId's codes, which match getNetworkTypeCode.
	 */
	public static int getNetworkTypeCodeAlt(Context context) {
		return getNetworkTypeId(context);
	}
}
