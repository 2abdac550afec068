/*
 * Parses the push message reply JSON into a status, error text and an optional data block holding
 * uid, a remaining count and a message list. parse returns null when status is absent or a
 * required field is missing or of the wrong type. Status 0 gives a response without data. Any
 * other status requires data with uid, remain and info, and each info entry requires message,
 * module and sendno.
 */
package com.zaltatro.common.push.keepalive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushResponse {
    private int status;
    private String errorMessage;
    private ResponseData data;

    public PushResponse(int status, String errorMessage, ResponseData data) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public boolean hasInfos() {
        // Only status exactly 1 counts; a parsed status of 2 with messages still returns false.
        return (this.status == 1 && this.data != null && this.data.info != null && !this.data.info.isEmpty());
    }

    public boolean hasRemainQuota() {
        return (this.status == 1 && this.data != null && this.data.remain > 0);
    }

    public ResponseData getData() {
        return this.data;
    }

    public static PushResponse parse(String jsonStr) {
        PushResponse response = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            if(json.has("status")) {
                int status = json.getInt("status");
                String errorMessage = "";
                if(json.has("error")) {
                    errorMessage = json.getString("error");
                }
                // For status 0 the data block is never read, so getData returns null.
                if(status == 0) {
                    response = new PushResponse(status, errorMessage, null);
                }
                else {
                    JSONObject jsonData = json.getJSONObject("data");
                    ResponseData data = new ResponseData();
                    data.uid = jsonData.getInt("uid");
                    data.remain = jsonData.getInt("remain");
                    JSONArray jsonInfos = jsonData.getJSONArray("info");
                    List<MessageInfo> infos = new ArrayList<MessageInfo>();
                    // One entry missing a field throws, and the whole response becomes null, not
                    // just that entry.
                    for(int i=0; i< jsonInfos.length(); i++) {
                        JSONObject jsonInfo = jsonInfos.getJSONObject(i);
                        MessageInfo info = new MessageInfo();
                        info.message = jsonInfo.getString("message");
                        info.module = jsonInfo.getString("module");
                        info.sendno = jsonInfo.getString("sendno");
                        infos.add(info);
                    }
                    data.info = infos;
                    response = new PushResponse(status, errorMessage, data);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Stays null when status is absent or parsing threw.
        return response;
    }

    public static class ResponseData {
        public int uid;
        public int remain;
        public List<MessageInfo> info;
    }
    public static class MessageInfo {
        public String message;
        public String module;
        public String sendno;
    }
}
