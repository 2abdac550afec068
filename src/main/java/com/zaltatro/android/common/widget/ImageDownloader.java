/*
 * Downloads an image url to a file and returns it decoded, as a static helper with no caching or
 * threading. The request goes through RequestHelper using UrlRequest, ByteResponseParser collects
 * the body, and StreamHolder carries the body back only when it does not look like a status reply.
 * The saved file is recompressed in place and decoded from there.
 */
package com.zaltatro.android.common.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.BitmapHelper;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ImageDownloader {
    public static Bitmap downloadImage(String url, String path) {
        // A duration of 0 means setTimeout is not called, so RequestHelper's default applies.
        return downloadImageWithDuration(url, path, 0);
    }

    /**
     * Returns null for empty arguments, a request exception or a rejected body. The bitmap is
     * always decoded from the recompressed file, whether or not writing the stream succeeded.
     */
    public static Bitmap downloadImageWithDuration(String url, String path, int timeout) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            UrlRequest req = new UrlRequest(url);
            ByteResponseParser resp = new ByteResponseParser();
            StreamHolder imageResp = new StreamHolder();
            try {
                RequestHelper requestHelper = RequestHelper.create();
                // Any non-zero value, negative ones included, is passed to setTimeout.
                if (timeout != 0) {
                    requestHelper.setTimeout(timeout);
                }
                requestHelper.request(req, resp);
            } catch (Exception e) {
                e.printStackTrace();
                return bitmap;
            }
            resp.getResponseData(imageResp);

            if (imageResp.stream != null) {
                // The parent folder comes from the text before the last slash; e.g. "x/y.png"
                // makes "x".
                if (path.lastIndexOf("/") != -1) {
                    String fpath = path.substring(0, path.lastIndexOf("/"));
                    File ffile = new PathFile(fpath);
                    if (!ffile.exists()) {
                        ffile.mkdirs();
                    }
                }
                BitmapUtil.writeStreamToFile(new PathFile(path), imageResp.stream);
                // Only a ".jpg" ending selects JPEG; every other name is recompressed as PNG.
                bitmap = BitmapHelper.decodeBitmap(
                        BitmapUtil.compressImageFile(path, path,
                                path.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG));
            }
        }
        return bitmap;
    }

    /**
     * The Class UrlRequest.
     */
    static class UrlRequest implements RequestPackage {
        /**
         * GET of the url as it is, with no parameters, body or headers.
         */
        private String url;

        public UrlRequest(String url) {
            this.url = url;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "AsyncImage";
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }
    }

    static class ByteResponseParser implements ResponseHandler<Object> {

        /**
         * Filled by setContext from the response; getResponseData reads it afterwards.
         */
        private byte[] responseData;
        private String bodyText;

        @Override
        public CheckRule getResponseType() {
            return CheckRule.imageRule;
        }

        @Override
        public void getResponseData(Object task) {
            // An empty body, a failed conversion or text containing "status" leaves the holder's
            // stream null. Only Exception is caught, so an OutOfMemoryError while building the
            // string propagates to the caller.
            if (responseData != null && responseData.length > 0) {
                boolean hasStatus = true;
                try {
                    bodyText = new String(responseData, "utf-8");
                    hasStatus = bodyText.contains("status");
                } catch (Exception e) {
                    return;
                }

                if (!hasStatus) {
                    if (task instanceof StreamHolder) {
                        StreamHolder imageResp = (StreamHolder) task;
                        imageResp.stream = new ByteArrayInputStream(responseData);
                    }
                }
            }
        }

        @Override
        public void setContext(byte[] data) {
            responseData = data;
        }

        @Override
        public void onHeaderException(int exception, String url, int httpcode, Header[] headers) {
        }

        @Override
        public void onContentException(int exception, String url, int httpcode, byte[] content) {
        }

    }

    /**
     * Out parameter whose stream stays null unless the parser accepts the body.
     */
    static class StreamHolder {
        InputStream stream;

        StreamHolder() {
        }
    }

}
