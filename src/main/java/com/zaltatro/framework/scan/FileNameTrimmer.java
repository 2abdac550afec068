/*
 * Cuts a file name at the first marker found and returns only the part before it; a null name is
 * returned as null.
 */
package com.zaltatro.framework.scan;

public class FileNameTrimmer {
    public static String trimFileName(String fileName) {
        if ((fileName != null) && (fileName.contains("")) && (fileName.contains(""))) {
            int splitIndex = fileName.indexOf("");
            if (splitIndex >= 0)
                fileName = fileName.substring(0, splitIndex);
        }
        return fileName;
    }
}
