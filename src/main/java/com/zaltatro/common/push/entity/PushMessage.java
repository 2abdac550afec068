package com.zaltatro.common.push.entity;

/**
 * One pushed message: the module it is for, its text and its id (the send number). Polled and
 * socket messages come from UserMessage.fromJson; the pull client builds them from text and send
 * number alone.
 */
public class PushMessage {

    private String module;
    private String message;
    private String id;

    public PushMessage(String module, String message, String id) {
        this.module = module;
        this.message = message;
        this.id = id;
    }

    public PushMessage(String message, String id) {
        this("", message, id);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "PushMessage{module='" + module + "', message='" + message + "', id='" + id + "'}";
    }
}
