package com.zaltatro.common.network.protocol.check;

import com.zaltatro.common.network.ResponseCheckRules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The body must be a JSON object or array. */
public class JsonChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            String text = new String(data, "UTF-8").trim();
            if (text.startsWith("[")) {
                new JSONArray(text);
            } else {
                new JSONObject(text);
            }
            return true;
        } catch (JSONException e) {
            return false;
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    @Override
    public ResponseCheckRules.ResponseCheckType getType() {
        return ResponseCheckRules.ResponseCheckType.JSON;
    }
}
