/*
 * Builds a multipart POST for the feedback service. It sends every supplied text parameter as its
 * own UTF-8 part, and adds a zipped attachment file when that file exists and is small enough. The
 * caller supplies the parameter table, and the network layer then reads the URL, method, module
 * name and entity through the RequestPackage interface. GET parameters and extra headers are left
 * empty.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.PathFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class AttachmentFeedbackRequest implements RequestPackage {
    /**
     * Protected so a subclass can upload a different file; by default it points at the shared
     * feedback attachment path alias.
     */
    protected String attachmentPath = StoragePaths.FeedbackAttachmentZipAlias;
    private Hashtable<String, String> params;

    public AttachmentFeedbackRequest(Hashtable<String, String> params) {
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
        MultipartEntity multipartEntity = new MultipartEntity();
        // Each key becomes one text part; Hashtable iteration follows hash order, not insertion
        // order, so part order is unspecified.
        Set<String> paramNames = params.keySet();
        Iterator<String> iterator = paramNames.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // If building a part throws, only that parameter is dropped after its stack trace
                // is printed, and the loop goes on with the remaining keys.
                multipartEntity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));
            } catch (IllegalCharsetNameException ex) {
                ex.printStackTrace();
            } catch (UnsupportedCharsetException ex) {
                ex.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }
        // 附件不超过 2MB 时才上传
        File file = new PathFile(attachmentPath);
        // 2097152 = 2 × 1024 × 1024 bytes, so a 2,097,152-byte file is attached and a
        // 2,097,153-byte file is left out. Either way, like a missing file, the text parts are
        // still sent.
        if(file.exists() && file.length() <= 2097152) {
            multipartEntity.addPart("attachment", new FileBody(file));
        }
        return multipartEntity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getUrl() {

        // Uses the same configured base URL as FormFeedbackRequest, but with cmd=517 instead of
        // 501.
        return ConfigManager.getInstance().getString(ConfigKeys.FEEDBACK_URL) + "?cmd=517";
    }

    @Override
    public Header[] getHttpHeaders() {
        // Returns null, so this request supplies no headers of its own.
        return null;
    }
}
