/*
 * Builds a request signature by sorting the parameter names, writing each name followed by its
 * value, appending the app key and returning the MD5 of that string in UTF-8.
 */
package com.zaltatro.android.app.userfeedback.history;

import android.text.TextUtils;

import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class RequestSigner {
    /**
     * Requires non-null params and a non-empty key.
     */
    public static String sign(Map<String, Object> params, final String appkey) {
        Assertions.assertNotNull(params);
        Assertions.assertTrue(!TextUtils.isEmpty(appkey));
        if (DebugLog.isDebug()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                Assertions.assertTrue(params.containsKey(key));
            }
        }
        Set<String> keys = params.keySet();
        String[] keyArray = keys.toArray(new String[keys.size()]);
        // Sorting by String.compareTo is case-sensitive and by code unit, so the result does not
        // depend on map iteration order.
        Arrays.sort(keyArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        StringBuilder originSbSign = new StringBuilder();
        for (String st : keyArray) {
            // For {b=2, a=1} with key k, the hashed string is "a1b2k".
            originSbSign.append(st).append(params.get(st));
        }
        DebugLog.logInfo("abc", "PrivateUtils sign: " + originSbSign.toString());
        originSbSign.append(appkey);

        return new Encryption().getMd5(originSbSign.toString(), "UTF-8");
    }
}
