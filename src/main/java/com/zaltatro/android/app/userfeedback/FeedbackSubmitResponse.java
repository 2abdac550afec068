/*
 * Parses the server's reply to a feedback submission. setContext decodes the raw reply bytes as
 * UTF-8 into body. getResponseData then reads body as JSON and copies its "fid" into the
 * FeedbackId the caller passes. So setContext has to run before getResponseData, or body is still
 * null and nothing is copied.
 */
package com.zaltatro.android.app.userfeedback;

import android.text.TextUtils;

import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSubmitResponse implements ResponseHandler {
    private String body;

    @Override
    public void getResponseData(Object data) {
        // data must be a FeedbackId; any other type throws ClassCastException here.
        parseResponse((FeedbackId) data);
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.jsonRule;
    }

    public void parseResponse(FeedbackId feedbackId) {
        if (feedbackId != null) {
            if (!TextUtils.isEmpty(this.body)) {
                try {
                    JSONObject jsonObject = new JSONObject(this.body);
                    // Any status other than the string "0" copies fid. A missing status or fid key
                    // throws JSONException, which is only logged, so the FeedbackId keeps whatever
                    // value it had.
                    if (!"0".equals(jsonObject.getString("status"))) {
                        feedbackId.setFid(jsonObject.getString("fid"));
                    }
                } catch (JSONException e) {
                    DebugLog.logDebugDefault(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
    }

    @Override
    public void onContentException(int netException, String url, int statusCode, byte[] content) {
    }

    @Override
    public void setContext(byte[] data) {
        try {
            this.body = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }
}
