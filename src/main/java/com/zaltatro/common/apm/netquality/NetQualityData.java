package com.zaltatro.common.apm.netquality;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One measurement of a connection's quality (the push connection's handshake or heartbeat), as
 * the parameters of its statistics report.
 */
public class NetQualityData implements Serializable {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    private NetQualityData() {
    }

    /** Null when there is no server to report on. */
    public static NetQualityData create(String host, int state, long elapsed, int errorCode, String url,
            long startTime, int fs, String para, String serverId, int appId, long userId) {
        if (host == null) {
            return null;
        }
        NetQualityData data = new NetQualityData();
        data.params.put("host", host);
        data.params.put("state", state);
        data.params.put("elapsed", elapsed);
        data.params.put("error", errorCode);
        data.params.put("url", url);
        data.params.put("start", startTime);
        data.params.put("fs", fs);
        data.params.put("para", para);
        data.params.put("sid", serverId);
        data.params.put("appid", appId);
        data.params.put("userid", userId);
        return data;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
