/*
 * Text helpers for the share screens. They colour or attach a clickable span to the text between
 * two marker strings, using the skin's headline colour. They also produce encoded sequential
 * unique ids, swap built-in playlist names for owner-specific display names, and resolve the
 * {size} placeholder in image URLs. All methods are static and depend on no instance state.
 */
package com.zaltatro.android.share.countersign.sign;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.Encryption;

public class TextSpanUtil {
    /**
     * The number of decimal digits in Integer.MAX_VALUE, which is 10.
     */
    private static final int MAX_INT_LENGTH = String.valueOf(Integer.MAX_VALUE).length();

    /**
     * Seeded once from the clock when the class loads. Each nextUniqueId call increments it before
     * encoding, so successive ids in one process come from distinct numbers.
     */
    private static long timestampSeed = System.currentTimeMillis();

    public static String nextUniqueId() {
        timestampSeed++;
        return Encryption.encode(String.valueOf(timestampSeed));
    }

    /**
     * Colours the text after the first startFlag and before the first endFlag. start + 1 skips
     * exactly one character, which covers the whole flag only when the flag is one character long.
     * For example, raw "a[bc]d" with "[" and "]" gives start 1 and end 4, so the span covers
     * indices 2 to 4, that is "bc".
     */
    public static SpannableString highlightBetween(String raw, String startFlag, String endFlag) {
        // TextUtils.isEmpty is also true for null, so a null raw yields an empty SpannableString.
        if (TextUtils.isEmpty(raw)) { // 防崩溃
            return new SpannableString("");
        }

        SpannableString spanString = new SpannableString(raw);
        int start = raw.indexOf(startFlag);
        int end = raw.indexOf(endFlag);
        // The gap must hold at least one character. A missing endFlag gives end -1, and then
        // nothing is coloured. If startFlag is missing but endFlag is at index 3, start is -1 and
        // the span covers indices 0 to 3.
        if (end - start > 1) {
            int color = SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spanString.setSpan(colorSpan, start + 1, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    /**
     * Builds a LinkColorSpan in the headline colour, wires in the listener and places it with the
     * same marker logic as applySpan.
     */
    public static SpannableString applyClickSpan(boolean isTopPriority,
                                                 String raw,
                                                 String flagStart,
                                                 String flagEnd,
                                                 LinkColorSpan.ClickListener listener) {
        int color = SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        LinkColorSpan clickSpan = new LinkColorSpan(color);
        clickSpan.setListener(listener);
        return applySpan(clickSpan, isTopPriority, raw, flagStart, flagEnd);
    }

    public static SpannableString applySpan(Object spans,
                                            boolean isTopPriority,
                                            String raw,
                                            String flagStart,
                                            String flagEnd) {
        if (TextUtils.isEmpty(raw)) { // 防崩溃
            return new SpannableString("");
        }

        SpannableString spanString = new SpannableString(raw);
        int start = raw.indexOf(flagStart);
        int end = raw.indexOf(flagEnd);
        if (end - start > 1) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its
            // edges, while SPAN_INCLUSIVE_INCLUSIVE lets it expand over such text.
            int type = (isTopPriority ? Spannable.SPAN_EXCLUSIVE_EXCLUSIVE : Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(spans, start + 1, end, type);
        }
        return spanString;
    }

    /**
     * A null ctx returns listName untouched, even when listName is null or empty. Otherwise an
     * empty listName gives "". A name is rewritten only when owner is non-empty and the name
     * exactly matches one of five built-in list strings. The result is the matching owner template
     * with every literal "sbs" replaced by owner.
     */
    public static String localizeListName(Context ctx, String listName, String owner, int type) {
        if (ctx == null) {
            return listName;
        }
        // 默认歌单名替换为带用户名的显示名称
        if (TextUtils.isEmpty(listName)) {
            return "";
        } else if (!TextUtils.isEmpty(owner)) {
            if (ctx.getString(R.string.ku_my_like).equals(listName)) {
                listName = ctx.getString(R.string.ku_sbs_favourite_music).replace("sbs", owner);
            } else if (ctx.getString(R.string.ku_def_collection).equals(listName)) {
                listName = ctx.getString(R.string.ku_sbs_def_collection).replace("sbs", owner);
            } else if (ctx.getString(R.string.ku_def_list).equals(listName)) {
                listName = ctx.getString(R.string.ku_sbs_def_list).replace("sbs", owner);
            } else if (ctx.getString(R.string.ku_playable_queue).equals(listName)) {
                listName = ctx.getString(R.string.ku_sbs_playable_queue).replace("sbs", owner);
            } else if (ctx.getString(R.string.ku_local_list).equals(listName)) {
                listName = ctx.getString(R.string.ku_sbs_local_list).replace("sbs", owner);
            }
        }

        return listName;
    }

    /**
     * Removes every "{size}/" segment, so "a/{size}/b.jpg" becomes "a/b.jpg". Null or empty input
     * is returned unchanged.
     */
    public static String stripSizePlaceholder(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("{size}/", "");
        }
        return url;
    }

    /**
     * Checks the path markers in order, so a URL containing both "yzone_songs/{size}" and
     * "stdmusic/{size}" gets 76. Each match replaces every "{size}" in the URL, so
     * ".../stdmusic/{size}/x.jpg" becomes ".../stdmusic/93/x.jpg". A URL with neither marker has
     * its "{size}/" segments removed instead.
     */
    public static String replaceSizePlaceholder(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("yzone_songs/{size}")) {
                url = url.replace("{size}", "76");
            } else if (url.contains("stdmusic/{size}")) {
                url = url.replace("{size}", "93");
            } else {
                url = url.replace("{size}/", "");
            }
        }
        return url;
    }
}
