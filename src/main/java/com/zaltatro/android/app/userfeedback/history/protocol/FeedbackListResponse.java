/*
 * Fills a caller-supplied list with FeedbackSummary objects parsed from a JSON body. setContext
 * stores the body decoded as UTF-8; getResponseData then casts its argument to the list and calls
 * parseList, which builds a JSONObject and passes it to parseInfo. hasItems separately reports
 * whether data.info holds any entries.
 */
package com.zaltatro.android.app.userfeedback.history.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.userfeedback.history.model.FeedbackSummary;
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

public class FeedbackListResponse implements ResponseHandler{

	/**
	 * Null until setContext runs, in which case parseList adds nothing.
	 */
	public String jsonContent;

	@Override
	public void getResponseData(Object response) {
		@SuppressWarnings("unchecked")
		List<FeedbackSummary> itemList = (List<FeedbackSummary>) response;
		parseList(itemList);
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
	
	public void parseList(List<FeedbackSummary> itemList){
		Assertions.assertNotNull(itemList);
		DebugLog.logDebug("fb_debug", "jsonContent: " + jsonContent);
		// An empty or missing body leaves the list unchanged; malformed JSON is printed and also
		// leaves it unchanged.
		if (!TextUtils.isEmpty(jsonContent)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonContent);
				parseInfo(jsonObject, itemList);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns true only when data.info exists and has at least one element, so an info of [] gives
	 * false; a null object or a missing key (caught JSONException) also gives false.
	 */
	public boolean hasItems(JSONObject jsonObject) {
		boolean hasItems = false;
		if (jsonObject != null) {
			try {
				JSONObject jo = jsonObject.getJSONObject("data");
				if (jo != null) {
					JSONArray array= jo.getJSONArray("info");
					if (array != null) {
					hasItems = array.length() > 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hasItems;
	}

	public void parseInfo(JSONObject jsonObject, List<FeedbackSummary> itemList) {
		JSONObject jo;
		try {
			if(jsonObject.isNull("status") || jsonObject.isNull("data")){
				DebugLog.logError("fb_debug", "FbListRespPkg JSONObject Error");
			} else {
				Object status = jsonObject.get("status");
				// As in the chat response, summaries are read only when status is not equal to the
				// string "0".
				if (!"0".equals(status)) {
					FeedbackSummary item;
					jo = jsonObject.getJSONObject("data");

					// 获取所有的
					JSONArray feedbackListJson = jo.getJSONArray("info");
					// Each element needs content, fid and addtime; any exception stops the loop,
					// and items added before it stay in the list.
					for(int i = 0; i < feedbackListJson.length(); i++){
						item = new FeedbackSummary();
						JSONObject json = feedbackListJson.getJSONObject(i);
						DebugLog.logDebug("fb_debug", json.getString("content"));
						
						item.setContent(json.getString("content"));
						item.setFid(json.getInt("fid"));
						item.setAddTime(json.getString("addtime"));

						itemList.add(item);
					}
				}
			}
		} catch(Exception e) {
			DebugLog.logDebugDefault(e.getMessage());
		}
	}
	
	@Override
	public ResponseCheckRules.CheckRule getResponseType() {
		return ResponseCheckRules.CheckRule.jsonRule;
	}

}
