/*
 * Builds login requests for four types chosen by loginType, which map to the password, token,
 * openid and SMS URL keys. The inner LoginRequest reads the outer instance's fields and fills the
 * outer requestParams map. Each branch adds plain fields, then puts in a JSON payload of client
 * time plus credentials, encrypted by RsaCipher with the configured login key. The whole map is
 * then serialized to a UTF-8 JSON body, and the URL is looked up in ConfigManager by the same
 * type's key.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.useraccount.crypto.RsaCipher;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 
 * 核心登录模块
 * 
 */
public class LoginApi {

    public class LoginRequest extends BaseRequest2 {

        public ConfigKey getConfigKey() {
            // Any loginType other than 1 to 4 yields null, which getUrl then passes to
            // ConfigManager as the key.
            return loginType == 1 ? ConfigKeys.LOGIN_BY_PASSWORD_URL
                    : loginType == 2 ? ConfigKeys.LOGIN_BY_TOKEN_URL
                            : loginType == 3 ? ConfigKeys.LOGIN_BY_OPENID_URL
                                    : (loginType == 4 ? ConfigKeys.LOGIN_BY_SMS_URL : null);
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            return "";

        }

        @Override
        public HttpEntity getPostRequestEntity() {

            try {
                String params;
                StringEntity stringEntity;
                // requestParams belongs to the outer LoginApi and is not cleared here. Building a
                // second entity therefore keeps entries from earlier calls, including other login
                // types' fields.
                requestParams.put("uuid", SettingPrefs.getInstance()
                        .getAppUuid());

                if (loginType == 2) {
                    requestParams.put("userid", userId);
                    // Each branch builds its inner map, turns it into JSON with toJsonString and
                    // encrypts that JSON with the configured key before storing it in
                    // requestParams.
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();// 业务加密map
                    hashMap.put("clienttime", clientTime);
                    hashMap.put("token", token);
                    params = AccountUtil.toJsonString(hashMap);

                    requestParams
                            .put("", RsaCipher.encrypt(params, ConfigManager
                                    .getInstance().getValue(ConfigKeys.LOGIN_ENCRYPT_KEY)));

                } else if (loginType == 1) {
                    // Hex-encoded only when the name holds a char from 0x4E00 up; plain ASCII
                    // names are sent as typed.
                    String username = AccountUtil.toUnicodeHex(LoginApi.this.username);
                    requestParams.put("username", username);
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();// 业务加密map
                    hashMap.put("clienttime", clientTime);
                    // For this type the token goes through Encryption first, so the payload
                    // carries that result, not the raw value.
                    hashMap.put("", new Encryption().encrypt(token));

                    params = AccountUtil.toJsonString(hashMap);
                    // 用户名登录的加密

                    requestParams
                            .put("", RsaCipher.encrypt(params, ConfigManager
                                    .getInstance().getValue(ConfigKeys.LOGIN_ENCRYPT_KEY)));
                    // Verify code and key are sent only as a pair; if either is empty, neither is
                    // added.
                    if (!TextUtils.isEmpty(verifyCode)
                            && !TextUtils.isEmpty(verifyKey)) {
                        requestParams.put("verifycode", verifyCode);
                        requestParams.put("verifykey", verifyKey);
                    }
                } else if (loginType == 3) {

                    requestParams.put("access_token", token);

                    // Only partnerId 3 sends clientTime as m_account; every other value, 1
                    // included, sends mAccount.
                    if (partnerId == 1) {
                        requestParams.put("m_account", mAccount);
                    } else if (partnerId == 3) {

                        requestParams.put("m_account", clientTime);
                    } else {
                        requestParams.put("m_account", mAccount);
                    }
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();// 业务加密map
                    hashMap.put("clienttime", clientTime);
                    hashMap.put("openid", openId);
                    // partnerId is boxed as an Integer, so toJsonString writes it unquoted, e.g.
                    // "partnerid":3, while clienttime and openid are quoted.
                    hashMap.put("partnerid", partnerId);
                    params = AccountUtil.toJsonString(hashMap);
                    // 第三方登录的加密

                    requestParams
                            .put("", RsaCipher.encrypt(params, ConfigManager
                                    .getInstance().getValue(ConfigKeys.LOGIN_ENCRYPT_KEY)));
                } else if (loginType == 4) {
                    // The mobile number appears twice: as a plain field and inside the encrypted
                    // payload.
                    requestParams.put("mobile", mobile);
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("clienttime", clientTime);
                    hashMap.put("code", smsCode);
                    hashMap.put("mobile", mobile);
                    params = AccountUtil.toJsonString(hashMap);
                    requestParams
                            .put("", RsaCipher.encrypt(params, ConfigManager
                                    .getInstance().getValue(ConfigKeys.LOGIN_ENCRYPT_KEY)));
                }
                // requestParams holds only Strings, so toJsonString quotes every value in the
                // body, including userid and the encrypted payload.
                params = AccountUtil.toJsonString(requestParams);
                stringEntity = new StringEntity(params, "utf-8");
                // 请求体含有凭证，只记录登录类型
                DebugLog.logInfo("USERLOGIN", "loginType: " + loginType);
                return stringEntity;

            } catch (Exception e) {
                // Failures in encryption or entity creation are printed, and the method then
                // returns null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(getConfigKey());
        }
    }

    private String userId;
    /**
     * Selects both the URL key and the body layout; only values 1 to 4 add type-specific fields.
     */
    private int loginType;
    private String openId;
    private int partnerId;
    /**
     * Used per type: sent as-is in the type 2 payload, passed through Encryption for type 1, and
     * sent as access_token for type 3.
     */
    private String token;

    private String username;

    /** 输入的verifyCode **/
    private String verifyCode;
    /** 当前登录的verifyKey **/
    private String verifyKey;
    
    String mobile;
    
    String smsCode;

    /**
     * Shared by every LoginRequest created from this instance and filled in place.
     */
    private HashMap<String, String> requestParams = new HashMap<String, String>();

    /**
     * Static, so mAccount and clientTime are shared across all LoginApi instances; clientTime goes
     * into every payload and, for partner 3, also into m_account.
     */
    public static String mAccount = "";

    public static String clientTime = "";

    public static int sequence = 0;

    public static Object lock = new Object();

}
