/*
 * Keeps the client's statistics key material in one process-wide instance: init() constructs it
 * once and fetches keys, getInstance() then returns it, and refresh() fetches again. A fetch sends
 * the instance's random key through KeyGenProtocol and tries at most twice. On success it stores
 * the server's public string, both times and the cookie, then derives dynamicKey from them by MD5.
 * toServerSeconds() uses the stored time pair to move local clock readings onto server time.
 */
package com.zaltatro.common.statistics.crypto;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.cscc.crypto.Md5Util;
import com.zaltatro.common.statistics.cscc.protocol.KeyGenProtocol;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class CryptManager {
    public static String primaryConfig;
    public static String secondaryConfig;
    public static String tertiaryConfig;

    private static CryptManager instance;
    public String dynamicKey;
    public String deviceId;
    public long timeOffset;
    public long timeBase;
    /**
     * Created once per instance and sent with every key request, so every refresh reuses it.
     */
    public String randomKey;
    public String publicKey;
    public String sessionToken;

    private CryptManager() {
        primaryConfig = ConfigManager.getInstance().getConfig(ConfigKeys.CRYPT_PRIMARY_CONFIG);
        secondaryConfig = ConfigManager.getInstance().getConfig(ConfigKeys.CRYPT_SECONDARY_CONFIG);
        tertiaryConfig = ConfigManager.getInstance().getConfig(ConfigKeys.CRYPT_TERTIARY_CONFIG);

        deviceId = SettingPrefs.getInstance().getAppUuid();
        randomKey = randomString(32);
    }

    public static CryptManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("you need to call CryptMgr.init first");
        }
        return instance;
    }

    /*
     * Must be called before getInstance().
     */
    public static void init() {
        // Later calls do nothing: they neither rebuild the instance nor fetch keys again, which is
        // what refresh() is for.
        if (instance == null) {
            instance = new CryptManager();
            // first time run, just like a refresh
            instance.generateKeys();
        }
    }

    /**
     * It will use old sessionToken if update failed
     */
    public boolean refresh() {
        if (instance == null) {
            throw new IllegalStateException("you need to call CryptMgr.init first");
        }
        return instance.generateKeys();
    }

    private boolean generateKeys() {
        boolean successed = false;
        // fetch new keys
        KeyGenProtocol keyGen = new KeyGenProtocol();
        KeyGenProtocol.GenResult result = keyGen.requestKey(instance.randomKey);
        if (result == null || !result.isSuccess()) {
            // retry once
            keyGen = new KeyGenProtocol();
            result = keyGen.requestKey(instance.randomKey);
        }
        // Fields change only on success; after two failed attempts all previous values, dynamicKey
        // included, stay in place and false is returned.
        if (result != null && result.isSuccess()) {
            instance.publicKey = result.serverStr;
            instance.timeBase = result.serverTime;
            instance.timeOffset = result.clientTime;
            instance.sessionToken = result.cookie;

            // Example: deviceId "d1", timeOffset 1700, randomKey "r9" and publicKey "pk" give
            // "d11700r9pk" as the MD5 input.
            String s = instance.deviceId + instance.timeOffset + instance.randomKey + instance.publicKey;
            try {
                instance.dynamicKey = Md5Util.md5Hex(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            successed = true;
        } else {
            DebugLog.logError("BLUE", "gen key failed, errorCode is " + (result != null ? result.errcode : null));
        }

        return successed;
    }

    public boolean isKeyValid() {
        return instance.sessionToken != null && instance.publicKey != null && instance.timeBase > 0 && instance.randomKey != null;
    }

    public long getServerTime() {
        long now = System.currentTimeMillis();
        return toServerSeconds(now);
    }

    public long toServerSeconds(long millis) {
        // Before a successful fetch both values are 0, so local seconds pass through unchanged.
        // Example: 5000000 ms is 5000 s; with timeOffset 4000 and timeBase 4100 the result is 5000
        // - 4000 + 4100 = 5100.
        if (timeBase > 0 || timeOffset > 0) {
            return millis / 1000 - timeOffset + timeBase;
        }
        return millis/1000;
    }

    /**
     * Picks each character uniformly with SecureRandom from 36 symbols: ten digits and 26
     * lowercase letters.
     */
    private static String randomString(int length) {
        String randStr = "";
        StringBuilder sb = new StringBuilder("1234567890");
        sb.append("qwertyuiopasdfghjklzxcvbnm");

        SecureRandom rand = new SecureRandom();
        int MAX_LENGTH = sb.length();
        for (int i = 0; i < length; i++)
            randStr += sb.charAt(rand.nextInt(MAX_LENGTH));

        return randStr;
    }
}
