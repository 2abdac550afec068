/*
 * Reads the outcome of posting a reply from a JSON body into a FeedbackStatus supplied by the
 * caller. setContext stores the body decoded as UTF-8; getResponseData casts its argument and
 * calls parseReply.
 */
package com.zaltatro.android.app.userfeedback.history.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.model.FeedbackStatus;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackReplyResponse implements ResponseHandler {

	private String jsonContent;

	@Override
	public void getResponseData(Object response) {
		FeedbackStatus item = (FeedbackStatus) response;
		parseReply(item);
	}

	@Override
	public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
		
	}

	@Override
	public void onContentException(int netException, String url, int statusCode, byte[] content) {
		
	}

	@Override
	public void setContext(byte[] content) {
		try {
			jsonContent = new String(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void parseReply(FeedbackStatus item) {
			Assertions.assertNotNull(item);
			// An empty or missing body leaves the item untouched.
			if (TextUtils.isEmpty(jsonContent)) {
			} else {
				JSONObject jsonObject;
				try {
					jsonObject =new JSONObject(jsonContent);
					// status is written before branching, so the caller sees it even if reading
					// data fails afterwards.
					int status = jsonObject.getInt("status");
					item.setStatus(status);
						
					// Status 0 means failure: the error text is logged and rid keeps its previous
					// value; any other status reads rid from data.
					if(status == 0) {
						String error = jsonObject.getString("error");
						DebugLog.logError("fb_debug", error);
					} else {
						JSONObject data = jsonObject.getJSONObject("data");
						int rid = data.getInt("rid"); // 回复id
						item.setRid(rid);
					}
				} catch (JSONException e1) {
					DebugLog.logDebugDefault(e1.getMessage());
				}
				
			}
	}
	
	@Override
	public ResponseCheckRules.CheckRule getResponseType() {
		return ResponseCheckRules.CheckRule.jsonRule;
	}
}
