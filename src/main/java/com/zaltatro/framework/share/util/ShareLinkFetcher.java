/*
 * Fetches share links and list status from server addresses read from ConfigManager, using
 * synchronous GET calls. Each public method builds a fresh handler and request, fills a Hashtable
 * of parameters, runs RequestHelper.execute, and then asks the handler to parse the body it stored
 * into a result object. Empty input, exceptions and unreadable replies become error codes in
 * ShareLink, or status 0 for the list status call.
 */
package com.zaltatro.framework.share.util;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkFetcher {
	private static String secretKey = "<share-sign-secret>";
	
	/**
	 * The three link lookups all use this handler. setContext keeps the body as text decoded with
	 * the platform default charset, and getResponseData fills a ShareLink from that text.
	 */
	private static class LinkResponse implements ResponseHandler{
		private String responseBody;
		
		public void getResponseData(Object t) {
			ShareLink shareLink = (ShareLink) t;
			parseLink(shareLink);
		}

		public void setContext(byte[] bs) {
			responseBody = new String(bs);
		}

		public void onHeaderException(int arg0, String arg1, int arg2,
				Header[] arg3) {}

		public void onContentException(int arg0, String arg1, int arg2,
				byte[] arg3) {}
		
		public CheckRule getResponseType() {
			return CheckRule.jsonRule;
		}

		/**
		 * A status string equal to "0" sets errorCode 2 and leaves url empty. Any other status
		 * copies the data field into url. Unparsable JSON, or a missing status or data field, sets
		 * errorCode 3.
		 */
		public void parseLink(ShareLink t){
			try {
				JSONObject jObject = new JSONObject(responseBody);
				if("0".equals(jObject.getString("status"))) t.errorCode = 2;
				else t.url = jObject.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
				t.errorCode = 3;
			}
		}
	}
	
	/**
	 * GET request to the address stored under SHARE_LINK_URL, used by the hash and single-URL
	 * lookups.
	 */
	private static class LinkRequest extends BaseRequest{

		@Override
		public HttpEntity getPostRequestEntity() {return null;}

		@Override
		public String getRequestModuleName() { return "Share"; }

		@Override
		public String getRequestType() { return "GET";}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_LINK_URL);
		}
		
	}
	
	/**
	 * Same GET shape as LinkRequest, but aimed at SHARE_LIST_LINK_URL.
	 */
	private static class ShareUrlRequest extends BaseRequest{

		@Override
		public HttpEntity getPostRequestEntity() {return null;}

		@Override
		public String getRequestModuleName() { return "Share"; }

		@Override
		public String getRequestType() { return "GET";}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_LIST_LINK_URL);
		}
		
	}
	
	/**
	 * Result holder that each link lookup creates, fills and returns; url stays empty unless the
	 * server replied with a status other than "0".
	 */
	public static class ShareLink{
		
		public String url="";
		public int errorCode=0;   //0 success, 1 request exception, 2 empty input or server status 0, 3 invalid response
		
		
	}
	
	public static class ShareStatus{
		public int status=0;
	}
	
	/**
	 * Looks up a share link for a song hash and blocks until the call ends. An empty or null hash
	 * returns errorCode 2 without any network call, and an exception anywhere afterwards gives
	 * errorCode 1.
	 */
	public ShareLink requestLinkByHash(String title,String hash,long duration,String channel,int maxWaitingDuration){
		ShareLink shareLink=new ShareLink();
		try {
			if(hash==null||hash.equals("")){
				shareLink.errorCode = 2;
				return shareLink;
			}
			
			ResponseHandler responseHandler = new LinkResponse();
			BaseRequest request = new LinkRequest();
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("cmid", 1);
			Encryption encryption = new Encryption();
			// The md5 parameter is the digest of the hash with a fixed salt appended; title,
			// duration and channel are sent but take no part in it.
			String md5 = encryption.getMd5(hash+"<client-share-salt>");
			params.put("md5", md5);
			params.put("filename", title);
			params.put("hash", hash);
			params.put("timelen", duration);
			params.put("chl", channel);
			
			params.put("pid", "android");
			
	        request.setParams(params);
			RequestHelper client = RequestHelper.getInstance();
			// A value of zero leaves the RequestHelper instance's timeout unchanged; any other
			// value is set on the instance returned by getInstance.
			if(maxWaitingDuration!=0)client.setTimeout(maxWaitingDuration);
	        client.execute(request, responseHandler);
			// Parsing runs only after execute returns, and reads whatever body setContext stored.
			responseHandler.getResponseData(shareLink);
		} catch (Exception e) {
			e.printStackTrace();
			shareLink.errorCode = 1;
		}
		return shareLink;
	}
	
	public ShareLink requestLinkByUrl(String url,int maxWaitDuration){
		ShareLink shareLink=new ShareLink();
		try {
			if(url==null||url.equals("")){
				shareLink.errorCode = 2;
				return shareLink;
			}
			
			ResponseHandler responseHandler = new LinkResponse();
			BaseRequest request = new LinkRequest();
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("cmid", 5);
			Encryption encryption = new Encryption();
			// The digest is taken in two steps: the URL bytes in the platform default charset are
			// hashed, then the salt is prefixed to that digest and hashed again. It covers the URL
			// as given, spaces included, while the url parameter has every space removed before
			// EncodeUtils.encode.
			String md5 = encryption.getBytesMd5(url.getBytes());
			md5 = encryption.getMd5("<client-share-salt>"+md5);
			params.put("md5", md5);
			params.put("url", EncodeUtils.encode(url.replaceAll(" ", "")));
			
	        request.setParams(params);
			RequestHelper client = RequestHelper.getInstance();
			if(maxWaitDuration!=0)client.setTimeout(maxWaitDuration);
			RequestHelper.getInstance().execute(request, responseHandler);
			responseHandler.getResponseData(shareLink);
		} catch (Exception e) {
			e.printStackTrace();
			shareLink.errorCode = 1;
		}
		return shareLink;
	}
	
	/**
	 * Same flow for a list of URIs passed as one string, sent to the list endpoint with
	 * caller=mlist. Here the first digest passes the string to getMd5 rather than passing its
	 * bytes to getBytesMd5.
	 */
	public ShareLink requestLinkByUrlList(String uriList, int maxWaitingDuration){
		ShareLink shareLink = new ShareLink();
		try {
			if (uriList == null || uriList.equals("")) {
				shareLink.errorCode = 2;
				return shareLink;
			}

            ResponseHandler responseHandler = new LinkResponse();
			BaseRequest request = new ShareUrlRequest();
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("cmid", 5);
			Encryption encryption = new Encryption();
			String md5 = encryption.getMd5( uriList );
			md5 = encryption.getMd5("<client-share-salt>" + md5);
			params.put("md5", md5);
			params.put("url", EncodeUtils.encode(uriList.replaceAll(" ", "")));
			params.put("caller", "mlist");

			request.setParams(params);
			RequestHelper requestHelper = RequestHelper.getInstance();
			if (maxWaitingDuration != 0)
				requestHelper.setTimeout(maxWaitingDuration);
			requestHelper.execute(request, responseHandler);
			responseHandler.getResponseData(shareLink);
		} catch (Exception e) {
			e.printStackTrace();
			shareLink.errorCode = 1;
		}
		return shareLink;
	}
	
	/**
	 * Handler for the list status reply; it keeps the body as LinkResponse does and reads the
	 * status field as an integer.
	 */
	private static class StatusResponse implements ResponseHandler{
		private String responseBody;
		
		public void getResponseData(Object t) {
			ShareStatus shareStatus = (ShareStatus) t;
			parseStatus(shareStatus);
		}

		public void setContext(byte[] bs) {
			responseBody = new String(bs);
		}

		public void onHeaderException(int arg0, String arg1, int arg2,
				Header[] arg3) {}

		public void onContentException(int arg0, String arg1, int arg2,
				byte[] arg3) {}
		
		public CheckRule getResponseType() {
			return CheckRule.jsonRule;
		}

		public void parseStatus(ShareStatus t){
			try {
				JSONObject jObject = new JSONObject(responseBody);
				String s = jObject.getString("status");
				// A non-numeric status throws NumberFormatException, which this catch does not
				// handle; it reaches the catch in requestListStatus, which also returns 0.
				t.status = Integer.parseInt(s);
			} catch (JSONException e) {
				e.printStackTrace();
				t.status = 0;
			}
		}
	}
	
	private static class StatusRequest extends BaseRequest{

		@Override
		public HttpEntity getPostRequestEntity() {return null;}

		@Override
		public String getRequestModuleName() { return "Share"; }

		@Override
		public String getRequestType() { return "GET";}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_LIST_STATUS_URL);
		}
		
	}
	
	/**
	 * Returns the status the server reports for a list, or 0 if any step throws. That includes a
	 * null account entity or a null token, because Hashtable.put rejects null values.
	 */
	public int requestListStatus(int listid,int uid,int type,int maxWaitingDuration){
		ShareStatus shareStatus = new ShareStatus();
		try {
			UserToken tokenUidEntity = UserSettings.getUserAccountEntity();
			
			ResponseHandler responseHandler = new StatusResponse();
			BaseRequest request = new StatusRequest();
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("listid", listid);
			// The uid sent comes from the signed-in account entity, and it is signed together with
			// that account's token and a timestamp in seconds.
			params.put("uid", tokenUidEntity.userId);
			params.put("type", type);	
			params.put("_t", String.valueOf(System.currentTimeMillis()/1000));
			params.put("token", tokenUidEntity.token);
			// Inside the signature the keys sort as _t, listid, token, type, uid. sign is added
			// only after signing, so it is never part of its own input.
			String sign = ParamSigner.sign(secretKey, params, null);
			params.put("sign", sign);
			
	        request.setParams(params);
			RequestHelper client = RequestHelper.getInstance();
			if(maxWaitingDuration!=0)client.setTimeout(maxWaitingDuration);
	        client.execute(request, responseHandler);
			responseHandler.getResponseData(shareStatus);
			return shareStatus.status;
		} catch (Exception e) {
			e.printStackTrace();
			shareStatus.status = 0;
			return shareStatus.status;
		}
	}
}
