/*
 * Static helpers used when building account requests. They cover a lower-cased signature over
 * concatenated app values, a cached app version code, hex encoding for strings holding characters
 * from 0x4E00 up, two map-to-JSON converters, and sign-in state read from UserSettings. LoginApi
 * relies on toUnicodeHex for usernames and on toJsonString for both its encrypted payloads and its
 * final request body.
 */
package com.zaltatro.common.useraccount.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.Encryption;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountUtil {

    /**
     * 签名组合规则(appid, appkey, clienver, clienttime)
     */
    public static String sign(long appid, String appkey, int clienver,
            String clienttime) {

        StringBuilder builder = new StringBuilder();

        // Values are joined with no separator, e.g. appid 1005, key "k", version 80 and time "t1"
        // give "1005k80t1". The argument order therefore decides the signed text.
        StringBuilder sigBuilder = builder.append(String.valueOf(appid))
                .append(appkey).append(String.valueOf(clienver))
                .append(clienttime);

        String sig = new Encryption().encrypt(sigBuilder.toString())
                .toLowerCase();

        return sig;
    }

    /**
     * Starts at -1, meaning not yet read; only positive values are reused by getVersionCode.
     */
    private static int cachedVersionCode = -1;

    /**
     * 获取版本号
     * 
     * @param context
     *            上下文
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        // A stored value of 0 or below never counts as cached, so the package lookup runs again.
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }

        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            cachedVersionCode = info.versionCode;
            return cachedVersionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (RuntimeException e2) {
            e2.printStackTrace();
            return -1;
        }

        // Reached only after NameNotFoundException, so that case returns 0 while a
        // RuntimeException returns -1, and neither result is cached.
        return 0;
    }

    /**
     * 中文转unicode
     */
    public static String toUnicodeHex(String string) {
        String UnicodeHex = "";
        // Strings without a matching character come back unchanged, so the output format depends
        // on content.
        if (containsChinese(string)) {
            for (int i = 0; i < string.length(); i++) {
                int chr1 = string.charAt(i);
                // Each char becomes exactly four lowercase hex digits, zero-padded: 'A' (0x41)
                // becomes "0041", and '中' (0x4E2D) stays "4e2d".
                String hex = Integer.toHexString(chr1);
                if (hex.length() == 3) {
                    hex = "0" + hex;
                } else if (hex.length() == 2) {
                    hex = "00" + hex;
                } else if (hex.length() == 1) {
                    hex = "000" + hex;
                }
                UnicodeHex += "" + hex;
            }
        } else {
            UnicodeHex = string;
        }
        return UnicodeHex;
    }

    public static boolean containsChinese(String s) {
        boolean isContain = false;
        for (int i = 0; i < s.length(); i++) {
            int code = (int) s.charAt(i);
            // Stops at the first char at or above 0x4E00; an empty string gives false.
            if (code >= 0x4E00 && code <= 0x29FA5) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    @Deprecated
    public static String toJsonString(HashMap hashMap) {
        // A null or empty map gives "" rather than "{}".
        if (hashMap == null || hashMap.size() == 0) {
            return "";
        }
        String JsonString = "{";
        Iterator iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            JsonString += "\"" + entry.getKey() + "\":";
            // Only Integer and Long values go in bare; anything else is quoted from its toString
            // text, e.g. {a=1, b=x} becomes {"a":1,"b":"x"}, in HashMap iteration order.
            if ((entry.getValue() instanceof Integer)
                    || ((entry.getValue() instanceof Long))) {
                JsonString += entry.getValue() + ",";
            } else {
                JsonString += "\"" + entry.getValue() + "\",";
            }
        }
        // Drops the comma the loop leaves after the last entry; the map is non-empty here, so one
        // is always present.
        JsonString = JsonString.substring(0, JsonString.lastIndexOf(","));
        JsonString += "}";
        return JsonString;
    }

    public static String toJson2(HashMap map) {
        // Gson picks each value's JSON type itself, so unlike toJsonString it keeps Booleans and
        // Doubles unquoted.
        return new Gson().toJson(map);
    }

    /** The signed-in user's id, 0 when nobody is signed in. */
    public static long getUserId(Context context) {
        return UserSettings.getUserId();
    }

    /** 1 when a user is signed in, else 0. */
    public static int getAccountState(Context context) {
        // Context is unused; this reads UserSettings.getCurrentUserId, a different call from the
        // one getUserId makes.
        return UserSettings.getCurrentUserId() > 0 ? 1 : 0;
    }
}
