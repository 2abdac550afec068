/*
 * Sends one song's download details as a signed JSON POST and records in the local task table
 * whether the upload succeeded. syncUploadState looks the song up by the file's music hash, calls
 * uploadHistory, and stores upload state 1 on status 1 or 3 otherwise. uploadHistory builds the
 * body with buildRequestParams, runs an UploadRequest through RequestHelper, and then has the
 * UploadResponseListener parse the body it received into an UploadResult. The listener holds the
 * response text between setContext during execution and the later getResponseData call, so a fresh
 * listener is used per upload.
 */
package com.zaltatro.android.download;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHistoryUploader {
    private Context context;
    private String tagName = "DownloadHistroyProtocol";

    public DownloadHistoryUploader(Context context) {
        this.context = context;
    }

    /**
     * Both fields default to 0, so a request that produces no parsable body reports status 0.
     */
    public class UploadResult {
        public int status;
        public int errorCode;
    }

    /**
     * 上传指定文件的下载历史
     */
    public UploadResult uploadHistory(KGMusic kgMusic) {
        // Returns null only for a null song; otherwise it returns a result whose status is 0 on
        // any thrown exception.
        UploadResult result = null;
        if (kgMusic != null) {
            result = new UploadResult();
            String params = buildRequestParams(kgMusic);
            DebugLog.logError("devuser", params);
            UploadRequest request = new UploadRequest(params);
            UploadResponseListener listener = new UploadResponseListener();
            try {
                RequestHelper runner = RequestHelper.create();
                runner.execute(request, listener);
                // Must come after execute, since parsing reads the text the listener stored while
                // the request ran.
                listener.getResponseData(result);
            } catch (Exception e) {
                DebugLog.logError(tagName, e.toString());
                result.status = 0;
            }
            DebugLog.logDebug(tagName, result.toString());
        }
        return result;
    }

    /**
     * 根据实际结果，设置本地数据库中对应记录的上传状态
     */
    public void syncUploadState(KGFile musicFile) {
        // Does nothing when no music row matches the hash, so no upload state is written.
        KGMusic kgMusic = KGMusicDao.getKGMusicByMusicHash(musicFile.getMusicHash());
        if (kgMusic != null) {
            UploadResult result = uploadHistory(kgMusic);
            if (result != null && result.status == 1) {
                DownloadTaskDao.updateDownloadTaskUploadState(1,
                        kgMusic.getSongId(),
                        musicFile.getQuality(), 0);
            } else {
                // Any outcome other than status 1, including a null result or a failed request, is
                // recorded as state 3.
                DownloadTaskDao.updateDownloadTaskUploadState(3,
                        kgMusic.getSongId(),
                        musicFile.getQuality(), 0);
            }
        }
    }

    // 拼业务参数
    private String buildRequestParams(KGMusic kgMusic) {
        JSONObject params = new JSONObject();
        try {
            String appId = ConfigManager.getInstance()
                    .getString(com.zaltatro.android.app.config.ConfigKeys.APP_ID);
            String appsecret = ConfigManager.getInstance()
                    .getString(com.zaltatro.android.app.config.ConfigKeys.APP_KEY);
            String clientVer = String.valueOf(AppInfoUtils.getVersionCode(context));
            String imei = AppInfoUtils.getImei(context);
            imei = StringUtils.encrypt(imei);
            String clientTime = String.valueOf((System.currentTimeMillis() / 1000));
            // The signature is the MD5 of app id, app secret, version code and client time joined
            // in that order, and the time is whole seconds. For example, 1700000000123 ms gives
            // "1700000000".
            String temKey = (appId + appsecret + clientVer + clientTime);
            Encryption encryption = new Encryption();
            String key = encryption.getMd5(temKey);

            params.put("appid", appId);
            params.put("clientver", clientVer);
            params.put("mid", imei);
            params.put("clienttime", clientTime);
            params.put("key", key);
            // Each value is built by string concatenation, so a null field is sent as the text
            // "null".
            params.put("userid", "" + UserSettings.getUserId());
            params.put("file_name", "" + kgMusic.getFileName());
            params.put("bitrate", "" + kgMusic.getBitrate());
            params.put("duration", "" + kgMusic.getDuration());
            params.put("hash640", "" + kgMusic.getHash640());
            params.put("size640", "" + kgMusic.getSize640());
            params.put("hash320", "" + kgMusic.getHash320());
            params.put("size320", "" + kgMusic.getSize320());
            params.put("hash", "" + kgMusic.getHash());
            params.put("size", "" + kgMusic.getSize());
            params.put("hash", "" + kgMusic.getHash());
            params.put("size128", "" + kgMusic.getSize128());
            params.put("size", "" + kgMusic.getSize());
            params.put("album_id", "" + kgMusic.getAlbumId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    class UploadRequest extends BaseRequest2 {
        private String jsonParams;

        public UploadRequest(String json) {
            jsonParams = json;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Sends the JSON as a UTF-8 string body; if the charset is rejected the entity is
            // null.
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(jsonParams, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            return stringEntity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Download";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return com.zaltatro.common.config.ConfigKeys.DOWNLOAD_HISTORY_URL;
        }

    }

    /**
     * setContext stores the decoded body; getResponseData then parses it into the caller's
     * UploadResult. The exception callbacks do nothing, so the result keeps its defaults when they
     * fire.
     */
    class UploadResponseListener implements ResponseHandler {
        private String responseText;

        @Override
        public void getResponseData(Object target) {
            UploadResult result = (UploadResult) target;
            parseResult(result);
        }

        @Override
        public void onHeaderException(int errCode, String url,
                                      int httpStatusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errCode, String url,
                                       int httpResponseCode, byte[] response) {
        }

        @Override
        public void setContext(byte[] context) {
            // An empty or null body leaves responseText unset, and a decoding failure is ignored,
            // which later skips parsing.
            if (context != null && context.length > 0) {
                try {
                    responseText = new String(context, "UTF-8");
                } catch (Exception e) {
                }
                DebugLog.logDebug(tagName, responseText);
            }
        }

        public void parseResult(UploadResult result) {
            if (result != null && !TextUtils.isEmpty(responseText)) {
                try {
                    JSONObject json = new JSONObject(responseText);
                    // Status 1 means success; any other status also reads error_code. A missing
                    // key or non-integer value throws, is caught, and leaves the result partly
                    // filled.
                    if (json.getString("status") != null) {
                        result.status = json.getInt("status");
                        if (result.status == 1) {
                            DebugLog.logError(tagName, "上传成功");
                        } else {
                            result.errorCode = json.getInt("error_code");
                            DebugLog.logError(tagName, "上传失败" + result.errorCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }

    }

}
