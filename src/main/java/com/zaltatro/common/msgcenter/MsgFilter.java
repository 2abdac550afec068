/*
 * Static tag and source-type tables, built once when the class loads, decide whether a message is
 * special, shown or notified. isSpecialTag checks the part of a tag before its first colon against
 * a fixed set. The three other checks reject game id 7, then look up the source type in a sorted
 * hidden-type array by binary search. canNotifyMsg and isMsgTypeVisible also reject a message
 * whose sender uid equals the caller's own positive uid.
 */
package com.zaltatro.common.msgcenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MsgFilter {

    private static Set<String> specialTags;
    private static HashMap<String, int[]> hiddenTypesByTag;
    private static int[] hiddenTypes;
    private static int[] sortedTypes = new int[]{};

    public static boolean isSpecialTag(String tag) {

        boolean b = false;

        // A null tag yields false. A tag such as "krank:5" is cut to "krank" before the lookup, so
        // text after the colon does not affect the result.
        if (tag != null) {
            if (tag.contains(":")) {
                tag = tag.split(":")[0];
            }

            b = specialTags.contains(tag);

        }

        return b;
    }

    static {

        Arrays.sort(sortedTypes);

        specialTags = new HashSet<String>();
        specialTags.add("system");
        specialTags.add("chat");
        specialTags.add("");
        specialTags.add("friend");
        specialTags.add("fans");
        specialTags.add("");
        specialTags.add("fxassi");
        specialTags.add("fxfollow");
        specialTags.add("xyffollow");
        specialTags.add("kulivenewfollow");
        specialTags.add("kassi");
        specialTags.add("");
        specialTags.add("krank");
        specialTags.add("k_review");
        specialTags.add("k_for");
        specialTags.add("k_star");
        specialTags.add("gc_review");
        specialTags.add("gc_reward");
        specialTags.add("gc_star");
        specialTags.add("game");
        specialTags.add("special");
        specialTags.add("offline");
        specialTags.add("consumption");
        specialTags.add("");
        specialTags.add("kcompetition");
        specialTags.add("");
        specialTags.add("feedback");
        specialTags.add("fxeventnotify");
        specialTags.add("ucomments");
        specialTags.add("popup");
        specialTags.add("fxdailytasklucky");
        specialTags.add("notification");

        // Per-tag hidden source types. A tag with no entry here lets every source type through.
        hiddenTypesByTag = new HashMap<String, int[]>();
        hiddenTypesByTag.put("", new int[]{});
        hiddenTypesByTag.put("", new int[]{});
        hiddenTypesByTag.put("friend", new int[]{});
        hiddenTypesByTag.put("kulivenewfollow", new int[]{});
        hiddenTypesByTag.put("popup", new int[]{});

        // Global hidden list read by isMsgTypeVisible. Like the per-tag arrays, it must stay
        // sorted ascending for binarySearch to be valid.
        hiddenTypes = new int[]{};
    }

    public static boolean canShowMsg(String tag, int fromSourceType, int gameId, int myUid, int fromUid) {

        // Decides by game id and the tag's hidden-type list alone.
        if (gameId == 7) return false;

        boolean b = true;
        int[] a = hiddenTypesByTag.get(tag);

        // Tags without an entry, null included, get a null array and are shown.
        if (a != null) {
            // A negative binarySearch result means the type is absent, so the message is shown.
            // For example, list {3, 8} with type 5 gives a negative result and true.
            b = Arrays.binarySearch(a, fromSourceType) < 0;
        }

        return b;
    }

    public static boolean canNotifyMsg(String tag, int fromSourceType, int gameId, int myUid, int fromUid) {

        // For example, myUid 42 with fromUid 42 gives false. myUid 0 with fromUid 0 passes this
        // test, because a uid of zero or less never counts as the sender's own.
        if (gameId != 7 && (myUid != fromUid || myUid <= 0)) {

            boolean b = true;
            int[] a = hiddenTypesByTag.get(tag);

            if (a != null) {
                b = Arrays.binarySearch(a, fromSourceType) < 0;
            }

            return b;

        } else return false;
    }

    public static boolean isMsgTypeVisible(int fromSourceType, int gameId, int myUid, int fromUid) {
        // Same game and sender rules as canNotifyMsg, but checks the global hiddenTypes list
        // instead of a per-tag one.
        return gameId != 7 && (myUid != fromUid || myUid <= 0) && Arrays.binarySearch(hiddenTypes, fromSourceType) < 0;
    }
}
