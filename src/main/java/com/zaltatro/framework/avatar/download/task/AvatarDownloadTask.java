/*
 * Base class for fetching one image over HTTP and handing the response body to a subclass to
 * store. A caller first supplies an AvatarDownloadInfo through setInfo, then calls execute.
 * execute sends a GET for the download URL through a RequestHelper that belongs to this task. The
 * response is accepted only if its content type mentions "image". The inner callback then passes
 * the stream to the abstract downloadStream, and the boolean it returns sets the fields success
 * and resultCode. cancel can be used to stop the request in progress.
 */
package com.zaltatro.framework.avatar.download.task;

import android.text.TextUtils;

import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.NetworkRequestTypes.ContentBytes;
import com.zaltatro.common.network.NetworkRequestTypes.ResponseValidator;
import com.zaltatro.common.network.handler.StreamHandler;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class AvatarDownloadTask implements AvatarDownloadable {
    protected AvatarDownloadInfo info;
    /**
     * Stays 0 unless a failure path stores a monitoring key in it.
     */
    int resultCode;
    /**
     * Starts true, and only the failure paths set it to false. So a task whose URL is empty
     * reports success.
     */
    boolean success = true;
    /**
     * One helper per task, so cancel affects only this task's request.
     */
    private RequestHelper requestManager = RequestHelper.create();

    @Override
    public boolean execute() {
        // setInfo must have been called first; if info is null, the call to getAuthorId throws.
        requestDownload(info);
        return success;
    }

    @Override
    public void setInfo(AvatarDownloadInfo wrapper) {
        info = wrapper;
    }


    @Override
    public void cancel() {
        if (requestManager != null) {
            requestManager.cancel();
        }
    }

    private void requestDownload(AvatarDownloadInfo wrapper) {
        int authorId = wrapper.getAuthorId();
        final String imageUrl = wrapper.getDownloadUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Describes a plain GET request to the image URL, with no query parameters, no body and no
        // extra headers, tagged with the module name "Avatar".
        RequestPackage req = new RequestPackage() {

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
                return "Avatar";
            }

            @Override
            public String getUrl() {
                return imageUrl;
            }

            @Override
            public Header[] getHttpHeaders() {
                return null;
            }

        };
        // Turns the subclass's save result into the shared fields. A failed save records
        // apmKeyPhotoAlbum; a successful one resets success to true.
        DownloadCallback sh =
                new DownloadCallback() {

                    @Override
                    public void onFailure() {
                        resultCode = AvatarFullScreenApm.apmKeyPhotoAlbum;
                        success = false;

                    }

                    @Override
                    public void onSuccess() {
                        success = true;

                    }
                };


        // Any exception thrown while making the request is recorded as apmKeyPhotoSwitch and a
        // failure. The stack trace is printed only when debug logging is on.
        try {
            requestManager.request(req, sh);

        } catch (Exception e) {
            resultCode = AvatarFullScreenApm.apmKeyPhotoSwitch;
            success = false;
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", String.format("头像下载网络异常:\nurl:%s", imageUrl));
                e.printStackTrace();
            }
        }


    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 将响应流交给子类保存，并按保存结果回调
     */
    abstract class DownloadCallback implements StreamHandler, ResponseValidator {


        /**
         * Delegates storage to the subclass. The local success shadows the field of the same name,
         * so the outer field changes only through onSuccess or onFailure.
         */
        @Override
        public void downloadStream(InputStream stream, long fileSize, ContentBytes contentBytes)
                throws Exception {

            boolean success = AvatarDownloadTask.this.downloadStream(stream, fileSize, contentBytes);
            if (success) {
                onSuccess();
            } else {
                onFailure();
            }
        }

        public abstract void onFailure();

        public abstract void onSuccess();

        /**
         * The check ignores case, so "Image/JPEG" passes and "text/html" fails. A null content
         * type would throw.
         */
        @Override
        public boolean checkContentType(String contentType) {
            return contentType.toLowerCase().contains("image");
        }

        /**
         * Every status code and every header set is accepted, so the content-type check is the
         * only filter on the response.
         */
        @Override
        public boolean checkResponseCode(int responseCode) {
            return true;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

    }

    /**
     * Must store the stream, record the final path in info, and return true only if the file was
     * saved completely.
     */
    public abstract boolean downloadStream(InputStream stream, long fileSize, ContentBytes contentBytes);
}
