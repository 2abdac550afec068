/*
 * Signs a table of request parameters in place. It adds a _t timestamp and builds a string of all
 * entries sorted by key. The string is wrapped in the secret key on both sides and encrypted, and
 * the result is stored as sign. Every String value is then URL-encoded. buildSortedParams can also
 * merge header entries, but signParams passes none.
 */
package com.zaltatro.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 嵌入敏感参数的工具类
 */
public class SecureSignShareUtils {

    private static boolean debugEnabled = false;

    // --- private methods ---

    // sort params and export string
    // format: key1value1key2value2
    private static String buildSortedParams(Hashtable<String, Object> params, Hashtable<String, Object> headers) {
        StringBuilder paramsBuilder = new StringBuilder();
        // Entries are copied into a list so they can be sorted; a key present in both params and
        // headers appears twice.
        ArrayList<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
        if (headers != null) {
            list.addAll(headers.entrySet());
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareEntries((Map.Entry<String, Object>) o, (Map.Entry<String, Object>) o2);
            }

            public int compareEntries(Map.Entry<String, Object> m1, Map.Entry<String, Object> m2) {
                // Uses plain String.compareTo, so uppercase letters and "_" sort before lowercase
                // letters.
                return m1.getKey().compareTo(m2.getKey());
            }
        });

        for (Map.Entry<String, Object> thisEntry : list) {
            // Example: {b=2, a=x} with _t=5 gives "_t5axb2", since "_" sorts before "a".
            paramsBuilder.append(thisEntry.getKey() + thisEntry.getValue());
        }
        DebugLog.logDebug("BLUE", "sorted params string is " + paramsBuilder.toString());
        return paramsBuilder.toString();
    }


    // --- public methods ---

    public static Hashtable<String, Object> signParams(Hashtable<String, Object> oriHashtable, String secreteKey, long timeSecs) {
        // A null table is returned as null without being signed; otherwise the caller's table gets
        // _t, sign and the encoded values written into it, and the same object is returned.
        if (oriHashtable != null) {
            // put the timestamp into params and get sorted string

            oriHashtable.put("_t", timeSecs);

            // The sign covers _t but not sign itself, because sign is added afterwards.
            String paramsString = buildSortedParams(oriHashtable, null);

            // Example: key K and params "_t5axb2" give "K_t5axb2K" before encryption.
            String sign = secreteKey + paramsString + secreteKey;

            // put the sign into the params
            oriHashtable.put("sign", new Encryption().encrypt(sign));

            // 1.encoding
            Iterator<Map.Entry<String, Object>> iterator = oriHashtable.entrySet().iterator();
            // 遍历该键值对
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object obj=entry.getValue();
                // Encoding runs after signing, so the sign covers the raw values; non-String
                // values such as _t stay as they are.
                if(obj!=null&&obj instanceof String){
                    String value=(String)obj;
                    try {
                        value=URLEncoder.encode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // If encoding fails, the unencoded value is written back.
                    entry.setValue(value);
                }
           }
        }
        return oriHashtable;
    }
    
    private static native String nativeSign(Object data);

    private static native  String nativeSign2(Object data);

}
