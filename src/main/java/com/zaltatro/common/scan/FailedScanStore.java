/*
 * Tracks audio files whose scan failed, by file name. During a scan recordFailedPath overwrites a
 * private "scan.log" with the current name and finishScan deletes it; if the log survives until
 * the next store is built, its name joins the list loaded from AppInfoUtils. isFailed checks names
 * against that list.
 */
package com.zaltatro.common.scan;

import android.content.Context;

import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FailedScanStore {                                    // 失败扫描存储

    private Context context;
    private List<String> failedPaths;

    /**
     * 导入旧失败记录并清除文件
     */
    public FailedScanStore(Context context) {
        this.context = context;
        failedPaths = loadPaths();

        try {
            File logFile = context.getFileStreamPath("scan.log");

            if (logFile.exists()) {
                InputStream is = context.openFileInput("scan.log");
                // The whole file is read as one name, since recordFailedPath keeps only the last
                // name written.
                byte[] name = new byte[(int) logFile.length()];
                IoUtils.readFully(is, name);
                String filePath = new String(name);
                DebugLog.logInfoDefault("failed path in file: "+filePath);

                // An empty log or a name already listed adds nothing.
                if (!filePath.equals("") && !failedPaths.contains(filePath)) {
                    failedPaths.add(filePath);
                    joinPaths(failedPaths);
                }

                is.close();
                context.deleteFile("scan.log");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询是否失败
     */
    public boolean isFailed(String path) {
        // Only the part after the last "/" is compared, so "/music/a.mp3" becomes "a.mp3"; a path
        // with no slash stays whole.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        return failedPaths.contains(name);
    }

    /**
     * 即时保存失败记录
     */
    public void recordFailedPath(String path) {
        try {
            OutputStream fos = context.openFileOutput("scan.log", Context.MODE_PRIVATE);

            // Same name extraction as isFailed, so the stored name matches later lookups.
            path = path.substring(path.lastIndexOf("/") + 1, path.length());
            fos.write(path.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishScan() {
        DebugLog.logInfoDefault("scan finished");
        context.deleteFile("scan.log");
    }

    private List<String> loadPaths() {
        return AppInfoUtils.getFailedScanFiles(context);
    }

    /**
     * Builds names separated by colons: ["a.mp3", "b.mp3"] gives "a.mp3:b.mp3", the trailing colon
     * being removed, and an empty list gives "".
     */
    private void joinPaths(List<String> paths) {
        StringBuilder content = new StringBuilder();
        if (paths.size() > 0) {
            for (String record : paths) {
                content.append(record).append(":");
            }

            content.deleteCharAt(content.length() - 1);
        }
    }

}
