/*
 * Lists the four message modules, each with a display name and a key. PushManager maps incoming
 * module keys to these constants through getModuleKey.
 */
package com.zaltatro.common.push;

public enum MessageModule {
    /**
     * 听
     */
    MESSAGE_MODULE_LISTEN("听", "listen"),
    /**
     * 看
     */
    MESSAGE_MODULE_FANXING("看", "watch"),
    /**
     * 唱
     */
    MESSAGE_MODULE_KTV("唱", "sing"),

    /**
     * 玩
     */
    MESSAGE_MODULE_GAME("玩", "play");

    private MessageModule(String moduleName, String moduleKey) {
        this.moduleName = moduleName;
        this.moduleKey = moduleKey;
    }

    private String moduleName;
    private String moduleKey;

    /**
     * The key is what pushed messages name in their module field.
     */
    public String getModuleKey() {
        return moduleKey;
    }
}
