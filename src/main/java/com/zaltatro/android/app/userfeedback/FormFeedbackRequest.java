/*
 * Sends the feedback parameters as a UTF-8 URL-encoded form POST to the configured feedback URL
 * with cmd=501. It has the same RequestPackage shape as AttachmentFeedbackRequest, but carries no
 * file part.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.RequestPackage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FormFeedbackRequest implements RequestPackage {
    private Hashtable<String, String> params;

    public FormFeedbackRequest(Hashtable<String, String> params) {
        this.params = params;
    }

    @Override
    public String getGetRequestParams() {
        return "";
    }

    @Override
    public String getRequestModuleName() {
        return "Feedback";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        UrlEncodedFormEntity entity = null;
        try {
            Set<String> keySet = params.keySet();
            // The list is sized to the key count, and each key becomes one name/value pair in
            // Hashtable iteration order.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(keySet.size());
            for (String key : keySet) {
                nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
            }
            entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // An encoding failure yields a null entity instead of an exception.
            entity = null;
        }
        return entity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getUrl() {

        return ConfigManager.getInstance().getString(ConfigKeys.FEEDBACK_URL) + "?cmd=501";
    }

    @Override
    public Header[] getHttpHeaders() {
        return null;
    }

}
