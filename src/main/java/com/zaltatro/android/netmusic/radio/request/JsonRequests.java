/*
 * A request package that carries a caller-supplied URL and JSON text, choosing POST or GET from a
 * flag. It supplies no query string and no headers, and it wraps the body as a UTF-8 StringEntity
 * only when asked.
 */
package com.zaltatro.android.netmusic.radio.request;

import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.DebugLog;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class JsonRequests {
    public static class JsonRequestPackage implements RequestPackage {
        private String jsonBody;
        private String url;
        private String requestType;

        /**
         * When isPost is false the method is GET, yet the body is still kept and
         * getGetRequestParams returns null.
         */
        public JsonRequestPackage(String url, String jsonString, boolean isPost) {
            this.jsonBody = jsonString;
            if (isPost) {
                this.requestType = "POST";
            }
            else {
                this.requestType = "GET";
            }
            this.url = url;
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        /**
         * Builds a new entity on every call; if the charset is rejected with
         * UnsupportedCharsetException, it logs and returns null.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity jsonEntity = null;
            try {
                jsonEntity = new StringEntity(jsonBody, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                DebugLog.logDebug("BLUE", "JsonRequestPackage getPostRequestEntity error");
                e.printStackTrace();
            }
            return jsonEntity;
        }

        @Override
        public String getRequestType() {
            return requestType;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return getClass().getSimpleName();
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}
