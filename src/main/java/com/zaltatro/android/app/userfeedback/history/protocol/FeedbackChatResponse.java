/*
 * Turns a JSON body into FeedbackReply objects appended to a list the caller supplies. setContext
 * must run first to store the body decoded as UTF-8; getResponseData then casts its argument to
 * that list and parses into it. The error callbacks do nothing.
 */
package com.zaltatro.android.app.userfeedback.history.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.model.FeedbackReply;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackChatResponse implements ResponseHandler{

	/**
	 * Stays null until setContext runs; an empty or null body makes parsing add nothing.
	 */
	private String jsonContent;

	@Override
	public void getResponseData(Object response) {
		@SuppressWarnings("unchecked")
		List<FeedbackReply> itemList = (List<FeedbackReply>) response;
		parseChatItems(itemList);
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

	public void parseChatItems(List<FeedbackReply> itemList) {
		DebugLog.logDebug("fb_debug", "jsonContent: " + jsonContent);
		Assertions.assertNotNull(itemList);
		if (TextUtils.isEmpty(jsonContent)) {
		} else {
			JSONObject jsonObject;
			try {
				jsonObject =new JSONObject(jsonContent);
				// Both status and data must be present and non-null; otherwise only an error is
				// logged and the list is left unchanged.
				if(jsonObject.isNull("status") || jsonObject.isNull("data")){
					DebugLog.logError("fb_debug", "FbDetailListRespPkg JSONObject Error");
				} else {
					Object status = jsonObject.get("status");
					// status is compared with the string "0", so replies are read only when the
					// status value is not equal to that string.
					if (!"0".equals(status)) {
						JSONObject jo = jsonObject.getJSONObject("data");

						// 获取所有的
						JSONArray replyListJson = jo.getJSONArray("info");
						// Each element needs content, addtime, rid and from; a missing or mistyped
						// field throws, which ends the loop with the earlier replies already
						// added.
						for(int i = 0; i < replyListJson.length(); i++){
							JSONObject json = replyListJson.getJSONObject(i);
							DebugLog.logDebug("fb_debug", json.getString("content"));
							
							FeedbackReply replay = new FeedbackReply();
							replay.setContent(json.getString("content"));
							replay.setAddTime(json.getString("addtime"));
							replay.setRid(json.getInt("rid"));
							replay.setFrom(json.getInt("from"));
							
							itemList.add(replay);
						}
					}
				}
			} catch (JSONException e) {
				DebugLog.logDebugDefault(e.getMessage());
			}
			
		}
	}

	@Override
	public ResponseCheckRules.CheckRule getResponseType() {
		return ResponseCheckRules.CheckRule.jsonRule;
	}

}
