/*
 * Starts the artist library check on a background thread and keeps a one-byte flag in the app's
 * private file "CheckIPLog". saveCheckFlag writes the flag and readCheckFlag reads it back; both
 * rely on the Context given to the constructor.
 */
package com.zaltatro.framework.service.lyricavatar;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.check.VersionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibraryUpdater {
    private Context context;

    public LibraryUpdater(Context context){
        this.context = context;
    }

    /**
     * Each call starts a new thread with its own VersionChecker; the boolean from requestVersion
     * is discarded, so callers get no result.
     */
    public void updateLibrary(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                DebugLog.logDebug("test", "更新歌手库");
                VersionChecker versionLoader = new VersionChecker();
                versionLoader.requestVersion();
            }

        }).start();
    }

    public void saveCheckFlag(boolean check){
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces the file's contents, leaving a single byte: 1 for true, 0 for
            // false.
            fos = context.openFileOutput("CheckIPLog", Context.MODE_PRIVATE);
            if (check) {
                fos.write(1);
            } else {
                fos.write(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // error
            }
        }
    }

    /**
     * Returns false when the file is absent or empty (read gives -1), when its first byte is
     * anything other than 1, or when reading fails.
     */
    public boolean readCheckFlag(){
        boolean checkedIP = false;
        FileInputStream fis = null;

        try {
            File file = context.getFileStreamPath("CheckIPLog");
            if (file.exists()) {
                fis = context.openFileInput("CheckIPLog");
                checkedIP = (fis.read() == 1) ? true : false;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // error
            }
        }
        return checkedIP;
    }
}
