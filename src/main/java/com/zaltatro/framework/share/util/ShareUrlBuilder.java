/*
 * Builds share page URLs by appending query parameters to fixed base addresses. Only
 * buildSignedListUrl signs its parameters, using ParamSigner with the signed-in account's token
 * and the current time in seconds. Apart from the singer keyword, values are appended as given
 * without encoding, so callers must pass text that is already valid in a query string.
 */
package com.zaltatro.framework.share.util;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;

public class ShareUrlBuilder {
	/**
	 * The base already carries ?action=single, so every parameter added to it starts with &.
	 */
	private static String shareBaseUrl = "http://web.musicapp.example/?action=single";
	private static String zlistUrl = "http://m.musicapp.example/share/zlist.html";
	private static String signSecret = "<share-sign-secret>";
	private static String defaultListUrl = "http://m.musicapp.example/share/default_list.html";
	
	/**
	 * name is always sent empty. ctype is added only when timelen is not -1, so a timelen of 3
	 * ends the URL with &ctype=3.
	 */
	public static String buildSingleUrl(String chl,int filemd5,String shareCopy,String filename,int timelen) {
		String url = shareBaseUrl;
		url += "&name=";
		url += "&id=" + filemd5;
		url += "&chl=" + chl;
		url += "&microblog=1";
		url += "&share_type=" + shareCopy;
		url += "&isnew=0";
		if (timelen != -1) {
			url += "&ctype=" + timelen;
		}
		return url;
	}
	
	/**
	 * Like buildSingleUrl, but without id or ctype, and with suid and slid added.
	 */
	public static String buildSingleUserUrl(String chl, String shareCopy,
			String filename, int suid, int slid) {
		String url = shareBaseUrl;
		url += "&name=";
		url += "&chl=" + chl;
		url += "&microblog=1";
		url += "&share_type=" + shareCopy;
		url += "&isnew=0";
		url += "&suid=" + suid;
		url += "&slid=" + slid;
		return url;
	}

	/**
	 * Same as buildSingleUserUrl, with id set to specialId.
	 */
	public static String buildSingleSpecialUrl(String chl, String shareCopy,
			String filename, int suid, int slid, int specialId) {
		String url = shareBaseUrl;
		url += "&name=";
		url += "&id=" + specialId;
		url += "&chl=" + chl;
		url += "&microblog=1";
		url += "&share_type=" + shareCopy;
		url += "&isnew=0";
		url += "&suid=" + suid;
		url += "&slid=" + slid;
		return url;
	}

	/**
	 * Signs listid, uid, type, token and _t as strings, using the same timestamp that is sent as
	 * _t, so the sent values match what was signed. chl is appended to the URL but not signed. A
	 * null token makes Hashtable.put throw NullPointerException.
	 */
	public static String buildSignedListUrl(String chl, String shareCopy,
			String filename, int suid, int slid, int type) {
		UserToken tokenUidEntity = UserSettings.getUserAccountEntity();
		String token = tokenUidEntity.token;
		String time = String.valueOf(System.currentTimeMillis() / 1000);

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("listid", String.valueOf(slid));
		params.put("uid", String.valueOf(suid));
		params.put("type", String.valueOf(type));
		params.put("token", token);
		params.put("_t", time);
		String sign = ParamSigner.sign(signSecret, params, null);
		
		String url = zlistUrl;
		url += "?listid=" + slid;
		url += "&uid=" + suid;
		url += "&type=" + type;
		url += "&_t=" + time;
		url += "&token=" + token;
		url += "&sign=" + sign;
		url += "&chl=" + chl;
		return url;
	}
	
	public static String buildRankUrl(String share_type, String rankid,
			String ranktype, String volid, String chl) {
		// This base ends with ?, so the first parameter has no leading &.
		String url = "http://m.musicapp.example/share/?";
		url += "share_type=" + share_type;
		url += "&rankid=" + rankid;
		url += "&ranktype=" + ranktype;
		url += "&plat=0";
		url += "&volid=" + volid;
		url += "&chl=" + chl;
		return url;
	}

	public static String buildSingerUrl(String share_type, String singerid,
			String keword, String chl) {
		String url = "http://m.musicapp.example/share/?";
		url += "share_type=" + share_type;
		url += "&singerid=" + singerid;
		// Only the keyword goes through EncodeUtils, with the UTF-8 charset.
		url += "&keyword=" + EncodeUtils.encodeWithCharset(keword,"UTF-8");
		url += "&plat=0";     
		url += "&privilege=1";
		url += "&showtype=2";
		url += "&chl=" + chl;
		return url;
	}

	public static String buildDefaultListUrl(int fmId, String chl,
			String usr_id) {
		// Returns null when fmId is 0 or chl is null or empty. Otherwise, fmId 42, chl qq and
		// usr_id 9 give default_list.html?uid=9&listid=42&share_type=default_list&chl=qq.
		if( fmId == 0 || TextUtils.isEmpty(chl))
			return null;
		
		StringBuilder url =  new StringBuilder();
		url.append(defaultListUrl)
			.append("?uid=").append(usr_id)
			.append("&listid=").append(fmId)
			.append("&share_type=").append("default_list")
			.append("&chl=").append(chl);
		
		return url.toString();
	}

}
