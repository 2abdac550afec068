/*
 * Posts the caller's parameters as a UTF-8 form body to the URL configured under
 * FEEDBACK_REPLY_URL.
 */
package com.zaltatro.android.app.userfeedback.history.protocol;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackReplyRequest extends BaseRequest{

	public FeedbackReplyRequest(Hashtable<String, Object> params) {
		setParams(params);
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		HttpEntity entity = null;
		try {
			// Each key becomes a pair whose value is String.valueOf the stored object, so an
			// Integer 12 is sent as "12"; Hashtable iteration order is unspecified, so field order
			// in the body may vary. If encoding fails, null is returned.
			Set<String> keySet = params.keySet();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(keySet.size());
			for (String key : keySet) {
				nameValuePairs.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
			}
			entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}
	
	@Override
	public String getGetRequestParams() {
		// An empty query string means the parameters travel only in the form body.
		return "";
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfig(ConfigKeys.FEEDBACK_REPLY_URL);
	}
	
	@Override
	public String getRequestType() {
		return "POST";
	}
	
	@Override
	public String getRequestModuleName() {
		return "Feedback_Reply";
	}
}
