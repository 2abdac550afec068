/*
 * Keeps the raw response body from setContext. When getResponseData or parseResponse runs, it
 * decodes the body as UTF-8 JSON and copies "url" into an AvatarUrlInfo when "status" is non-zero.
 * The error callbacks do nothing.
 */
package com.zaltatro.framework.avatar.protocol;

import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AvatarUrlResponseHandler implements ResponseHandler {
    private byte[] content;

    @Override
    public void getResponseData(Object object) {
        AvatarUrlInfo avatarResp = (AvatarUrlInfo) object;
        parseResponse(avatarResp);
    }

    @Override
    public void setContext(byte[] content) {
        this.content = content;
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.jsonRule;
    }

    @Override
    public void onHeaderException(int error_code, String error_msg, int http_code, Header[] headers) {
    }

    @Override
    public void onContentException(int error_code, String error_msg, int http_code, byte[] content) {
    }

    public void parseResponse(AvatarUrlInfo avatarResp) {
        if (avatarResp == null) {
            return;
        }
        if (content == null || content.length <= 0) {
            return;
        }
        // Any failure, such as bad JSON, a missing status or url, or a status that is not an
        // integer, is swallowed and leaves imageUrl unchanged.
        try {
            String result = new String(content, "utf-8");
            if (result == null || result.length() == 0) {
                return;
            }
            JSONObject object = new JSONObject(result);
            int status = object.getInt("status");
            // A status of 0 leaves the URL unset. Any other value is taken as success.
            if (status == 0) {
                return;
            }
            // Strips every backslash still left after JSON parsing, so a\/b becomes a/b.
            avatarResp.setImageUrl(object.getString("url").replace("\\", ""));
        } catch (Exception e) {
        }
    }

}
