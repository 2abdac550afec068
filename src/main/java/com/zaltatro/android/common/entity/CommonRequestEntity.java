/*
 * Builds the common JSON body of a request: the app id, client version, device mid and current
 * time in seconds, plus a key derived from them and the configured app key. Field initializers
 * fill these values, and then the constructor computes key. toJson serializes the object itself
 * until a property is added. The first add snapshots the fields into a JsonObject, which later
 * adds extend and toJson then emits.
 */
package com.zaltatro.android.common.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.StringUtils;

public class CommonRequestEntity {
	/**
	 * Long.valueOf throws NumberFormatException if the configured id is not a number, which aborts
	 * construction.
	 */
	public long appid = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
	public int clientver = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
	public String mid = StringUtils.toMid(AppInfoUtils.getDeviceId(KGCommonApplication.getAppContext()));
	/**
	 * 可以理解为unix_timestamp（秒）
	 */
	public long clienttime = System.currentTimeMillis() / 1000;
	/**该字段通过拼接appid，app key，clientver，clienttime 然后计算得到*/
	public String key;

	public CommonRequestEntity() {
		// Field initializers run before this body, so every part is already set. For example,
		// appid 1000, app key "abc", clientver 52 and clienttime 1234 concatenate to
		// "1000abc521234" before encryption.
		String key_str =appid+ConfigManager.getInstance().getConfig(AppConfigKeys.APP_KEY) 
			+ clientver + clienttime;
		Encryption en = new Encryption();
		key = en.encrypt(key_str);
	}
	
	/**
	 * transient keeps Gson from writing these helpers into the JSON.
	 */
	private transient Gson gson;
	private transient JsonObject jsonObject;
	
	public String toJson() {
		return jsonObject == null ? getGson().toJson(this) : getGson().toJson(jsonObject);
	}
	
	public CommonRequestEntity add(String property, JsonElement value) {
		createJsonObjectIfNeed();
		jsonObject.add(property, value);
		return this;
	}

	public CommonRequestEntity addProperty(String property, Object object) {
		createJsonObjectIfNeed();
		jsonObject.add(property, getGson().toJsonTree(object));
		return this;
	}

	public CommonRequestEntity addProperty(String property, String value) {
		createJsonObjectIfNeed();
		jsonObject.addProperty(property, value);
		return this;
	}
	public CommonRequestEntity addProperty(String property, Number value) {
		createJsonObjectIfNeed();
		jsonObject.addProperty(property, value);
		return this;
	}
	public CommonRequestEntity addProperty(String property, Boolean value) {
		createJsonObjectIfNeed();
		jsonObject.addProperty(property, value);
		return this;
	}
	public CommonRequestEntity addProperty(String property, Character value) {
		createJsonObjectIfNeed();
		jsonObject.addProperty(property, value);
		return this;
	}
	
	public void setGson(Gson gson) {
		this.gson = gson;
	}
	
	protected Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
	
	/**
	 * The snapshot is taken once, so public fields changed after the first add are not seen by
	 * toJson. Call setGson before the first add so that the chosen instance builds the snapshot.
	 */
	private void createJsonObjectIfNeed() {
		if (jsonObject == null) {
			jsonObject = getGson().toJsonTree(this).getAsJsonObject();
		}
	}
}
