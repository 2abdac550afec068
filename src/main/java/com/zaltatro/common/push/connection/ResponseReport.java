/*
 * Public-field holder tying a JSON response to a latency value and the client object it was built
 * with.
 */
package com.zaltatro.common.push.connection;

import org.a.a.a;
import org.json.JSONObject;

public class ResponseReport {
    public JSONObject json;
    public long latency;
    public a client;

    public ResponseReport(JSONObject json, long latency, a client) {
        this.json = json;
        this.latency = latency;
        this.client = client;
    }
}
