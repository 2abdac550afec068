package com.zaltatro.android.app.userfeedback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Packs the feedback attachment folder into one zip file.
 */
public class ZipHelper {

    /**
     * Writes every file under folder (paths relative to it) into zipPath; returns false on any
     * failure.
     */
    public boolean zipFolder(String folder, String zipPath) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return false;
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipPath));
            FeedbackZipper zipper = new FeedbackZipper();
            for (File file : files) {
                zipper.addFileToZip(out, file, "");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }
}
