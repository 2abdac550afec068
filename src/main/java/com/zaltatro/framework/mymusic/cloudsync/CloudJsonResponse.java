package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.apm.net.NetApmData;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.apm.net.NetApmDataBuilder;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.statistics.upload.ErrorCodeMapper;

import com.zaltatro.framework.mymusic.cloud.cloudsync.crypto.CloudCrypto;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * The decrypted JSON answer of a cloud request ("status" 1 and its "data"), for the requestors of
 * the cloud sync, which read it themselves after send().
 */
public class CloudJsonResponse extends CloudResponse {

	/** The answer's "data" when its status is 1, else null. */
	public JSONObject data;
	/** What failed in the request, or null when it was answered with status 1. */
	public NetApmData failure;

	private CloudJsonResponse(CloudRequest request) {
		super(request.getKey(), request.getIv());
	}

	/** Posts the JSON body, encrypted, to the URL the config holds under urlKey; never null. */
	public static CloudJsonResponse post(ConfigKey urlKey, JSONObject body) {
		JsonRequest request = new JsonRequest(urlKey, body);
		CloudJsonResponse response = new CloudJsonResponse(request);
		response.failure = send(request, response);
		return response;
	}

	/** Sends the request; returns null when it was answered with status 1, else what failed. */
	private static NetApmData send(CloudRequest request, CloudJsonResponse response) {
		try {
			RequestHelper.create().request(request, response);
		} catch (Exception e) {
			request.onRequestFailed();
			NetApmData failure = new NetApmDataBuilder().fromErrorStatus(ErrorCodeMapper.toErrorCode(e), e.getMessage());
			failure.setErrorMessage(e.getMessage());
			return failure;
		}
		return response.data != null ? null : new NetApmDataBuilder().fromHttpResponse(200, null);
	}

	/** A POST of the cloud service: the JSON body encrypted, to the URL the config holds under urlKey. */
	private static class JsonRequest extends CloudRequest {

		private final ConfigKey urlKey;
		private final JSONObject body;

		JsonRequest(ConfigKey urlKey, JSONObject body) {
			this.urlKey = urlKey;
			this.body = body;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				return new ByteArrayEntity(CloudCrypto.encrypt(body.toString(), "UTF-8", key, iv));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "CloudMusic";
		}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getString(urlKey);
		}
	}

	@Override
	public void setContext(byte[] content) {
		if (content != null && content.length > 0) {
			try {
				JSONObject json = new JSONObject(decrypt(content));
				if (json.optInt("status") == 1) {
					data = json.getJSONObject("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The requestors read data themselves. */
	@Override
	public void getResponseData(Object obj) {
	}

	@Override
	public ResponseCheckRules.CheckRule getResponseType() {
		return ResponseCheckRules.CheckRule.defaultRule;
	}

	@Override
	public void onContentException(int netException, String url, int statusCode, byte[] content) {
	}

	@Override
	public void onHeaderException(int eCode, String statusLine, int statusCode, Header[] headers) {
	}
}
