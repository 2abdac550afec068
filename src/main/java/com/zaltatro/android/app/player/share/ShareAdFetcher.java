/*
 * Fetches share ads for a given source from a configured URL and turns the JSON reply into a
 * ShareAdResponse. fetchShareAds builds signed query parameters, runs the request through
 * RequestHelper with a ShareAdResponseHandler, then asks that handler to parse the body that
 * setContext stored. A missing or unreadable body leaves status at 0, and a non-zero server status
 * with a non-empty data array sets status to 1 and fills ads. The same source value is sent as the
 * request type and decides which extra fields each entry gets.
 */
package com.zaltatro.android.app.player.share;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.playlist.ShareAdEntity;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 分享广告
 * ShareAdFetcher
 */
public class ShareAdFetcher {
    public ShareAdFetcher() {
    }

    /**
     * source is sent as "type" and also passed to the handler, where 0 turns on the rank and jump
     * fields.
     */
    public ShareAdFetcher.ShareAdResponse fetchShareAds(int source) {
        ShareAdFetcher.ShareAdResponse response = new ShareAdFetcher.ShareAdResponse();
        Hashtable params = new Hashtable();
        String appIdString = ConfigManager.getInstance().getConfig(ConfigKeys.adAppId);
        // An unset app id is replaced by "0" so Long.valueOf gets a number; a non-numeric
        // configured value still throws NumberFormatException here.
        if(TextUtils.isEmpty(appIdString)) {
            appIdString = "0";
        }

        long appId = Long.valueOf(appIdString).longValue();
        String appKey = ConfigManager.getInstance().getConfig(ConfigKeys.adAppKey);
        int versionCode = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
        // Seconds, not milliseconds: 12345678 ms becomes 12345, and the same value is passed both
        // as clienttime and into the signature.
        long currentTime = System.currentTimeMillis() / 1000L;
        params.put("plat", AppInfoUtils.getPlatformId(KGCommonApplication.getAppContext()));
        params.put("version", Integer.valueOf(versionCode));
        params.put("appid", Long.valueOf(appId));
        params.put("clienttime", Long.valueOf(currentTime));
        // The signature covers app id, app key, version code and the client time string, so these
        // must match the values sent alongside it.
        params.put("key", AccountUtil.sign(appId, appKey, versionCode, String.valueOf(currentTime)));
        params.put("type", Integer.valueOf(source));
        ShareAdFetcher.ShareAdRequest request = new ShareAdFetcher.ShareAdRequest();
        request.setParams(params);
        ShareAdFetcher.ShareAdResponseHandler handler = new ShareAdFetcher.ShareAdResponseHandler(source);

        try {
            // Failures are only printed; parsing still runs next and yields status 0 if no body
            // was stored.
            RequestHelper.create().execute(request, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parses whatever text setContext saved during execute into the response created above.
        handler.parseResponse(response);
        return response;
    }

    /**
     * GET request with no body; its URL comes from the playerShareAdUrl config key.
     */
    private class ShareAdRequest extends BaseRequest2 {
        private ShareAdRequest() {
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConfigKeys.playerShareAdUrl;
        }

        public String getRequestType() {
            return "GET";
        }

        public HttpEntity getPostRequestEntity() {
            return null;
        }

        public String getRequestModuleName() {
            return "playerFragment";
        }
    }

    /**
     * Keeps the raw body text and the request source so parseResponse can decide which fields to
     * read.
     */
    private class ShareAdResponseHandler implements ResponseHandler {
        private String responseText;
        private int requestType;

        public ShareAdResponseHandler(int requestType) {
            this.requestType = requestType;
        }

        /**
         * A null or empty array leaves responseText unchanged; bytes are decoded with the platform
         * default charset.
         */
        public void setContext(byte[] byteArray) {
            if(byteArray != null && byteArray.length != 0) {
                this.responseText = new String(byteArray);
            }
        }

        /**
         * output must be a ShareAdResponse, or the cast throws ClassCastException.
         */
        public void getResponseData(Object output) {
            this.parseResponse((ShareAdFetcher.ShareAdResponse)output);
        }

        /**
         * Only the JSONObject constructor can throw here, since the opt getters return defaults,
         * so a malformed body leaves status at its default 0.
         */
        public void parseResponse(ShareAdFetcher.ShareAdResponse response) {
            if(TextUtils.isEmpty(this.responseText)) {
                response.status = 0;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(this.responseText);
                    int status = jsonObject.optInt("status");
                    // A server status of 0 is reported as failure with the server's error_code.
                    if(status == 0) {
                        response.status = 0;
                        response.errorCode = jsonObject.optInt("error_code");
                    } else {
                        // A non-zero status with a missing or empty data array leaves status at
                        // its default 0.
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if(dataArray != null && dataArray.length() != 0) {
                            response.status = 1;

                            for(int i = 0; i < dataArray.length(); ++i) {
                                JSONObject object = dataArray.optJSONObject(i);
                                if(object != null) {
                                    ShareAdEntity entity = new ShareAdEntity();
                                    entity.title = StringUtils.normalize(object.optString("title"));
                                    DebugLog.logDebug("player_ads", "share : " + entity.title + "\n  src : " + object.optString("title"));
                                    entity.id = object.optInt("rowid");
                                    entity.image = object.optString("image");
                                    entity.text = object.optString("text");
                                    entity.link = object.optString("link");
                                    // Rank and jump fields are read only for source 0.
                                    if(this.requestType == 0) {
                                        entity.jumpType = object.optInt("jump_type");
                                        entity.rankId = object.optInt("rank_id");
                                        entity.rankName = object.optString("rank_name");
                                        entity.rankType = object.optInt("rank_type");
                                        entity.rankImage = object.optString("rank_image");
                                    }

                                    // An entry with no image ends parsing at that point, so later
                                    // entries are not added even though status is already 1.
                                    if(TextUtils.isEmpty(entity.image)) {
                                        return;
                                    }

                                    // An entry with jump type 3 and rank id 0 also ends parsing
                                    // without being added.
                                    if(entity.rankId == 0 && entity.jumpType == 3) {
                                        return;
                                    }

                                    response.ads.add(entity);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
        }

        public void onContentException(int netException, String url, int statusCode, byte[] content) {
        }

        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }
    }

    /**
     * Result of a fetch: status 1 only when the data array was non-empty, though ads may still be
     * empty; errorCode is set only when the server status is 0.
     */
    public static class ShareAdResponse {
        public ArrayList<ShareAdEntity> ads = new ArrayList(3);
        public int status;
        public int errorCode;

        public ShareAdResponse() {
        }
    }
}
