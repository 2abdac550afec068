/*
 * Represents one statistics record and turns it into the byte line that is uploaded. Each public
 * constructor first runs the callback constructor, which stamps the creation time and captures
 * network type, version code, channel id and the proxy flag. It then stores either HTTP-style
 * fields (dataType 4) or a JSON parameter map (dataType 3). getDataLine picks the matching
 * builder, and both builders put the tab-separated header from buildHeader before the body.
 * writeToParcel and CREATOR must read and write fields in the same order, and the callback is not
 * parcelled, so a rebuilt entity has none.
 */
package com.zaltatro.common.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.statistics.crypto.CsccConfig;
import com.zaltatro.common.statistics.crypto.CryptManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccEntity implements Parcelable {
    
	// 数据类型. 3: json 4: line mode
	protected int dataType = 4;

	// 数据配置Id
	private int configId;

	// 数据创建时间, 毫秒
	private long timestamp;

	// 发送数据时网络类型. 0: unknown; 1: wifi; 2: 2G; 3: 3G; 4: 4G
	private int netType;
	
	/**
	 * App version code read from the application context when the entity is created.
	 */
	private int versionCode;

	/**
	 * Channel id parsed from the app's channel string, with 0 passed as the fallback.
	 */
	private int channelId;

	// 是否是联通用户	1：是。 其它：否
	private int isUnicom;

	// http模式数据请求方法. GET/POST/...
	private String httpMethod;

	// http模式数据请求参数
	private String queryString;

	// http模式数据post数据
	private byte[] postBody;
	
	// 数据上报域名类型
	private int domainType = 0;

	
	/**
	 * The callback constructor sets this to true, and only the HTTP-style constructor can override
	 * it.
	 */
	private boolean canSend;
	
	/**
	 * Not written to the Parcel, so it is null on an entity rebuilt by CREATOR.
	 */
	private CsccCallback callback;
	private boolean ignoreNetMode;
    /**
     * JSON-mode key/value pairs; the constructor requires a Serializable map so that writeToParcel
     * can put it into a Bundle.
     */
    private Map<String, Object> params;
    
	public void setCallback(CsccCallback callback) {
		this.callback = callback;
	}

	public CsccCallback getCallback() {
		return callback;
	}

	public int getConfigId() {
		return configId;
	}
	
    public boolean isIgnoreNetMode(){
    	return ignoreNetMode;
    }
    
    /**
     * Set by the JSON constructor and otherwise 0; PostProtocol's request uses the secondary post
     * URL when it is 1.
     */
    public int getDomainType(){
    	return domainType;
    }
    
	/**
	 * Used only by CREATOR, which then fills every field from the Parcel; the capture done by the
	 * callback constructor is skipped.
	 */
	private CsccEntity() {
	}

	private CsccEntity(CsccCallback callback) {
		this.callback = callback;
		// init default values
		canSend = true;

		// Milliseconds; buildHeader converts this to server-adjusted seconds each time a line is
		// built.
		timestamp = System.currentTimeMillis();

		// init network type
		String networkTypeString = AppInfoUtils.getNetworkType(KGCommonApplication.getAppContext());
		// Any string other than the four matched ones, including null, maps to 0 (unknown).
		if ("wifi".equals(networkTypeString)) {
			netType = 1;
		} else if ("4G".equals(networkTypeString)) {
			netType = 4;
		} else if ("3G".equals(networkTypeString)) {
			netType = 3;
		} else if ("2G".equals(networkTypeString)) {
			netType = 2;
		} else {
			netType = 0;
		}

		versionCode = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
		channelId = StringUtils.parseInt(AppInfoUtils.getChannelId(KGCommonApplication.getAppContext()), 0);

		boolean isProxyUnicom = UnicomProxyManager.isUnicomProxyOn();
		// Captured once at creation, so later proxy changes do not affect this record.
		if (isProxyUnicom) {
			isUnicom = 1;
		} else {
			isUnicom = 0;
		}

	}

	/**
	 * @param configKey 数据配置Key
	 * @param httpMethod http模式数据请求方法. GET/POST/...
	 * @param queryString http模式数据请求参数
	 * @param postBody http模式数据post数据
	 */
	public CsccEntity(String configKey, CsccCallback callback, String httpMethod, String queryString,
					  byte[] postBody, boolean ignoreNetmode, boolean canSend) {
		this(callback);
		this.dataType = 4;
		// The key is resolved to its numeric id here, once, and only the number goes into the
		// header.
		this.configId = CsccConfig.getInstance().getConfigId(configKey);
		this.httpMethod = httpMethod;
		this.queryString = queryString;
		this.postBody = postBody;
		this.ignoreNetMode = ignoreNetmode;
		this.canSend = canSend;
	}
	
	/**
	 * @param configId 数据配置Id
	 * @param callback 通知callback
	 * @param params json需要上传的参数列表
	 * @param ignoreNetmode 是否忽略联网模式直接上传
	 */
	public <T extends Map<String, Object> & Serializable> CsccEntity(int configId, CsccCallback callback,
			T params, boolean ignoreNetmode, int domainType) {
		this(callback);
		// dataType 3 selects buildJsonPayload, and canSend keeps the true value set by the
		// callback constructor.
		this.dataType = 3;
		this.configId = configId;
		this.params = params;
		this.ignoreNetMode = ignoreNetmode;
		this.domainType = domainType;
	}
	

	/**
	 * Does nothing without a callback, which is the case after unparcelling; a RemoteException
	 * from the other process is only printed.
	 */
	public void notifyInfo(String err) {
		if (callback == null)
			return;
		try {
			callback.onInfo(err);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for any dataType other than 3 or 4, since the switch has no default.
	 */
	public byte[] getDataLine() {
		byte[] dataLine = null;
		switch (dataType) {
		case 3: // json
			dataLine = buildJsonPayload();
			break;
		case 4: // line mode
			dataLine = buildHttpPayload();
			break;
		}
		return dataLine;
	}

	/**
	 * The body is httpMethod, TAB, queryString, TAB, then the raw postBody bytes; a null method or
	 * query leaves its slot empty but keeps both tabs. Example: GET with query a=1 and no post
	 * body gives an 8-byte body, G E T TAB a = 1 TAB.
	 */
	private byte[] buildHttpPayload() {
		StringBuilder contentBuilder = new StringBuilder();
		
		if (this.httpMethod != null) {
			contentBuilder.append(this.httpMethod);
		}
		contentBuilder.append("\t");

		if (this.queryString != null) {
			contentBuilder.append(this.queryString);
		}
		contentBuilder.append("\t");
		String content = contentBuilder.toString();
		byte[] bodyNoPostBody = null;

		try {
			bodyNoPostBody = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] bodyAll = null;
		// Without a post body, the text part is the whole body.
		if (postBody == null) {
			bodyAll = bodyNoPostBody;
		} else {
			bodyAll = new byte[bodyNoPostBody.length + postBody.length];
			System.arraycopy(bodyNoPostBody, 0, bodyAll, 0,
					bodyNoPostBody.length);
			System.arraycopy(postBody, 0, bodyAll, bodyNoPostBody.length,
					postBody.length);
		}

		// The header records the body length in UTF-8 bytes, post body included.
		String header = buildHeader(bodyAll.length);
		byte[] headerBytes = null;
		try {
			headerBytes = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Header bytes go first and the body follows; header.length() matches its UTF-8 byte count
		// because the header holds only digits, minus signs, tabs and CR LF.
		byte[] dataLine = new byte[bodyAll.length + headerBytes.length];
		System.arraycopy(headerBytes, 0, dataLine, 0, headerBytes.length);
		System.arraycopy(bodyAll, 0, dataLine, header.length(), bodyAll.length);
		return dataLine;
	}

	/**
	 * Copies params into a JSON object, skipping entries whose key is empty or whose value is
	 * null; null params give the two-character body {}.
	 */
	private byte[] buildJsonPayload() {
		// try to build
		JSONObject jsonObject = new JSONObject();
		if (params != null) {
			for (Map.Entry<String, Object> thisEntry : params.entrySet()) {
				String key = thisEntry.getKey();
				Object value = thisEntry.getValue();
				if (!TextUtils.isEmpty(key) && value != null) {
					try {
						// A value that JSONObject rejects is printed and that entry is dropped.
						jsonObject.put(thisEntry.getKey(), value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// prepare body
		String content = jsonObject.toString();
		// Starts as an empty array so that a failed encoding still yields a header with length 0
		// instead of a null array.
		byte[] bodyBytes = new byte[0];
		try {
			bodyBytes = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// prepare header
		String header = buildHeader(bodyBytes.length);
		byte[] headerBytes = new byte[0];
		try {
			headerBytes = header.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// put them together
		byte[] dataLine = new byte[bodyBytes.length + headerBytes.length];
		System.arraycopy(headerBytes, 0, dataLine, 0, headerBytes.length);
		System.arraycopy(bodyBytes, 0, dataLine, header.length(), bodyBytes.length);

		return dataLine;
	}
	
	/**
	 * Example: a body of 8 bytes, configId 12, dataType 4 and wifi gives a line that begins 8 TAB
	 * 12 TAB 4 TAB, followed by the seconds, 1 for wifi, the version code, the channel id and the
	 * proxy flag, and ends in CR LF.
	 */
	private String buildHeader(int dataLength) {
		StringBuilder builder = new StringBuilder();
		// dataLength configId dataType time netType versionCode channelId isUnicom
		builder.append(dataLength).append("\t");
		builder.append(configId).append("\t");
		builder.append(dataType).append("\t");
		// Uses CryptManager's mapping of the creation time to server seconds, as it stands when
		// the line is built.
		long adjustedSecs = CryptManager.getInstance().toServerSeconds(
				this.timestamp);
		builder.append(adjustedSecs).append("\t");
		builder.append(netType).append("\t");
		builder.append(versionCode).append("\t");
		builder.append(channelId).append("\t");
		builder.append(isUnicom).append("\r\n");

		return builder.toString();
	}

	public boolean isCanSend() {
		return canSend;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match readFromParcel field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dataType);
		dest.writeInt(configId);
		dest.writeLong(timestamp);
		dest.writeInt(netType);
		dest.writeInt(versionCode);
		dest.writeInt(channelId);
		dest.writeInt(isUnicom);
		dest.writeInt(domainType);
		dest.writeString(httpMethod);
		dest.writeString(queryString);
		if(postBody==null){
			// -1 marks a null post body so that the reader can tell it apart from an empty array.
			dest.writeInt(-1);
		}else{
			dest.writeInt(postBody.length);
			dest.writeByteArray(postBody);
		}
		
		dest.writeInt(ignoreNetMode?1:0);
		
		dest.writeInt(canSend ? 1 : 0);  //是否可发送
		
		//params序列化
		Bundle paramsBundle = new Bundle();
		// A Bundle is always written, empty when params is null, so the reader can read it
		// unconditionally.
		if(params instanceof Serializable){
			Serializable serParams = (Serializable) params;
			paramsBundle.putSerializable("param",serParams);
		}
		dest.writeBundle(paramsBundle);

	}
	

	public static final Parcelable.Creator<CsccEntity> CREATOR = new Creator() {

		@Override
		public Object[] newArray(int size) {
			return new CsccEntity[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		/**
		 * 读取实体
		 * @param source
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public CsccEntity readFromParcel(Parcel source) {
			CsccEntity entity = new CsccEntity();
			entity.dataType = source.readInt();
			entity.configId = source.readInt();
			entity.timestamp = source.readLong();
			entity.netType = source.readInt();
			entity.versionCode = source.readInt();
			entity.channelId = source.readInt();
			entity.isUnicom = source.readInt();
			entity.domainType = source.readInt();
			entity.httpMethod = source.readString();
			entity.queryString = source.readString();
			int postBodyLength = source.readInt();
			
			// Only a length of zero or more allocates an array; -1 leaves postBody null.
			if(postBodyLength>=0){
				entity.postBody = new byte[postBodyLength];
				source.readByteArray(entity.postBody);
			}
			
			entity.ignoreNetMode = (source.readInt() == 1 ? true : false);
			entity.canSend = (source.readInt() == 1 ? true : false);
			
			// The app class loader is passed so the Bundle can load the map's concrete class when
			// unbundling.
			Bundle paramBundle = source.readBundle(KGCommonApplication.getAppContext().getClassLoader());
			// An empty Bundle gives null here, which restores null params.
			Serializable serParam = paramBundle.getSerializable("param");
			entity.params = (Map<String, Object>) serParam;
			return entity;
		}
	};
}
