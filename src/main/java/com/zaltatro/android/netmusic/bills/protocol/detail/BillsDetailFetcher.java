/*
 * Fetches one page of songs for a special list or an album and turns the JSON reply into a
 * BillSongPage. fetchBills records the list type, builds the GET parameters and hands a
 * BillsDetailRequest and a BillsSongParser to RequestHelper. The request picks its URL config key
 * from the type the fetcher has just stored. The parser keeps the reply body from setContext and
 * times the call through the listener callbacks. It fills the page when fetchBills asks for the
 * response data, and a record count below zero makes fetchBills throw.
 */
package com.zaltatro.android.netmusic.bills.protocol.detail;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongNameParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.NetworkRequestTypes.RequestListener;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.common.entity.ArtistName;
import com.zaltatro.framework.netmusic.bills.page.BillSongPage;
import com.zaltatro.framework.statistics.kpi.PausedFlagTask;
import com.zaltatro.framework.statistics.kpi.NetSongTimeTask;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillsDetailFetcher {
    private Context context;
    /**
     * Created once per fetcher and shared by every parse: songs are appended to it, and this same
     * list is set on each page.
     */
    private ArrayList<KGSong> songs;
    private RequestDelayInfo response = null;
    private BillsType billsType;
    /**
     * Set only by special fetches and stamped on every parsed song; an album fetch keeps the value
     * from an earlier special fetch on this instance, or 0.
     */
    private int specialId;

    public BillsDetailFetcher(Context context) {
        this.context = context;
        songs = new ArrayList<KGSong>();
    }

    /**
     * id is sent as specialid or albumid depending on type, pagesize and page go through
     * unchanged, and source and type_id are copied onto each parsed song. Throws a bare Exception
     * when parsing left the record count negative.
     */
    public BillSongPage fetchBills(BillsType type, int id, int pagesize, int page, String source, String type_id)
            throws Exception {
        // Must be stored before the request is made, because BillsDetailRequest.getUrlConfigKey
        // reads it to choose the URL.
        this.billsType = type;
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        if (billsType == BillsType.special) {
            param.put("specialid", id);
            this.specialId = id;
        }
        if (billsType == BillsType.album) {
            param.put("albumid", id);
        }

        param.put("pagesize", pagesize);
        param.put("page", page);
        param.put("version", AppInfoUtils.getVersion(context));
        param.put("plat", AppInfoUtils.getPlatform(context));

        BillsDetailRequest req = new BillsDetailRequest();
        // One object serves as both response handler and request listener, so it sees both the
        // body and the timing callbacks of this call.
        BillsSongParser resp = new BillsSongParser(source, type_id);
        BillSongPage songResp = new BillSongPage();
        req.setParams(param);

        RequestHelper httppro = RequestHelper.create();
        httppro.setRequestListener(resp);
        httppro.request(req, resp);

        DebugLog.logDebug("netmusic_dev", "手机示例乐库");
        // The delay info is read after the request and attached to the page before parsing fills
        // the rest.
        response = httppro.getRequestDelay();
        songResp.setDelay(response);
        // Parsing runs here, on the body that setContext captured earlier.
        resp.getResponseData(songResp);
        // Only a caught parse exception sets -1; an empty body or a status other than 1 returns
        // without touching the count.
        if (songResp.getRecordCount() < 0) {
            // 解析出错
            throw new Exception();
        }
        return songResp;
    }

    /**
     * Per-request handler that holds the raw body and the request and response timestamps of one
     * fetch, and fills a BillSongPage on demand.
     */
    public class BillsSongParser implements ResponseHandler, RequestListener {
        private String json;
        private String sourceName;
        private long responseTime;
        private String sourceType;
        private long requestStartTime;

        public BillsSongParser(String source, String sourceType) {
            this.sourceName = source;
            this.sourceType = sourceType;
        }

        /**
         * Decodes the body as UTF-8 and keeps it for parseResponse. A null or empty array leaves
         * json unset, and a decoding failure is ignored. A PausedFlagTask with flag 1 is sent in
         * every case.
         */
        @Override
        public void setContext(byte[] context) {
            if (context != null && context.length > 0) {
                try {
                    json = new String(context, "UTF-8");
                } catch (Exception e) {
                }
            }
            StatisticsSender.sendAsync(new PausedFlagTask(KGApplication.getContext(), 1));
        }

        @Override
        public void getResponseData(Object obj) {
            BillSongPage respObj = (BillSongPage) obj;
            parseResponse(respObj);
        }

        @Override
        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }

        /**
         * Does nothing for a null page. A missing status or data object, or a missing required key
         * in any song item, throws inside the try and sets the record count to -1.
         */
        public void parseResponse(BillSongPage respObj) {
            if (respObj != null) {
                boolean nullResponse = TextUtils.isEmpty(json);
                try {
                    if (nullResponse) {
                        return;
                    }

                    JSONObject object = new JSONObject(json);

                    if (object.getString("status") != null) {
                        // Any status other than "1" (compared ignoring case) yields an empty list;
                        // this local list is separate from the shared field.
                        if (!"1".equalsIgnoreCase(object.getString("status"))) {
                            ArrayList<KGSong> songs = new ArrayList<KGSong>();
                            respObj.setSongs(songs);
                            return;
                        }
                    }

                    JSONObject data = object.getJSONObject("data");
                    // total is the server-side count, not the number of items on this page.
                    int count = data.getInt("total");
                    respObj.setRecordCount(count);

                    JSONArray info = data.getJSONArray("info");
                    if (info != null) {
                        int len = info.length();
                        long t1 = System.currentTimeMillis();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = info.getJSONObject(i);
                            // Items without filename are skipped. For the rest, filesize, hash,
                            // bitrate, m4afilesize, extname, duration, 320hash and 320filesize are
                            // required, and any one of them missing aborts the whole parse.
                            if (item != null && item.has("filename")) {
                                KGSong song = new KGSong(sourceName);
                                song.setSourceType(sourceType);
                                song.setSpecialId(specialId);
                                String filename = item.getString("filename");
                                // The truncated name is split by SongNameParser into the display
                                // name and the full name.
                                filename = StringUtils.truncateFileName(filename);
                                ArtistName nameObj = SongNameParser.parseSongName(filename);
                                song.setDisplayName(nameObj.getDisplayName());
                                song.setFullName(nameObj.getFullName());
                                song.setSize(item.getLong("filesize"));
                                song.setHashValue(item.getString("hash"));
                                song.setHashType(300);
                                song.setBitrate(item.getInt("bitrate"));
                                song.setM4aSize(item.getInt("m4afilesize"));
                                song.setExtName(item.getString("extname"));
                                // For example, 245 in the reply is stored as 245000.
                                song.setDuration(item.getLong("duration") * 1000); // 秒转换为毫秒
                                song.setType(1);
                                song.setHash_320(item.getString("320hash"));
                                song.setSize_320(item.getInt("320filesize"));
                                song.setArtistName(song.getAllArtistName());

                                song.setTopic(item.optString("topic"));
                                // These four setters run in order and stop at the first missing or
                                // non-numeric key: if sqhash is absent, mvhash is kept but the sq
                                // size and fee type stay unset. Failures are ignored.
                                try {
                                    song.setMvHashValue(item.getString("mvhash"));
                                    song.setSqHash(item.getString("sqhash"));
                                    song.setSqSize(item.getInt("sqfilesize"));
                                    song.setFeeType(item.getInt("feetype"));
                                } catch (Exception e) {
                                }

                                // 收费权限
                                try {
                                    // All three privilege values must be present; if any is
                                    // missing, setMusicCharge is skipped and only a log line is
                                    // written.
                                    song.setMusicCharge(item.getInt("privilege"), item.getInt("320privilege"),
                                            item.getInt("sqprivilege"));
                                    DebugLog.logInfo(
                                            "fee_dev",
                                            "privilege:" + item.getInt("privilege") + "320privilege:"
                                                    + item.getInt("320privilege") + "sqprivilege:"
                                                    + item.getInt("sqprivilege"));
                                } catch (Exception ex) {
                                    DebugLog.logInfo("fee_dev", "privilege:" + BillsDetailFetcher.class.getName());
                                }

                                // 有无伴奏
                                song.setHas_accompany(item.optInt("has_accompany", 0));
                                song.setFeeAlbumId(item.optString("album_id"));

                                // 是否在版权列表中
                                try {
                                    // optInt gives 0 for a missing or non-numeric inlist, so such
                                    // items count as not in the list: 0 maps to -1, and any other
                                    // value, e.g. 2, maps to 1.
                                    int inList = item.optInt("inlist");
                                    if (inList == 0) {
                                        song.setInList(-1);
                                    } else {
                                        song.setInList(1);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                DebugLog.logInfoDefault("copyright_dev log 是否在版权列表中："
                                        + String.valueOf(song.getInList()));
                                songs.add(song);
                            }
                        }
                        // Set after the loop even when no item had a filename.
                        respObj.setSongs(songs);
                        long t2 = System.currentTimeMillis();
                        // t1 to t2 covers only the item loop and is logged in milliseconds.
                        DebugLog.logDebug("netsong", "数据解析：" + (t2 - t1));
                    }
                } catch (Exception ex) {
                    respObj.setRecordCount(-1);
                }
            }
        }

        @Override
        public void onRequest() {
            // Start of the timing window that onStop reports.
            this.requestStartTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(int code) {
            // Only 200 and 206 record the response time. For any other code responseTime stays 0,
            // the difference in onStop is not positive, and nothing is sent.
            if (code == 200 || code == 206) {
                responseTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onReadStart() {

        }

        @Override
        public void onReadEnd() {

        }

        @Override
        public void onStop() {
            // Requires a recorded response later than the request start; the elapsed milliseconds
            // go to NetSongTimeTask.
            if (responseTime - requestStartTime > 0) {
                /** 发送KPI统计请求接口耗时的数据 **/
                StatisticsSender.sendAsync(new NetSongTimeTask(KGApplication.getContext(), (responseTime - requestStartTime)));
            }
        }

        @Override
        public void onHeaderException(int err, String url, int code, Header[] headers) {

        }

        @Override
        public void onContentException(int err, String url, int code, byte[] bytes) {
            // Sends flag 2, where setContext sends flag 1.
            StatisticsSender.sendAsync(new PausedFlagTask(KGApplication.getContext(), 2));
        }
    }

    /**
     * GET request with no body. Its URL comes from the config key chosen by list type, and its
     * parameters come from setParams in fetchBills.
     */
    private class BillsDetailRequest extends BaseRequest2 implements NetworkRequestTypes.ConfigUrlRequest {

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
            return "BillsDetail";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            ConfigKey key = null;
            // Any type other than album, including special, maps to SPECIAL_SONG_LIST.
            if (billsType == BillsType.album) {
                key = ConfigKeys.ALBUM_SONG_LIST;
            } else {
                key = ConfigKeys.SPECIAL_SONG_LIST;
            }
            return key;
        }
    }

    /**
     * special sends specialid and records specialId; album sends albumid.
     */
    public enum BillsType {
        special, album
    }
}
