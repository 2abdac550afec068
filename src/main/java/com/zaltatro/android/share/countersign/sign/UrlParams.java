/*
 * Turns a Bundle into a query string that starts with "?", with key=value pairs in whatever order
 * the bundle's key set iterates. A null or empty bundle returns null.
 */
package com.zaltatro.android.share.countersign.sign;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class UrlParams {
    public static String toQueryString(Bundle bundle) {
        String result = null;
        if (null != bundle && bundle.size() > 0) {
            ArrayList<String> list = new ArrayList<String>();
            Set<String> keySet = bundle.keySet();
            Iterator<String> iterator = keySet.iterator();
            StringBuffer buffer = new StringBuffer();
            buffer.append("?");
            int i = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();

                if (key != null) {
                    Object object = bundle.get(key);
                    // Entries with null values are left out, so a bundle whose values are all null
                    // yields just "?".
                    if (object != null) {
                        if (i != 0) {
                            buffer.append("&");
                        }
                        // Values are written using toString() with no further conversion, so a
                        // single entry with key "id" and int value 3 gives "?id=3".
                        buffer.append(key).append("=").append(object.toString());
                    }
                }

                i++;
            }
            result = buffer.toString();
        }

        return result;
    }
}
