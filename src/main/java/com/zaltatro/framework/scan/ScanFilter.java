/*
 * Static exclusion filters filled once by the static block from ScanFilterLists. Callers ask
 * whether a lower-cased path holds an excluded keyword, whether a file or path ends in an excluded
 * extension, or whether a path lies under the micromsg cache directory. All state is static, so
 * every caller shares the same lists.
 */
package com.zaltatro.framework.scan;

import java.io.File;

public class ScanFilter {

    private static int maxLength = 0;
    private static boolean verbose = false;
    private static boolean skipEmpty = true;
    private static boolean checkName = true;
    private static boolean checkPath = true;
    private static String[] excludedKeywords;

    /**
     * The caller must pass an already lower-cased path, and each keyword is lower-cased here, so
     * the keyword "Cache" matches "/sdcard/cache/x".
     */
    public static boolean containsExcludedKeyword(String lowerPath) {
        for (int i = 0, length = excludedKeywords.length; i < length; i++) {
            if (lowerPath.contains(excludedKeywords[i].toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    private static String[] excludedNames;

    /**
     * Decides on the file name's extension alone, through hasExcludedExtension.
     */
    public static boolean isExcludedFile(File file) {
        return hasExcludedExtension(file.getName());
    }

    private static String[] excludedExtensions;

    /**
     * A blank or whitespace-only path loops over an empty array and gives false. Otherwise only
     * the path is lower-cased, so with the extension "tmp", "A.TMP" matches but "atmp" does not;
     * extensions must be stored in lower case.
     */
    public static boolean hasExcludedExtension(String path) {
        for (String str : path.trim().length() > 0 ? excludedExtensions : new String[0]) {
            if (path.toLowerCase().endsWith("." + str)) {
                return true;
            }

        }
        return false;
    }

    static {
        maxLength = 10;
        excludedKeywords = ScanFilterLists.KEYWORDS;
        excludedNames = ScanFilterLists.NAMES;
        excludedExtensions = ScanFilterLists.EXTENSIONS;
    }

    /**
     * The micromsg segment is matched case-sensitively and is required; after it, either of two
     * markers or a directory name that NameMatcher accepts is enough.
     */
    public static boolean isWeChatCachePath(String path, String dirName) {
        return (path.contains("tencent/micromsg")) && ((path.contains("")) || (path.contains("")) || (NameMatcher.matchesDirName(dirName)));
    }
}
