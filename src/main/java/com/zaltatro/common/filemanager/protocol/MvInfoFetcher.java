/*
 * Fetches download details for one mv by its hash. requestMvInfo stores the hash in currentHash,
 * sends an MvRequest through RequestHelper, and lets MvResponseParser fill an MvInfo from the JSON
 * reply. Both inner classes read currentHash from the enclosing instance, so it has to be set
 * before the request is sent. A failed request becomes a status code and error id on the same
 * MvInfo, so callers get an object back and check status or hasDownloadUrl.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.HttpStatusException;
import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.chinaip.ChinaIpLocationChecker;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取mv下载信息 */
public class MvInfoFetcher {
	
	/**
	 * Hash of the mv being fetched; MvRequest puts it in the query and MvResponseParser uses it as
	 * the key of the entry inside data.
	 */
	private String currentHash = null;
	
	public MvInfo requestMvInfo(String hash){
		currentHash = hash;
		RequestHelper helper = RequestHelper.create();
		MvRequest requester = new MvRequest();
		MvInfo response = new MvInfo();
		ResponseHandler responser = new MvResponseParser();
		try {
			helper.request(requester, responser);
			// Runs only when request returns without throwing. The parser catches its own JSON
			// errors, so a malformed reply leaves status at 0 with exceptionInfo set.
			responser.getResponseData(response);
		} catch (Exception e) {
			response.exceptionInfo = NetworkErrors.getErrorId(e);
			// Status is 6 by default, 7 when the HttpStatusException reason is 2, and 10 for the
			// IllegalStateException with that exact message; any other exception keeps 6.
			int errorType = 6;
			if(e instanceof HttpStatusException){
				HttpStatusException httpStatusException = (HttpStatusException)e;
				if(httpStatusException.getReason() == 2){
					errorType = 7;
				}
			}else if(e instanceof IllegalStateException && "can not use example net service".equals(e.getMessage())){
				errorType = 10;
			}
			response.status = errorType;
		}
		return response;
	}
	
	/** 请求信息 */
	public class MvRequest implements NetworkRequestTypes.IpCheckablePackage,RequestPackage {

		/**
		 * Built from currentHash at call time, with key as the digest of the hash followed by a
		 * fixed salt; for hash abc the result is
		 * ?cmd=103&pid=2&ext=mp4&hash=abc&key=<digest>&backupdomain=1, with the hash appended
		 * without URL encoding.
		 */
		public String getGetRequestParams() {
			StringBuffer sb = new StringBuffer();
			sb.append("?").append("cmd=103");
			sb.append("&pid=2");
			sb.append("&ext=mp4");
			sb.append("&hash=").append(currentHash);
			String key = new Encryption().digest(currentHash + "YOUR_MV_SALT", "UTF-8");
			sb.append("&key="+key);
			sb.append("&backupdomain=1");
			return sb.toString();
		}

		public String getUrl() {
			return ConfigManager.getInstance().getConfig(ConfigKeys.MV_URL);
		}

		public HttpEntity getPostRequestEntity() {
			return null;
		}

		public String getRequestModuleName() {
			return "MV";
		}

		public String getRequestType() {
			return HttpGet.METHOD_NAME;
		}

		public Header[] getHttpHeaders() {
			return null;
		}

		@Override
		public boolean isSilent() {
			return false;
		}

		@Override
		public void checkIpLocation() throws Exception {
			ChinaIpLocationChecker.getInstance().requestIpCheck(this);
		}
		
	}
	
	/** Mv下载信息 */
	public static class MvInfo {
		/**
		 * Package-private so the parser in this class writes the fields directly; status stays 0
		 * unless the parser or the failure path sets it.
		 */
		String downloadUrl;
		String[] backupUrls;
		long fileSize;
		int bitRate;
		String extName = "mp4";
		long timeLength;
		String errorMessage = "";
		String exceptionInfo;
		int status;
		
		/**
		 * True only for a non-null, non-empty downloadUrl; a reply whose downurl was empty also
		 * gets status 8.
		 */
		public boolean hasDownloadUrl(){
			return !TextUtils.isEmpty(downloadUrl);
		}
		
		public String getDownloadUrl() {
			return downloadUrl;
		}
		public String[] getBackupUrls() {
			return backupUrls;
		}
		public long getFileSize() {
			return fileSize;
		}
		public int getBitRate() {
			return bitRate;
		}
		public String getExtName() {
			return extName;
		}
		public long getTimeLength() {
			return timeLength;
		}
		public int getStatus() {
			return status;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		public String getExceptionInfo() {
			return exceptionInfo;
		}
	}
	
	/** 响应解析 */
	private class MvResponseParser implements ResponseHandler {
		
		private String responseText;
		
		@Override
		public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {}
		
		public void setContext(byte[] content) {
			// Null or empty content leaves responseText null, which turns parseResponse into a
			// no-op; a decoding failure is swallowed the same way.
			if(content!=null && content.length>0){
				try {
					responseText = new String(content, "UTF-8");
				} catch (Exception e) {}
			}
		}
		
		public void getResponseData(Object param) {
			parseResponse((MvInfo)param);
		}

		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}
		
		@Override
		public void onContentException(int netException, String url, int statusCode, byte[] content) {}
		
		public void parseResponse(MvInfo resp){
			if(resp!=null && !TextUtils.isEmpty(responseText)){
				DebugLog.logDebug("mv", "request result : "+responseText);
				try {
					JSONObject obj = new JSONObject(responseText);
					int status = obj.getInt("status");
					// Only status 1 carries data, keyed by the requested hash, so a reply without
					// that key leaves status 0 and no URL.
					if(status==1){
						JSONObject dataObj = obj.getJSONObject("data");
						if(dataObj.has(currentHash)){
							JSONObject hashObj = dataObj.getJSONObject(currentHash);
							if(hashObj != null){
								parseMvObject(hashObj, resp);
								// parseMvObject throws when downurl or filesize is missing,
								// skipping this check; reaching it with an empty downurl sets
								// status 8.
								if(TextUtils.isEmpty(resp.downloadUrl)){
									resp.status = 8;
								}
							}
						}
					}else if(obj.has("error")){
						String error = obj.getString("error");
						resp.errorMessage = error;
						// Matched case-insensitively: Not found or Bad hash gives status 5, any
						// other text 9. A non-1 status with no error field leaves status
						// untouched.
						if("Not found".equalsIgnoreCase(error) || "Bad hash".equalsIgnoreCase(error)){
							// 歌曲在服务器不存在
							resp.status = 5;
						}else {
							resp.status = 9;
						}
					}
				} catch (Exception e) {
					// Only the error id is recorded; status keeps whatever was set before the
					// throw.
					resp.exceptionInfo = NetworkErrors.getErrorId(e);
				}
			}
		}
		
		/**
		 * Returns false only for a null object. downurl and filesize are required, while
		 * backupdownurl is optional and its failures are caught so the main URL and size survive.
		 */
		private boolean parseMvObject(JSONObject mvObj,MvInfo mv) throws JSONException{
			if(mvObj!=null){
				mv.downloadUrl = mvObj.getString("downurl");
				mv.fileSize = mvObj.getLong("filesize");
				
				if(mvObj.has("backupdownurl")){
					try {
						JSONArray upbackurls = mvObj.getJSONArray("backupdownurl");
						if(null != upbackurls && upbackurls.length() > 0){
							ArrayList<String> listurl = new ArrayList<String>();
							for(int i = 0; i < upbackurls.length(); i ++) {
								String url = upbackurls.getString(i);
								// Empty entries are dropped; when none remain, backupUrls stays
								// null rather than an empty array.
								if(!TextUtils.isEmpty(url)){
									listurl.add(url);
								}
							}
							if( listurl.size() > 0 ){
								mv.backupUrls = listurl.toArray(new String[0]);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			return false;
		}
	}
}
