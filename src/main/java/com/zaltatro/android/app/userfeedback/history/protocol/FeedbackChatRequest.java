/*
 * Describes a GET request whose URL is read from configuration under FEEDBACK_CHAT_URL; the
 * parameter table given to the constructor is handed to the base request.
 */
package com.zaltatro.android.app.userfeedback.history.protocol;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class FeedbackChatRequest extends BaseRequest {

	public FeedbackChatRequest(Hashtable<String, Object> params) {
		setParams(params);
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		// No body is built, which matches the GET request type.
		return null;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfig(ConfigKeys.FEEDBACK_CHAT_URL);
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

	@Override
	public String getRequestModuleName() {
		return "Feedback_Chat";
	}
}
