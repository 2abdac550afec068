/*
 * Reads the integer "source" field from a JSON text.
 */
package com.zaltatro.common.msgcenter.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StrangerSourceParser {
    private static String strangerListName = "stranger_list";

    /**
     * Returns -1 for null or empty text, and 0 when the text is not JSON or lacks an integer
     * "source"; for example {"source":3} gives 3.
     */
    public static int parseSource(String extendText) {
        int source = -1;
        if (TextUtils.isEmpty(extendText))
            return source;
        try {
            JSONObject body = new JSONObject(extendText);
            source = body.getInt("source");
        } catch (JSONException e) {
            source = 0;
        }
        return source;
    }
}
