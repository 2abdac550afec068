/*
 * Static wrappers over the counter-sign web endpoints, visible only inside this package. Each
 * method packs its arguments into a Bundle and wraps it in an ApiTransaction with an HTTP method
 * and an endpoint key. It then runs the transaction through RequestHelper, passing it as both
 * arguments, and returns the raw response text from getResult for the caller to parse. The two
 * short-link calls use GET on the same endpoint key, while list creation and code decoding use
 * POST with content type 1.
 */
package com.zaltatro.android.share.countersign.api;

import android.os.Bundle;

import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.android.share.countersign.sign.ApiTransaction;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class CounterSignApi {
	/**
	 * 取短链
	 * @param cmd
	 * @param hash
	 * @param file_name
	 * @param is_short
	 * @param md5
	 * @param chl
	 * @param caller
	 * @param callback
	 * @throws Exception
	 */
	public static String requestShortUrl(int cmd, String hash, String file_name, int is_short, String md5, String chl, String caller,String callback) throws Exception{
		Bundle param =  new Bundle();
		// The command number is sent under the key "cmid"; CounterSignClient passes 1 here.
		param.putInt("cmid", cmd);
		// The file name is sent as given, so the caller encodes it first.
		param.putString("filename", file_name);
		param.putString("hash", hash);
		param.putInt("is_short", is_short);
		param.putString("md5", md5);
		param.putString("chl", chl);
		param.putString("caller", caller);
		param.putString("callback", callback);
		ApiTransaction transaction = new ApiTransaction(param, "GET", "ktv.app.url.shorturl");
		// The result is read right after request returns, and any exception from the request
		// passes to the caller.
		RequestHelper.create().request(transaction, transaction);
		return transaction.getResult();
	}
	
	/**
	 * 获取链接的短链
	 */
	public static String requestShortUrlOfLink(int cmd, String url_type, String hash, int is_short, String md5, String caller,String callback,String username) throws Exception{
		Bundle param = new Bundle();
		param.putInt("cmid", cmd);
		// url_type is sent under "url" in place of requestShortUrl's file name; CounterSignClient
		// passes the encoded share-page address here.
		param.putString("url", url_type);
		param.putString("hash", hash);
		param.putInt("is_short", is_short);
		param.putString("md5", md5);
		param.putString("caller", caller);
		param.putString("callback", callback);
		ApiTransaction transaction = new ApiTransaction(param, "GET", "ktv.app.url.shorturl");
		RequestHelper.create().request(transaction, transaction);
		return transaction.getResult();
	}
	
	/**
	 * 新建口令
	 * @param appId
	 * @param clientver
	 * @param mid
	 * @param clienttime
	 * @param key
	 * @param is_short
	 * @param callback
	 * @param name
	 * @param username
	 * @param img
	 * @param data
	 * @throws Exception
	 */
	public static String requestSongList(String appId, int clientver, String mid, long clienttime, String key, int is_short,String callback, String name, String username, String img, ArrayList<ShareTrack> data)
			throws Exception {
		Bundle param = new Bundle();
		param.putString("appid", appId);
		param.putInt("clientver", clientver);
		param.putString("mid", mid);
		param.putLong("clienttime", clienttime);
		param.putString("key", key);
		param.putInt("is_short", is_short);
		param.putString("callback", callback);
		// Name and username are URL-encoded inside a nested info bundle, and a null image becomes
		// an empty string.
		Bundle info = new Bundle();
		info.putString("name", EncodeUtils.encode(name));
		info.putString("username", EncodeUtils.encode(username));
		info.putString("img", img == null ? "" : img);
		param.putBundle("info", info);
		// One map per non-null track holds its encoded file name and raw hash; a null list sends
		// an empty array.
		ArrayList<Map<String, Object>> ary = new ArrayList<Map<String, Object>>();
		if (data != null) {
			for (ShareTrack track : data) {
				if (track != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("filename", EncodeUtils.encode(track.getFileName()));
					map.put("hash", track.getHash());
					ary.add(map);
				}
			}
		}
		// Stored as Serializable, which an ArrayList of HashMap satisfies.
		param.putSerializable("data", ary);
		ApiTransaction transaction = new ApiTransaction(param, "POST", "listen.sharemodule.url.app_list");
		transaction.setContentType(1);
		RequestHelper.create().request(transaction, transaction);
		return transaction.getResult();
	}
	/**
	 * 解析口令
	 * @param appid
	 * @param clientver
	 * @param mid
	 * @param clienttime
	 * @param key
	 * @param data
	 * @throws Exception
	 */
	public static String requestCommand(String appid, int clientver, String mid, long clienttime,String key, String data)
			throws Exception {
		Bundle param = new Bundle();
		param.putString("appid", appid);
		param.putInt("clientver", clientver);
		param.putString("mid", mid);
		param.putLong("clienttime", clienttime);
		param.putString("key", key);
		// The code text is sent unencoded under "data".
		param.putString("data", data);
		ApiTransaction transaction = new ApiTransaction(param, "POST", "listen.utilmodule.t.command");
		transaction.setContentType(1);
		RequestHelper.create().request(transaction, transaction);
		return transaction.getResult();
	}
}
