package com.zaltatro.android.share.countersign.sign;

import android.os.Bundle;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.EncodeUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * One call of the share-code API, both the request and the handler of its answer. The params go as
 * the query of a GET, or as the body of a POST: a form, or JSON with content type 1. The URL is the
 * config's value under the given key; the answer's body is the result.
 */
public class ApiTransaction implements RequestPackage, ResponseHandler<Object> {

	private final Bundle params;
	private final String method;
	private final String urlKey;
	private int contentType;
	private String result;

	public ApiTransaction(Bundle params, String method, String urlKey) {
		this.params = params;
		this.method = method;
		this.urlKey = urlKey;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/** The answer's body, or null when the request failed. */
	public String getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfig(new ConfigKey(urlKey));
	}

	@Override
	public String getRequestType() {
		return method;
	}

	@Override
	public String getGetRequestParams() {
		return "GET".equals(method) ? "?" + form() : null;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		if (!"POST".equals(method)) {
			return null;
		}
		if (contentType == 1) {
			JSONObject json = new JSONObject();
			try {
				for (String key : params.keySet()) {
					json.put(key, JSONObject.wrap(params.get(key)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
		}
		return new StringEntity(form(), ContentType.APPLICATION_FORM_URLENCODED);
	}

	private String form() {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = params.get(key);
			sb.append(key).append('=').append(EncodeUtils.encode(value == null ? "" : String.valueOf(value)));
		}
		return sb.toString();
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}

	@Override
	public String getRequestModuleName() {
		return "CounterSign";
	}

	@Override
	public void setContext(byte[] content) {
		try {
			result = new String(content, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			result = new String(content);
		}
	}

	@Override
	public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
	}

	@Override
	public void onContentException(int netException, String url, int statusCode, byte[] content) {
	}

	@Override
	public void getResponseData(Object param) {
	}

	@Override
	public CheckRule getResponseType() {
		return CheckRule.jsonRule;
	}
}
