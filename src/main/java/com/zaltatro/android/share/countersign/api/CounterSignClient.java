/*
 * Builds counter-sign codes for a single track, a web share page or a play queue, and decodes a
 * code back into a song collection, using CounterSignApi for the requests and org.json for the
 * replies. Failures become one of three inner exceptions: request errors when a call throws,
 * response errors for empty or malformed JSON, and server errors carrying err_code when status is
 * not 1. Short-link calls are signed with an md5 of a fixed salt and a hash. List and decode calls
 * send an md5 key of app id, secret, version code and client time in seconds alongside those
 * values.
 */
package com.zaltatro.android.share.countersign.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.android.share.countersign.model.SongCollection;
import com.zaltatro.android.share.countersign.sign.UrlParams;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.fanxing.util.UrlDecoder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 口令客户端
 *Client for CounterSign Service WebAPI
 */
public class CounterSignClient {
	/**
	 * 创建单音频口令
	 * @param name 音频名称
	 * @param resultType 返回类型
	 * @return SignResponse data为口令内容，imgSize为口令图片的尺寸
	 */
	public SignResponse createSingleFileSign(String hash,String name,final int resultType) throws CounterSignRequestException, CounterSignResponseException,
			CounterSignServerException  {
		SignResponse signResponse = null;
		String result = null;
		// The name is URL-encoded here and sent as the file name, and resultType goes out as
		// is_short.
		String name_encode = EncodeUtils.encode(name);
		// Here the hash comes before the salt, the reverse of the order in createUrlSign.
		String md5 = Encryption.md5(hash+"YOUR_SHARE_SALT");
		try {
			result = CounterSignApi.requestShortUrl(1, hash, name_encode, resultType, md5, "", "mlist", null);
		} catch (Exception exception) {
			// reportError always throws, so parsing below runs only when the request returned.
			reportError("createCounterSignForSingleFile", exception);
		}
		// An empty or null result raises CounterSignResponseException.
		signResponse = parseSignResponse(result);
		return signResponse;
	}
	/**
	 * 创建链接口令
	 * @param share_type 口令分享类型
	 * @param id 分享内容id
	 * @param hash 音频hash
	 * @param is_short 口令返回类型
	 * @param type 类型，为空时不传
	 * @param userid 用户id，仅collect类型时传
	 * @param username 用户名
	 */
	public SignResponse createUrlSign(String share_type,long id,String hash,final int is_short,Integer type,Long userid,String username) throws CounterSignRequestException, CounterSignResponseException,
			CounterSignServerException  {
		SignResponse signResponse = null;
		String result = null;
		Bundle bundle = new Bundle();
		bundle.putString("share_type", share_type);
		bundle.putLong("id", id);
		bundle.putString("action", "single");
		bundle.putString("microblog", "2");
		bundle.putString("isnew", "1");
		bundle.putString("username", username);
		// type is sent only when given, and userid only for the "collect" share type; for example,
		// share_type "album" with userid 7 sends no userid.
		if(type!=null){
			bundle.putInt("type", type);
		}
		if(userid!=null&&"collect".equals(share_type)){
			bundle.putLong("userid", userid);
		}
		// The query string is appended to a fixed share-page address, and the whole address is
		// URL-encoded before sending.
		String src="http://web.share.example/index.html"+UrlParams.toQueryString(bundle);
		String url=EncodeUtils.encode(src);
		String md5;
		// Without a hash, the signature is the md5 of the salt plus the lowercased md5 of the
		// unencoded address; with a hash, it is the md5 of the salt plus the hash.
		if(TextUtils.isEmpty(hash)){
			md5 = Encryption.md5("YOUR_SHARE_SALT"+Encryption.md5(src).toLowerCase());
		}else{
			md5 = Encryption.md5("YOUR_SHARE_SALT"+hash);
		}		
		try {
			// Command 5 is sent with caller "mlist" and no callback.
			result = CounterSignApi.requestShortUrlOfLink(5, url, hash, is_short, md5, "mlist", null,username);
		} catch (Exception exception) {
			reportError("createCounterSignForUrl", exception);
		}
		signResponse = parseSignResponse(result);
		return signResponse;
	}
	/**
	 * 创建播放队列口令
	 * @param musics 音频列表
	 * @param resultType 口令返回类型
	 */
	public SignResponse createPlaylistSign(ArrayList<KGMusicWrapper> musics, String listName,final int resultType) throws CounterSignRequestException, CounterSignResponseException,
			CounterSignServerException  {
		SignResponse signResponse = null;
		// A null or empty list returns null without any request.
		if (musics != null && musics.size() >= 1) {
			String appid = ConfigManager.getInstance().getString(ConfigKeys.SHARE_APP_ID);
			String appsecret = ConfigManager.getInstance().getString(ConfigKeys.SHARE_APP_KEY);
			int clientver = AppInfoUtils.getVersionCode(KGApplication.getContext());
			String mid = AppInfoUtils.getMid(KGApplication.getContext());
			long clienttime = System.currentTimeMillis() / 1000;
			// The key is the md5 of the app id, secret, version code and seconds timestamp joined
			// as text, the same values that are sent alongside it.
			String key = Encryption.md5(appid + appsecret + clientver + clienttime);
			String result = null;
			String name = null;
			// Signed-in users send their user name; guests send a fixed guest label.
			if (UserSettings.isLogin()) {
				name = UserSettings.getUserName();
			} else {
				name = KGApplication.getContext().getString(R.string.ku_user_name_guest);
			}
			String username = KGApplication.getContext().getString(R.string.ku_playable_queue);
			String img = null;
			int size = musics.size();
			ArrayList<ShareTrack> data = new ArrayList<ShareTrack>(size);
			int i = 0;
			// Each pass with i below size adds one track and takes the first track's cover as the
			// code image; the pass with i equal to size sends the request once and leaves.
			// Example: 3 tracks are added at i 0, 1 and 2, then i 3 sends.
			do {
				if (i < size) {
					KGMusicWrapper music = musics.get(i);
					// 取第一首的封面作为口令图片
					if (i == 0) {
						img = music.getCoverUrl();
					}
					data.add(new ShareTrack(music.getHash(), music.getFileName(), null));
					i++;
				} else {
					try {
						// The queue label goes in as the list name, and the user or guest name
						// goes in as username.
						result = CounterSignApi.requestSongList(appid, clientver, mid, clienttime, key,resultType, null, username, name, img, data);
					} catch (Exception exception) {
						reportError("createCounterSignForPlayableQueue", exception);
					}
					signResponse = parseSignResponse(result);
					break;
				}
			} while (true);
		}
		return signResponse;
	}
	
	
	/**
	 * 解码口令指令
	 * @param signCode 口令
	 * @return SongCollection对象
	 */
	public SongCollection decodeSignCode(String signCode) throws CounterSignRequestException, CounterSignResponseException, CounterSignServerException {
		String appid = ConfigManager.getInstance().getString(ConfigKeys.SHARE_APP_ID);
		String appsecret = ConfigManager.getInstance().getString(ConfigKeys.SHARE_APP_KEY);
		int clientver = AppInfoUtils.getVersionCode(KGApplication.getContext());
		String mid = AppInfoUtils.getMid(KGApplication.getContext());
		long clienttime = System.currentTimeMillis() / 1000;
		// Same key scheme as createPlaylistSign, computed fresh for each call.
		String key = Encryption.md5(appid + appsecret + clientver + clienttime);
		String result = null;
		int i;
		try {
			result = CounterSignApi.requestCommand(appid, clientver, mid, clienttime, key, signCode);
		} catch (Exception exception) {
			reportError("createCounterSignForPlayableQueue", exception);
		}
		if (TextUtils.isEmpty(result)) {
			throw new CounterSignResponseException("Response JSON is Empty");
		}
		try {
			JSONObject jsonObject = new JSONObject(result);			
			// A missing status or err_code throws JSONException, which becomes a response error
			// below.
			if ((i = jsonObject.getInt("status")) != 1) {
				throw new CounterSignServerException(jsonObject.getInt("err_code"), jsonObject.optString("data"));
			}
			SongCollection collection = new SongCollection();
			String tmp;
			// Without a data object, the empty collection is returned.
			JSONObject data = jsonObject.optJSONObject("data");
			if(data!=null){
				JSONObject info = data.optJSONObject("info");
				if(info!=null){
					collection.setType(info.optInt("type"));
					tmp = info.optString("name");
					// Name and username are URL-decoded, falling back to the raw text when
					// decoding yields null.
					String str = UrlDecoder.decodeUrl(tmp);					
					collection.setName(str != null ? str : tmp);
					tmp = info.optString("username");
					str = UrlDecoder.decodeUrl(tmp);
					collection.setUserName(str != null ? str : tmp);
					collection.setCover(info.optString("img"));
					collection.setId(info.optLong("id"));
					collection.setHash(info.optString("hash"));
					collection.setCount(info.optInt("count"));
					collection.setUserId(info.optLong("userid"));
					collection.setCollectType(info.optInt("collect_type"));
					// A second pass decodes the already decoded values again and keeps the result
					// only when it is non-empty, so text encoded twice also comes out plain.
					tmp=collection.getName();
					if(tmp!=null){
						tmp=UrlDecoder.decodeUrl(tmp);
						if(!TextUtils.isEmpty(tmp)){
							collection.setName(tmp);
						}
					}
					tmp=collection.getUserName();
					if(tmp!=null){
						tmp=UrlDecoder.decodeUrl(tmp);
						if(!TextUtils.isEmpty(tmp)){
							collection.setUserName(tmp);
						}
					}
				}
				// list may be an array or a single object; a lone object is wrapped in a
				// one-element array so that one loop handles both.
				JSONArray list = data.optJSONArray("list");
				if(list==null){
					JSONObject onlyList=data.optJSONObject("list");
					if(onlyList!=null){
						list=new JSONArray();
						list.put(onlyList);
					}
				}
				if(list!=null){
					int size=list.length();
					if(size>0){
						JSONObject json;
						ArrayList<KGMusic> songlist = new ArrayList<KGMusic>();
						for(i=0;i<size;i++){
							json=list.optJSONObject(i);
							if(json==null){
								continue;
							}			
							KGMusic song=new KGMusic();
							boolean is_new=false;
							// A song is kept only if at least one of hash, sqhash or 320hash is
							// non-empty; optString gives an empty string for missing keys, so
							// entries with none of them are skipped.
							tmp=json.optString("hash");
							if(!TextUtils.isEmpty(tmp)){
								song.setHashValue(tmp);
								is_new=true;
							}
							tmp=json.optString("sqhash");
							if(!TextUtils.isEmpty(tmp)){
								song.setSqHash(tmp);
								is_new=true;
							}
							tmp=json.optString("320hash");
							if(!TextUtils.isEmpty(tmp)){
								song.setHash320(tmp);
								is_new=true;
							}
							if(is_new){
								song.setFileName(json.optString("filename"));
								song.setFileSize320(json.optLong("320filesize"));
								song.setBitrate(json.optInt("bitrate"));
								song.setDuration(json.optLong("duration"));
								song.setFileSize(json.optLong("filesize"));
								song.setSqFileSize(json.optLong("sqfilesize"));
							}else{
								continue;
							}	
							songlist.add(song);
						}
						// Musics are set only when the list has entries; otherwise the collection
						// keeps its default.
						collection.setMusics(songlist);
					}
				}												
			}
			return collection;
		} catch (JSONException jSONException) {
			throw new CounterSignResponseException("JSON Exception :" + jSONException.getMessage());
		}

	}

	/**
	 * Logs the exception message, or the tag text when the exception is null, then always throws
	 * CounterSignRequestException; a null message is logged as "null".
	 */
	public void reportError(String tag, Exception exception) throws CounterSignRequestException {
		String err = null;
		if (exception == null) {
			err = tag+" Got Exception";
		} else {
			err = ""+exception.getMessage();
		}
		DebugLog.logErrorDefault(err);
		throw new CounterSignRequestException(err);
	}

	/**
	 * 解析口令创建服务器返回数据
	 * @param result
	 * @return SignResponse 包含口令字串和尺寸的对象
	 * @throws CounterSignResponseException
	 * @throws CounterSignServerException
	 */
	public SignResponse parseSignResponse(String result) throws CounterSignResponseException, CounterSignServerException{
		// Absent data or img_size fields come back from optString as empty strings.
		int i;
		if (TextUtils.isEmpty(result)) {
			throw new CounterSignResponseException("Response JSON is Empty");
		}
		try {
			JSONObject jSONObject = new JSONObject(result);
			if ((i = jSONObject.getInt("status")) != 1) {
				throw new CounterSignServerException(jSONObject.getInt("err_code"), jSONObject.optString("data"));
			}
			SignResponse signResponse = new SignResponse();
			signResponse.data = jSONObject.optString("data");
			signResponse.imgSize=jSONObject.optString("img_size");
			return signResponse;
		} catch (JSONException jSONException) {
			throw new CounterSignResponseException("JSON Exception :" + jSONException.getMessage());
		}
	}
	
	
	
	/**
	 * These inner classes are non-static, so each instance is tied to a CounterSignClient; the
	 * methods above create them from that instance.
	 */
	public class SignResponse{
		public String data;
		public String imgSize;
	}
	public class CounterSignRequestException extends Exception{
		public CounterSignRequestException(String s){
			super(s);
		}
	}
	public class CounterSignResponseException extends Exception{
		public CounterSignResponseException(String s){
			super(s);
		}
	}
	public class CounterSignServerException extends Exception{
		/**
		 * Holds the server's err_code from the reply.
		 */
		private int errCode;
		public CounterSignServerException(int errCode,String s){
			super(s);
			this.errCode=errCode;
		}
		public int getErrCode(){
			return errCode;
		}
	}
}
