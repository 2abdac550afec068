/*
 * Looks up a playable URL for a song hash through one of three requests: fetchKtvSongUrl for KTV
 * listening or trackerV1, fetchSongUrlForUser when the fee option asks to charge, and otherwise
 * fetchSongUrlWithCharge, which can fall back to the user request. Each method puts its
 * parameters, including a key digested from the hash and a salt, into a Hashtable, sends them
 * through a fresh RequestHelper and reads a SongUrlResult filled by its parser. A thrown request
 * becomes an info object from buildErrorInfo, and a reply without a usable URL becomes one
 * carrying the raw JSON, error type and message, so these methods never return null.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.HttpStatusException;
import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.AppIdUtil;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Encryption;

import java.util.Hashtable;

/** 获取下载地址 包括收费和不收费 */
public class SongUrlFetcher {

	private String hash;
	private int quality;
	private boolean isKtvListen;
	private boolean silent;
	private RequestOptions feeOption;
	private boolean trackerV1;
	private boolean isUgc;
	
	public SongUrlFetcher(String hash,int quality,boolean isKTVListen,boolean silent,RequestOptions feeOption,boolean trackerV1){
		this.hash = hash;
		this.quality = quality;
		this.isKtvListen = isKTVListen;
		this.silent = silent;
		this.feeOption = feeOption;
		this.trackerV1 = trackerV1;
	}
	
	public SongUrlFetcher(String hash,int quality,boolean isKTVListen,boolean silent,RequestOptions feeOption,boolean trackerV1, boolean isUGC){
		this(hash,quality,isKTVListen,silent,feeOption,trackerV1);
		this.isUgc = isUGC;
	}
	
	public CommNetSongUrlInfo fetchSongUrl(){
		CommNetSongUrlInfo commNetSongUrlInfo;
		// KTV and trackerV1 skip the fee parameters; the other branch reads feeOption.charge
		// directly, so it needs a non-null feeOption.
		if(isKtvListen||trackerV1){
			//KTV 无需收费下载，默认无收费，trackerV1无需收费
			commNetSongUrlInfo = fetchKtvSongUrl();
		}else{
			if(feeOption.charge){
				commNetSongUrlInfo = fetchSongUrlForUser();
			}else{
				// Passing true lets a logged-in user retry through fetchSongUrlForUser when the
				// free request reports error type 11.
				commNetSongUrlInfo = fetchSongUrlWithCharge(true);
			}
		}
		return commNetSongUrlInfo;
	}
	
	/**KTV--无需收费属性--获取KTV获取下载地址*/
	public CommNetSongUrlInfo fetchKtvSongUrl(){
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		/** 音乐 */
		boolean isMusic = !isKtvListen;
		// Example: KTV at low quality gives cmd 3; trackerV1 at high quality gives 16.
		int cmd = resolveRequestCmd(quality,isMusic);
		p.put("cmd", cmd);
		p.put("hash", hash);
		p.put("key", new Encryption().digest(hash + "YOUR_SALT"));
		p.put("pid", 2);
		/** KTV 需要返回备份 */
		if(isKtvListen){
			p.put("cdnBackup", 1);
		}
		
		NetMusicRequest req = new NetMusicRequest(isKtvListen,silent);
		req.setParams(p);
		ResponseHandler resp = new SongUrlResponseParser(isMusic);
		SongUrlResult respObj = new SongUrlResult();
		UrlRecorder urlRecv = new UrlRecorder();
		
		RequestHelper helper = RequestHelper.create();
		try{
			helper.setUrlRecordListener(urlRecv);
			helper.request(req, resp);
		}catch(Exception ex){
			// Falls back to the SONG_URL config when no URL was recorded, even for a KTV request.
			String requestUrl = urlRecv.getUrlOrDefault(ConfigManager.getInstance().getConfig(ConfigKeys.SONG_URL));
			CommNetSongUrlInfo netSongUrl = buildErrorInfo(ex,requestUrl);
			netSongUrl.setHash(hash);
			return netSongUrl;
		}
		
		
		resp.getResponseData(respObj);
		
		CommNetSongUrlInfo netSongUrl = respObj.getSongUrlInfo();
		// Null means the parser found no usable URL, threw, or saw an empty body; the error fields
		// then come from SongUrlResult, whose error type stays 0 for an empty body.
		if(netSongUrl==null){
			netSongUrl = new CommNetSongUrlInfo();
			netSongUrl.setErrorJson(respObj.getRawResponse());
			netSongUrl.setRequestUrl(req.getRequestUrl());
			netSongUrl.setErrorType(respObj.getErrorType());
			netSongUrl.setErrorMessage(respObj.getErrorMessage());
		}
		
		return netSongUrl;
	}
	
	/**根据属性判定获取收费还是非收费的歌曲地址
	 * @param isTryCharge 无地址且需要收费时，已登录用户是否改走收费通道
	 * */
	public CommNetSongUrlInfo fetchSongUrlWithCharge(boolean isTryCharge){
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		// Always false here, so the cmd is 21 for low quality and 25 otherwise.
		boolean isCharge = false;
		int cmd = resolveChargeCmd(quality,isCharge);
		int appid = AppIdUtil.getAppId();
        int version = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
        p.put("cmd", cmd);
		p.put("hash", hash);
		p.put("key", new Encryption().digest(hash + "YOUR_SALT_V2"));
		p.put("pid", 2);
		// feeOption may be null on this path: behavior falls back to an empty string, and album_id
		// is left out when albumId is null or empty.
		String behavior = feeOption!=null && feeOption.behavior!=null ? feeOption.behavior : "";
		p.put("behavior", behavior);
		p.put("appid", appid);
		p.put("version", version);
		String albumId = feeOption!=null ? feeOption.albumId : "";
		if(!TextUtils.isEmpty(albumId)){
			p.put("album_id", albumId);
		}
		
		SongUrlChargeRequest req = new SongUrlChargeRequest(silent,isUgc);
		req.setParams(p);
		SongUrlResult respObj = new SongUrlResult();
		UrlRecorder urlRecv = new UrlRecorder();
		SongUrlChargeResponseParser resp = new SongUrlChargeResponseParser();
		RequestHelper helper = RequestHelper.create();
		try{
			helper.setUrlRecordListener(urlRecv);
			helper.request(req, resp);
		}catch(Exception ex){
			ex.printStackTrace();
			CommNetSongUrlInfo netSongUrl = buildErrorInfo(ex,req.getRequestUrl());
			// Unlike fetchKtvSongUrl, which always sets the hash on its error info, this attaches
			// it only when quality is not 0.
			if(quality!=0){
				netSongUrl.setHash(hash);
			}
			return netSongUrl;
		}
		
		resp.getResponseData(respObj);
		
		CommNetSongUrlInfo netSongUrl = respObj.getSongUrlInfo();
		/** 需要收费 */
		if(netSongUrl == null&&respObj.getErrorType()==11 && isTryCharge && UserSettings.getCurrentUserId()> 0){
			netSongUrl = fetchSongUrlForUser();
		}else if(netSongUrl==null){
			netSongUrl = new CommNetSongUrlInfo();
			netSongUrl.setErrorJson(respObj.getRawResponse());
			netSongUrl.setRequestUrl(req.getRequestUrl());
			netSongUrl.setErrorType(respObj.getErrorType());
			netSongUrl.setErrorMessage(respObj.getErrorMessage());
		}
		
		return netSongUrl;
	}
	
	/**收费*/
	public CommNetSongUrlInfo fetchSongUrlForUser(){
		String albumId = feeOption!=null && feeOption.albumId!=null ? feeOption.albumId : "";
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		/** 收费获取地址 */
		int cmd = resolveChargeCmd(quality, true);
		int appid = AppIdUtil.getAppId();
		String mid = AppInfoUtils.getMid(KGCommonApplication.getAppContext());
        int version = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
        UserToken userAccountEntity = UserSettings.getUserAccountEntity();
        String token = userAccountEntity.token;
        int vipType = UserSettings.getVipType();
        int userid = userAccountEntity.userId;
		p.put("cmd", cmd);
		p.put("hash", hash);
		// This key digest also appends appid, mid and userid after the salt, the same values sent
		// as separate parameters below.
		p.put("key", new Encryption().digest(hash + "YOUR_SALT_V2"+appid+mid+userid));
		p.put("pid", 2);
		p.put("appid", appid);
		p.put("mid", mid);
		p.put("version", version);
		p.put("token", token);
		p.put("vipType", vipType);
		p.put("userid", userid);
		// Defaults differ from fetchSongUrlWithCharge: behavior falls back to play instead of an
		// empty string, and module to an empty string.
		String behavior = feeOption!=null && feeOption.behavior!=null ? feeOption.behavior : "play";
		p.put("behavior", behavior);
		String module = feeOption!=null && feeOption.module!=null ? feeOption.module : "";
		p.put("module", module);
		if(!TextUtils.isEmpty(albumId)){
			p.put("album_id", albumId);
		}
		SongUrlUserRequest req = new SongUrlUserRequest(silent,isUgc);
		req.setParams(p);
		SongUrlResult respObj = new SongUrlResult();
		UrlRecorder urlRecv = new UrlRecorder();
		SongUrlUserResponseParser resp = new SongUrlUserResponseParser();
		RequestHelper helper = RequestHelper.create();
		try{
			helper.setUrlRecordListener(urlRecv);
			helper.request(req, resp);
		}catch(Exception ex){
			ex.printStackTrace();
			CommNetSongUrlInfo netSongUrl = buildErrorInfo(ex,req.getRequestUrl());
			if(quality!=0){
				netSongUrl.setHash(hash);
			}
			return netSongUrl;
		}
		
		resp.getResponseData(respObj);
		
		CommNetSongUrlInfo netSongUrl = respObj.getSongUrlInfo();
		if(netSongUrl==null){
			netSongUrl = new CommNetSongUrlInfo();
			netSongUrl.setErrorJson(respObj.getRawResponse());
			netSongUrl.setRequestUrl(req.getRequestUrl());
			netSongUrl.setErrorType(respObj.getErrorType());
			netSongUrl.setErrorMessage(respObj.getErrorMessage());
		}
		return netSongUrl;
	}
	
	/**
	 * Charging selects 22 or 26, no charge 21 or 25, with the smaller value only for the low
	 * quality value; e.g. charging at high quality gives 26.
	 */
	private static int resolveChargeCmd(int quality, boolean charge) {
		return charge ?
				(quality == SongQuality.QUALITY_LOW.getValue() ? 22 : 26)
				: (quality == SongQuality.QUALITY_LOW.getValue() ? 21 : 25);
	}
	
	/**
	 * The initial value equals the high-quality result, so any quality other than low, including
	 * unknown values, gives 16 for music or 4 for KTV.
	 */
	private static int resolveRequestCmd(int sqt, boolean music) {
		int cmd = music ? 16 : 4;
		if (sqt == SongQuality.QUALITY_LOW.getValue()) {
			cmd = music ? 14 : 3;
		} else if (sqt == SongQuality.QUALITY_HIGH.getValue()) {
			cmd = music ? 16 : 4;
		}
		return cmd;
	}
	
	private CommNetSongUrlInfo buildErrorInfo(Exception ex,String requestUrl){
		CommNetSongUrlInfo netSongUrl = new CommNetSongUrlInfo();
		netSongUrl.setRequestUrl(requestUrl);
		// Default 6; 7 for an HttpStatusException with reason 2; 10 for the IllegalStateException
		// with that exact message. statusCode is copied only for reason 7 and stays 0 otherwise.
		int errorType = 6;
		int statusCode = 0;
		if(ex instanceof HttpStatusException){
			HttpStatusException httpStatusException = (HttpStatusException)ex;
			if(httpStatusException.getReason() == 2){
				errorType = 7;
			}else if(httpStatusException.getReason() == 7){
				statusCode = httpStatusException.getStatusCode();
			}
		}else if(ex instanceof IllegalStateException && "can not use example net service".equals(ex.getMessage())){
			errorType = 10;
		}
		netSongUrl.setErrorType(errorType);
		String logTag = NetworkErrors.getErrorId(ex);
		netSongUrl.setNetEid(logTag);
		netSongUrl.setErrorMessage(ex.toString());
		netSongUrl.setStatusCode(statusCode);
		return netSongUrl;
	}
	
	
	
	/** 记录URL */
	private class UrlRecorder implements NetworkRequestTypes.UrlRecordListener {
		/**
		 * Holds the last URL reported as requested or retried, so after retries it names the final
		 * attempt; each fetch method creates its own recorder.
		 */
		private String recordedUrl;
		@Override
		public void onUrlRequested(String url) {
			recordedUrl = url;
		}
		@Override
		public void onUrlRetried(String url) {
			recordedUrl = url;
		}
		@Override
		public String getUrlOrDefault(String url) {
			return !TextUtils.isEmpty(recordedUrl) ? recordedUrl : url;
		}
		@Override
		public void onUrlFinished(String url, boolean bl) {
		}
	}
}
