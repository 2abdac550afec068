/*
 * Pairs a user id with a list of push messages, filled either by setters or by fromJson, which
 * turns a JSON object with "uid" and a "messages" array into an instance.
 */
package com.zaltatro.common.push.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMessage {

    private int fromType;
    private int uid;
    private List<PushMessage> messages;

    public UserMessage() {

    }

    public UserMessage(int uid, List<PushMessage> pushMessages) {
        this.uid = uid;
        this.messages = pushMessages;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setMessages(List<PushMessage> messages) {
        this.messages = messages;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    public int getUid() {
        return uid;
    }

    /**
     * A missing "uid" yields -1, and fromType is never read from JSON, so it stays 0.
     */
    public static UserMessage fromJson(JSONObject jsonObject) {
        int uid = jsonObject.optInt("uid", -1);
        List<PushMessage> msgList = new ArrayList<>();

        JSONArray messages = jsonObject.optJSONArray("messages");
        // Without a "messages" array the result still holds an empty list, never null.
        if (null != messages) {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    String id = item.optString("id", "");
                    String md = item.optString("md", "");
                    String m = item.optString("m", "");
                    // The constructor takes md, m, id in that order, unlike the read order above;
                    // absent keys arrive as empty strings.
                    PushMessage pushMessage = new PushMessage(md, m, id);
                    msgList.add(pushMessage);

                }
            }
        }
        return new UserMessage(uid, msgList);
    }

    @Override
    public String toString() {
        return "UserMessage{" +
                "fromType=" + fromType +
                ", uid=" + uid +
                ", messages=" + messages +
                '}';
    }
}
