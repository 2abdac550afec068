/*
 * Builds a signed POST request that uploads one recorded audio clip for recognition. The
 * constructor fills the shared params table with the app id, client version, a client time in
 * seconds, mid, fpid, a status code and a key that Encryption computes from those values.
 * getPostRequestEntity streams the file at the record's save path as the body, and getUrl picks
 * the humming or the music endpoint from config by the record's type.
 */
package com.zaltatro.android.audioidentify;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.utils.AppKeyUtil;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.shiqu.util.ShiquVersionCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

public class AudioIdentifyRequest extends BaseRequest {
	RecognizeRecord record;
	public AudioIdentifyRequest(RecognizeRecord record,String mid,String uid) {
		this.record = record;
		
		// Whole seconds. The same value is sent as clienttime and goes into the key, so both read
		// this one local.
		long clienttime = System.currentTimeMillis() / 1000;
		int clientver = ShiquVersionCode.getVersionOffsetCode();
		
		Encryption encryption = new Encryption();
		// The key input is appId, then signKey, then clientver, then clienttime, joined as
		// strings.
		String key = encryption.encrypt(getAppId() + getSignKey() + clientver + clienttime);
		params = new Hashtable<String, Object>();
		params.put("appid", getAppId() + "");
		params.put("clientver", clientver + "");
		params.put("clienttime", clienttime + "");
		params.put("mid", mid);
		params.put("key", key);
		params.put("fpid", uid);
		// Result type 2 sends status "0" and type 0 sends "1". Any other type, for example 1 or 3,
		// sends "2".
		if(this.record.getResultType()==2){
			params.put("status", "0");
		}else if(this.record.getResultType()==0){
			params.put("status", "1");
		}else{
			params.put("status", "2");
		}
	}


	public static String getSignKey() {
		return AppKeyUtil.getSignKey();
	}
	
	public static int getAppId() {
		return AppKeyUtil.getAppId();
	}
	@Override
	public HttpEntity getPostRequestEntity() {
		// Stays null when the file is missing or cannot be opened. The opened stream goes to the
		// entity and is not closed here.
		HttpEntity entity = null;
		File file = new PathFile(this.record.getSavePath());
		
		if (file.exists())
			try {
				InputStream in = new FileInputStream(file);
				entity = new InputStreamEntity(in, file.length());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		return entity;
	}
	@Override
	public String getUrl() {
		// Record type 1 takes the humming URL; every other type takes the music URL.
		if(this.record.getRecordType()==1){
			return ConfigManager.getInstance().getConfig(ConfigKeys.AUDIO_IDENTIFY_HUMMING_URL);
		}else{
			return ConfigManager.getInstance().getConfig(ConfigKeys.AUDIO_IDENTIFY_MUSIC_URL);
		}
	}

	@Override
	public String getRequestType() {
		return "POST";
	}
	
	@Override
	public String getRequestModuleName() {
		return "AudioIdentify";
	}
}
