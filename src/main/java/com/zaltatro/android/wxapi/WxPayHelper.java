/*
 * Builds a WeChat PayReq from a JSON payment string and checks whether the installed WeChat app is
 * new enough, reading its version code through the package manager.
 */
package com.zaltatro.android.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付帮助类
 */
public class WxPayHelper {

	/**
	 * Returns a PayReq even for null or empty data; if a key is missing, getString throws and the
	 * request keeps only the fields set before it.
	 */
	public static PayReq parsePayReq(String data) {
		PayReq req = new PayReq();

		if (!TextUtils.isEmpty(data)) {
			try {// 解析数据
				JSONObject dataInfo = new JSONObject(data);;
				
				req.appId             = dataInfo.getString("appid");
				// An empty appid falls back to the fixed app id below.
				if (TextUtils.isEmpty(req.appId)) {
					req.appId = "YOUR_WECHAT_APP_ID";
				}
				req.nonceStr = dataInfo.getString("noncestr");//随机字符串
				req.packageValue = dataInfo.getString("package");//扩展字段
				req.partnerId = dataInfo.getString("partnerid");
				req.prepayId = dataInfo.getString("prepayid");
				req.timeStamp = dataInfo.getString("timestamp");//时间戳

				req.sign = dataInfo.getString("sign");//签名

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return req;

	}
	
	public static boolean isWeChatSupported(Context ctx) {
		// The version code stays 0 when WeChat is not installed or the lookup fails, so either
		// case reports unsupported.
		return getWeChatVersionCode(ctx) > 351;
	}

	private static int getWeChatVersionCode(Context ctx) {
		int versionCode = 0;

		try {
			if (AppInfoUtils.isAppInstalled(ctx, "com.tencent.mm")) {
				PackageInfo mPackageInfo = ctx.getPackageManager()
						.getPackageInfo("com.tencent.mm", 0);
				DebugLog.logInfo("johndoe", "versionCode@"
						+ mPackageInfo.versionCode);
				versionCode = mPackageInfo.versionCode;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}
}
