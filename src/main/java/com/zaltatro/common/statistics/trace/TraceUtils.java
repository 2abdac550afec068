/*
 * Static helpers for trace records. They turn a KeyValueList into a log line, find the device's
 * first non-loopback IPv4 address as text or four bytes, convert epoch milliseconds to a
 * local-time OLE date, format times, and cache a device id. The zone offset is captured once when
 * the class loads, so later time-zone or daylight-saving changes are not reflected.
 */
package com.zaltatro.common.statistics.trace;

import android.content.Context;

import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class TraceUtils {

	private static String uniqueId = null;

	private static Calendar calendar = Calendar.getInstance();

	private static int zoneOffset = calendar.get(Calendar.ZONE_OFFSET)
			+ calendar.get(Calendar.DST_OFFSET);

	/**
	 * 将轨迹转换成明文
	 * 
	 * @param pairs
	 *            轨迹记录
	 * @return 明文
	 */
	public static String toLogLine(KeyValueList pairs) {
		DebugLog.logDebug("DevLW-trace", "key value line : " + pairs);
		return pairs.toQueryString();
	}

	public static String getLocalIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first match in interface enumeration order; a SocketException or
					// no match gives null.
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {

		}
		return null;
	}

	public static byte[] getLocalIpBytes() {
		byte[] bit = new byte[4];
		String ip = TraceUtils.getLocalIp();
		DebugLog.logDebug("test", "IP convert : " + ip);
		if (null != ip) {
			try {
				String[] strs = ip.split("[.]");
				for (int i = 0; i < strs.length; ++i) {
					int vv = Integer.valueOf(strs[i]);
					bit[i] = (byte) (vv & 0xff);
				}
			} catch (Exception e) {
				DebugLog.logDebug("test", "IP convert failed : " + ip);
			}
		}
		return bit;
	}

	/**
	 * 将Java时间转换成OLE日期（自1899-12-30起的天数，含小数部分）
	 */
	public static double toOleDate(long javatime) {
		javatime += zoneOffset;
		// 25569 is the number of days from 1899-12-30 to 1970-01-01. Example: a local time of
		// 108000000 ms gives day 1 + 25569 = 25570 and a fraction of 21600000 / 86400000 = 0.25,
		// so the result is 25570.25.
		long day = (javatime / (24 * 3600 * 1000)) + 25569;
		long milliseconds = (javatime % (24 * 3600 * 1000));

		return (day + (milliseconds / (24 * 3600 * 1000.0)));
	}

	/**
	 * 格式化时间，将长整型时间转换成“yyyy-MM-dd HH-mm-ss”这种格式的时间
	 * 
	 * @param time
	 *            长整型时间
	 * @param format
	 *            时间格式，比如“yyyy-MM-dd HH-mm-ss”
	 * @return 格式化之后的时间
	 */
	public static String formatTime(long time, String format) {
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(format);
		Date date = new Date(time);
		return bartDateFormat.format(date);
	}

	public static String generateDeviceId(Context context) {
		Encryption crypt = new Encryption();
		// Each call builds a new id from the IMEI plus the current time, encrypts it, and replaces
		// the cached id.
		uniqueId = crypt.encrypt(AppInfoUtils.getImei(context)
				+ String.valueOf(System.currentTimeMillis()));
		return uniqueId;
	}

	public static void resetDeviceId() {
		uniqueId = null;
	}

	public static String getDeviceId(Context context) {
		// A new id is generated only when nothing is cached; after resetDeviceId, the next call
		// creates a fresh one.
		return (uniqueId == null ? generateDeviceId(context) : uniqueId);
	}
}
