package com.zaltatro.common.network.retrystatics;

import com.zaltatro.common.statistics.cscc.protocol.PostProtocol;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads the day's zipped retry statistics file over the CSCC statistics channel (PostProtocol)
 * to the post URL of its domain type.
 */
public class RetryStaticsUploader {

    private final int domainType;

    public RetryStaticsUploader(int domainType) {
        this.domainType = domainType;
    }

    /** Whether the server took the file. */
    public static class UploadResult {
        private final boolean success;

        UploadResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public UploadResult upload(String zipFilePath) {
        byte[] data;
        try {
            FileInputStream in = new FileInputStream(zipFilePath);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return new UploadResult(false);
        }
        PostProtocol.PostResult result = new PostProtocol().postData(data, false,
                System.currentTimeMillis() / 1000, 0, domainType, false);
        return new UploadResult(data.length > 0 && !result.hasError());
    }
}
