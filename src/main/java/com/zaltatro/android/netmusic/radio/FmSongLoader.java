/*
 * Fetches a singer's radio song list over HTTP GET and turns the JSON reply into a RadioResult.
 * fetch builds a query map holding a timestamp and a key encrypted from that timestamp, then wraps
 * it in RadioRequestPackage, whose URL comes from config. It hands that package and a
 * RadioResponseHandler to RequestHelper. The handler keeps the reply body as UTF-8 text, and
 * RadioResultParser cuts the brace-delimited JSON out of it, stores the status fields and builds
 * one KGSong per entry of data.songs. Failures are printed, not thrown, so callers get a
 * RadioResult left at defaults or partly filled.
 */
package com.zaltatro.android.netmusic.radio;

import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongNameParser;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.framework.common.entity.ArtistName;
import com.zaltatro.framework.netmusic.fm.FmSongs;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmSongLoader {
    private String source;

    public FmSongLoader() {

    }

    /**
     * 从网络获取歌曲
     */
    public RadioResult fetch(String singerName, String singerId, int offset, int size, int ishq, String callback) {
        // The params map is built fresh per call, so each request carries its own clienttime and
        // matching key.
        Map<String, Object> params = buildParams(singerName, singerId, offset, size, ishq, callback);
        // 设置请求参数
        RequestPackage requestPackage = new RadioRequestPackage(params);
        // 返回数据处理
        RadioResponseHandler responseHandler = new RadioResponseHandler();
        // The source label travels to the parser and is stamped on every parsed song; if it is
        // empty, the parser substitutes a fixed default label.
        responseHandler.setSource(source);
        // 发起HTTP请求
        RadioResult entity = new RadioResult();
        // Any exception from the request or the parse is printed and swallowed, so the caller may
        // receive status 0 and a null fmInfo.
        try {
            RequestHelper httpClient = RequestHelper.create();
            httpClient.request(requestPackage, responseHandler);
            responseHandler.parseInto(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    private Map<String, Object> buildParams(String singerName, String singerId, int offset, int size, int ishq,
            String callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        // One timestamp feeds both clienttime and key, so the two values the server sees always
        // agree.
        Long currentTime = System.currentTimeMillis();
        // singerid is sent only when non-empty, while singername is always sent, encoded with
        // UTF-8 before it goes into the query string.
        if (!TextUtils.isEmpty(singerId)) {
            params.put("singerid", singerId);
        }
        params.put("singername", EncodeUtils.encodeWithCharset(singerName, "UTF-8"));
        params.put("offset", offset);
        params.put("size", size);
        params.put("ishq", ishq);
        params.put("callback", callback);
        params.put("clienttime", currentTime);
        Encryption encryption = new Encryption();
        // The key is the encryption of "fm" followed by the same millisecond value, e.g.
        // clienttime 1000 gives encrypt("fm1000").
        String key = encryption.encrypt("fm" + currentTime);
        params.put("key", key);
        return params;
    }

    /**
     * setContext stores the raw reply as text, and parseInto or getResponseData later parse that
     * stored text into a RadioResult.
     */
    public static class RadioResponseHandler implements ResponseHandler {

        private String jsonText;
        private String source;

        @Override
        public void getResponseData(Object obj) {
            // The object passed in must be a RadioResult, otherwise the cast throws
            // ClassCastException.
            RadioResult result = (RadioResult) obj;
            parseInto(result);
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * Header and content errors are ignored, so jsonText keeps its previous value; if it was
         * never set, it stays null and parsing returns false.
         */
        @Override
        public void onHeaderException(int errorType, String url, int statusCode, Header[] headers) {

        }

        @Override
        public void onContentException(int errorType, String url, int statusCode, byte[] resultBody) {

        }

        @Override
        public void setContext(byte[] result) {
            try {
                // If decoding fails, jsonText keeps its previous value.
                jsonText = new String(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        public void parseInto(RadioResult result) {
            RadioResultParser.parseResponse(jsonText, result, source);
        }

        @Override
        public CheckRule getResponseType() {
            return CheckRule.defaultRule;
        }
    }

    public static class RadioResultParser {
        /**
         * Returns true only when the JSON has a non-zero status and data.songs was read without a
         * JSONException; entity is filled in place either way as far as parsing got.
         */
        public static boolean parseResponse(String content, RadioResult entity, String source) {
            boolean isSuccess = false;
            if (TextUtils.isEmpty(content)) {
                return isSuccess;
            }
            try {
                JSONObject jsonObj = extractJson(content);
                if (jsonObj == null) {
                    return isSuccess;
                }
                // Status and errorCode are stored before the status check, so a caller can still
                // read them when status 0 ends the parse early.
                int status = jsonObj.optInt("status");
                entity.status = status;
                entity.errorCode = jsonObj.optInt("error_code");
                if (status == 0) {
                    return isSuccess;
                }
                // getJSONObject throws if data is missing; the catch below then leaves fmInfo
                // null.
                JSONObject data = jsonObj.getJSONObject("data");
                entity.imgUrl150 = data.optString("imgurl150");
                entity.imgUrl32 = data.optString("imgurl32");
                entity.imgUrl = data.optString("imgurl");
                entity.fmInfo = new FmSongs();
                entity.fmInfo.setFmType(data.optInt("fmtype"));
                // getJSONArray throws if songs is missing, leaving fmInfo created but with no
                // channel songs set.
                JSONArray dataArray = data.getJSONArray("songs");

                ArrayList<KGSong> kgSongs = new ArrayList<KGSong>();
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject radioJSONObj = dataArray.getJSONObject(i);

                        // This overwrites the parameter, so the default label is chosen once and
                        // reused for every later song.
                        if (TextUtils.isEmpty(source)) {
                            source = "歌手内页歌手电台";
                        }

                        KGSong kgSong = new KGSong(source);
                        kgSong.setSource(source);

                        // The raw name is truncated first, then split by SongNameParser; only its
                        // display name is kept on the song.
                        final String fullName = StringUtil.truncateName(radioJSONObj.optString("name"));
                        ArtistName artistName = SongNameParser.parseSongName(fullName);
                        kgSong.setType(1);
                        kgSong.setId(radioJSONObj.optLong("sid"));
                        kgSong.setDisplayName(artistName.getDisplayName());
                        String hash = radioJSONObj.optString("hash");
                        // optString returns an empty string rather than null for a missing key, so
                        // this branch runs for every song and sets hash type 300 even when the
                        // hash is blank.
                        if (hash != null) {
                            kgSong.setHashValue(hash.toLowerCase());
                            kgSong.setHashType(300);
                        }
                        kgSong.setSize(radioJSONObj.optInt("size"));
                        kgSong.setExtName(radioJSONObj.optString("ext"));
                        kgSong.setDuration(radioJSONObj.optInt("time"));
                        kgSong.setBitrate(radioJSONObj.optInt("bitrate"));
                        kgSong.setArtistName(kgSong.getAllArtistName());
                        int trac = radioJSONObj.optInt("trac");
                        kgSong.setSourceType("10");
                        kgSong.setTrackId(trac);
                        // The hash fields are lowercased; a missing key gives an empty string, so
                        // toLowerCase is called on a non-null value.
                        kgSong.setM4aHash(radioJSONObj.optString("m4ahash").toLowerCase());
                        kgSong.setM4aSize(radioJSONObj.optInt("m4asize"));
                        kgSong.setHash_320(radioJSONObj.optString("320hash").toLowerCase());
                        kgSong.setSize_320(radioJSONObj.optInt("320size"));
                        kgSong.setSqHash(radioJSONObj.optString("hash_ape").toLowerCase());
                        kgSong.setSqSize(radioJSONObj.optInt("filesize_ape"));
                        kgSong.setMvHashValue(radioJSONObj.optString("mvhash").toLowerCase());

                        // 收费标识
                        int feetype = radioJSONObj.optInt("vip");
                        kgSong.setFeeType(feetype);
                        // getInt throws if any of the three privilege keys is missing or not an
                        // integer; then setMusicCharge is skipped, only a log line is written, and
                        // the song is still added.
                        try {
                            kgSong.setMusicCharge(radioJSONObj.getInt("privilege"),
                                    radioJSONObj.getInt("320privilege"), radioJSONObj.getInt("sqprivilege"));
                            DebugLog.logInfo("songlog",
                                    "privilege:" + radioJSONObj.getInt("privilege") + "320privilege:"
                                            + radioJSONObj.getInt("320privilege") + "sqprivilege:"
                                            + radioJSONObj.getInt("sqprivilege"));
                        } catch (Exception e) {
                            DebugLog.logInfo("songlog", "privilege:" + FmSongLoader.class.getName());
                        }
                        kgSong.setImgUrl(radioJSONObj.optString("pic"));
                        kgSong.setFeeAlbumId(radioJSONObj.optString("album_id"));

                        kgSong.setCharge(2728);
                        kgSongs.add(kgSong);
                    }
                }
                // The list is set even when songs is empty, so a successful parse can yield zero
                // channel songs.
                entity.fmInfo.setChannelSongs(kgSongs);
                isSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        /**
         * The greedy pattern takes the text from the first opening brace to the last closing
         * brace, so a padded reply such as cb({"status":1}) yields {"status":1}. Because the dot
         * does not match line breaks, the braces must sit on one line. Returns null when nothing
         * matches or the match is not valid JSON.
         */
        public static JSONObject extractJson(String str) {
            JSONObject jsonObj = null;
            try {
                Pattern pattern = Pattern.compile("\\{.*\\}");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    String json = matcher.group();
                    jsonObj = new JSONObject(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }
    }

    /**
     * A freshly built result has status 0 and null fields, which is what fetch returns when the
     * request or parse fails.
     */
    public static class RadioResult implements Serializable {
        public int status;
        public int errorCode;
        public String imgUrl150;
        public String imgUrl32;
        public String imgUrl;
        public FmSongs fmInfo;
    }

    public static class RadioRequestPackage implements RequestPackage {
        private Map<String, Object> params;

        public RadioRequestPackage(Map<String, Object> params) {
            this.params = params;
        }

        /**
         * Joins entries as key=value pairs separated by ampersands, in HashMap iteration order, so
         * {offset=0, size=20} gives offset=0&size=20 in either order. The last ampersand is
         * deleted, and an empty or null map yields an empty string. Values are appended via
         * toString as stored; only singername was encoded beforehand.
         */
        @Override
        public String getGetRequestParams() {
            String paramString = "";
            if (params != null && params.size() > 0) {
                StringBuilder builder = new StringBuilder();
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    builder.append(key).append("=").append(params.get(key)).append("&");
                }

                builder.deleteCharAt(builder.length() - 1);
                paramString = builder.toString();
            }
            return paramString;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            // The URL is read from ConfigManager on every call, so a config change applies to the
            // next request.
            return ConfigManager.getInstance().getConfig(ConfigKeys.SINGER_FM_URL);
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return getClass().getSimpleName();
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }

    }
}
