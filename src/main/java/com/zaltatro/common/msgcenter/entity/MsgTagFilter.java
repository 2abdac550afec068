/*
 * Lists tag names for message-center visibility and for notification; containsVisibleTag checks a
 * tag against the visible list.
 */
package com.zaltatro.common.msgcenter.entity;

import java.util.HashSet;
import java.util.Set;

public class MsgTagFilter {
    public static final String[] VISIBLE_TAGS = new String[]{
            "system",
            "gfmsys",
            "fxassi",
            "kassi",
            "game",
            "kulivenewfollow",
    };
    public static final String[] NOTIFY_TAGS = new String[]{
            "system",
            "fxfollow",
            "xyffollow",
            "kulivenewfollow",
            "fxdailytasklucky"
    };
    private static Set<String> tagCache = new HashSet<>();
    private static String gfmTagPrefix = "gfm";

    /**
     * Uses an exact, case-sensitive linear scan; null, and compound tags such as "gfm:12", return
     * false.
     */
    public static boolean containsVisibleTag(String tag) {
        if (tag != null) {
            for (String eachTag : VISIBLE_TAGS) {
                if (eachTag.equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

}
