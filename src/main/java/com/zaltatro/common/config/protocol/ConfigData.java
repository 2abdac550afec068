package com.zaltatro.common.config.protocol;

/**
 * The config check's answer: the server's newest profile id and the decrypted profile (a JSON
 * object of config keys and values).
 */
public class ConfigData {
    public int sinceId;
    public String profile;

    @Override
    public String toString() {
        return "ConfigData{sinceId=" + sinceId + ", profile=" + profile + "}";
    }
}
