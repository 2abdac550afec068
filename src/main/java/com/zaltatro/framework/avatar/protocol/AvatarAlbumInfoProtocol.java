/*
 * Fetches one album's details by id. It sends a GET request with the single parameter albumid to
 * the URL behind ConfigKeys.ALBUM_INFO_URL and maps the JSON "data" object onto an
 * AlbumInfoResponse. requestAlbumInfo builds the request and its handler and runs them through a
 * RequestHelper. After the call returns, it asks the handler to parse whatever body it stored. The
 * handler hands the body string to parseResponse, which copies each known key into the response.
 */
package com.zaltatro.framework.avatar.protocol;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专辑信息的协议类
 * 根据 albumId 获取对应 的专辑详细信息
 **/
public class AvatarAlbumInfoProtocol {

    private Context context;

    public AvatarAlbumInfoProtocol(Context context) {
        this.context = context;
    }

    /**
     * Converts the numeric id to its decimal string, so 123 is sent as "123". A timeout of 0
     * leaves the helper's timeout as it is.
     */
    public AlbumInfoResponse requestAlbumInfo(RequestHelper helper, int albumId , int timeOut ){
        return requestAlbumInfo( helper, String.valueOf( albumId ), timeOut );
    }

    /**
     * Returns null if building or sending the request throws, or if the body cannot be parsed.
     * Otherwise the response's fields stay
     * at their defaults when data is missing, and empty is true when the body was empty.
     */
    public AlbumInfoResponse requestAlbumInfo(RequestHelper helper, String albumId , int timeout ){

        AlbumInfoResponse albumInfoResponse = new AlbumInfoResponse();

        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("albumid", albumId);

        AlbumInfoRequest albumInfoRequest = new AlbumInfoRequest();
        AlbumInfoResponseHandler response = new AlbumInfoResponseHandler();

        albumInfoRequest.setParams(param);

        try {
            // With no helper passed, a new one is created for this call alone. A passed helper has
            // its timeout set here when a non-zero timeout is given.
            if (helper == null) {
                helper = RequestHelper.create();
            }
            if( timeout != 0 ){
                helper.setTimeout( timeout );
            }
            // The handler keeps whatever body the request handed to setContext. parseContent runs
            // afterwards, on this thread. If no body arrived, the result comes back with empty set
            // to true and not null.
            helper.request(albumInfoRequest, response);

            if (!response.parseContent(albumInfoResponse)) {
                albumInfoResponse = null;
            }
        } catch (Exception e) {
            albumInfoResponse = null;
        }

        return albumInfoResponse;

    }

    /**
     * Each known key is copied only when present, so absent keys keep the int 0 or null defaults.
     * sextype uses optInt, which gives 0 when the key is missing or cannot be read as a number. A
     * value that getInt cannot turn into an int throws JSONException, which makes parseContent
     * return false and the caller return null. A body without "data" leaves every field at its
     * default.
     */
    private void parseResponse(AlbumInfoResponse albumInfoResponse, String content) throws JSONException {

        JSONObject object = new JSONObject(content);

        if (object.has("data")) {

            JSONObject data = object.getJSONObject("data");

            if (data.has("albumid")) {
                albumInfoResponse.albumId = data.getInt("albumid");
            }
            if (data.has("singerid")) {
                albumInfoResponse.singerId = data.getInt("singerid");
            }
            if (data.has("songcount")) {
                albumInfoResponse.songCount = data.getInt("songcount");
            }
            if (data.has("collectcount")) {
                albumInfoResponse.collectCount = data.getInt("collectcount");
            }
            if (data.has("albumname")) {
                albumInfoResponse.albumName = data.getString("albumname");
            }
            albumInfoResponse.sexType = data.optInt("sextype");
            if (data.has("singername")) {
                albumInfoResponse.singerName = data.getString("singername");
            }
            if (data.has("intro")) {
                albumInfoResponse.intro = data.getString("intro");
            }
            if (data.has("imgurl")) {
                albumInfoResponse.imgUrl = data.getString("imgurl");
            }
            if (data.has("publishtime")) {
                albumInfoResponse.publishTime = data.getString("publishtime");
            }
        }
    }

    /**
     * An inner, non-static class, so each response keeps a reference to the protocol object that
     * created it. Outside callers need a protocol instance to create one.
     */
    public class AlbumInfoResponse {

        public int albumId;

        public int singerId;

        public int songCount;

        public int collectCount;

        public String albumName;

        public int sexType;

        public String singerName;

        public String intro;

        public String imgUrl;

        public String publishTime;

        public boolean empty;

    }

    /**
     * A GET with no body. The URL comes from the ALBUM_INFO_URL config key and the module name is
     * "NetMusic".
     */
    private class AlbumInfoRequest extends BaseRequest2 implements NetworkRequestTypes.GetRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.ALBUM_INFO_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "NetMusic";
        }

    }

    /**
     * The error callbacks do nothing, so a failed request shows up here only as a missing or empty
     * body.
     */
    private class AlbumInfoResponseHandler implements ResponseHandler {

        private byte[] content = null;

        @Override
        public void getResponseData(Object object) {
            // The argument must be an AlbumInfoResponse, or the cast throws ClassCastException.
            // The boolean from parseContent is dropped on this path.
            AlbumInfoResponse albumInfoResponse = (AlbumInfoResponse) object;
            parseContent(albumInfoResponse);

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

        public boolean parseContent(AlbumInfoResponse albumInfoResponse) {
            // A null or zero-length body sets empty. A JSON error is printed and returns false,
            // which leaves empty false.
            if (content == null || content.length <= 0) {
                albumInfoResponse.empty = true;
                return true;
            }
            try {
                // Decodes the body with the platform default charset, which is UTF-8 on Android.
                String result = new String(content);
                parseResponse(albumInfoResponse, result);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

}
