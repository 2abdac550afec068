package com.zaltatro.framework.statistics.utils;

import android.text.TextUtils;

/**
 * The answer to a native crash file upload: the server's status and stored file name, or what
 * went wrong (error text; code -1 when there was no file to send).
 */
public class CrashFileResult {
    public int status;
    public String error = "";
    public String fileName;
    public int code;

    /** The server took the file and named it. */
    public boolean isSuccess() {
        return status != 0 && !TextUtils.isEmpty(fileName);
    }

    /** No answer came (the upload broke off): the crash log waits for a later try. */
    public boolean shouldAbort() {
        return code != -1 && status == 0 && TextUtils.isEmpty(error);
    }

    @Override
    public String toString() {
        return "CrashFileResult{status=" + status + ", fileName=" + fileName + ", error=" + error + ", code=" + code + "}";
    }
}
