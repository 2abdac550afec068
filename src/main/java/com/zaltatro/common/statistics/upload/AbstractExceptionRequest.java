/*
 * Base for statistics tasks that upload one ExceptionData record as a form-encoded POST to the
 * configured exception upload URL. initParams() turns the record plus app, device and user details
 * into mParams and adds an MD5 signature. getPostRequestEntity() encodes those params, and
 * request() passes the task to a RequestHelper proxy. canSend() always allows sending in debug
 * mode and otherwise defers to the subclass's isReady().
 */
package com.zaltatro.common.statistics.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractExceptionRequest extends BaseStatisticsTask {
	private ExceptionData data;

	private Context context;

	public AbstractExceptionRequest(Context context, ExceptionData data) {
		super(context);
		this.context = context;
		this.data = data;
	}

	protected ExceptionData getData() {
		return data;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	@Override
	public final ConfigKey getConfigKey() {
		return ConfigKeys.EXCEPTION_UPLOAD_URL;
	}

	@Override
	public final String getRequestType() {
		return "POST";
	}

	@Override
	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(context);
		String oid = String.valueOf(data.getOid());
		String eid = String.valueOf(data.getEid());
		String netType = getNettype(softInfo.getNetworkType());
		String ver = softInfo.getVersion();
		String userID = String.valueOf(UserSettings.getCurrentUserId());
		// The hashed IMEI is used twice: as the md5mid parameter and inside the signature input.
		String imei = StringUtils.toMd5(softInfo.getImei());
		// Signature input joins "112", version, hashed IMEI, oid, eid, user id and a fixed salt
		// with no separators. Time, network, status, channel, url and content are not covered, so
		// changing any covered parameter requires changing this string too.
		String MD5Key = (new StringBuilder()).append("112").append(ver)
				.append(imei).append(oid).append(eid).append(userID)
				.append("YOUR_EXCEPTION_SIGN_SALT").toString();

		String MD5 = (new Encryption()).md5(MD5Key);

		mParams.put("appid", "1");
		mParams.put("pid", "12");
		mParams.put("ver", ver);
		mParams.put("md5mid", imei);
		mParams.put("uid", userID);
		mParams.put("oid", oid);
		mParams.put("eid", eid);
		mParams.put("t", String.valueOf(System.currentTimeMillis()));
		mParams.put("net", netType);
		mParams.put("status", String.valueOf(data.getStatus()));
		mParams.put("cid", AppInfoUtils.getChannelId(context));

		mParams.put("key", MD5);
		// A non-empty URL is sent and its host resolved; sip is left out if resolution returns
		// empty. An empty URL sends both url and sip as "".
		if (!TextUtils.isEmpty(data.getRequestUrl())) {
			mParams.put("url", data.getRequestUrl());
			String ip = NetworkUtils.resolveHostIp(data.getRequestUrl());
			if (!TextUtils.isEmpty(ip)) {
				mParams.put("sip", ip);
			}
		} else {
			mParams.put("url", "");
			mParams.put("sip", "");
		}
		if (!TextUtils.isEmpty(data.getContent())) {
			// replaceAll takes a regex, and " " matches only space characters: "out of memory"
			// becomes "outofmemory", while tabs and newlines stay.
			mParams.put("content", data.getContent().replaceAll(" ", ""));
		} else {
			mParams.put("content", "");
		}

	}

	@Override
	public HttpEntity getPostRequestEntity() {
		// Returns null when no params were set or the UTF-8 encoding is rejected; pairs follow the
		// map's key iteration order.
		if (mParams != null && mParams.size() > 0) {
			Set<String> keySet = mParams.keySet();
			ArrayList<BasicNameValuePair> keyValues = new ArrayList<BasicNameValuePair>();
			for (String key : keySet) {
				keyValues.add(new BasicNameValuePair(key, mParams.get(key)));
			}
			try {
				return new UrlEncodedFormEntity(keyValues, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return null;
	}

	@Override
	public boolean canSend() {
		return AppInfoUtils.isDebugMode() ? true : isReady();
	}

	protected abstract boolean isReady();

	@Override
	public void doWithResult(byte[] result) {
	}

	@Override
	public void onFaile(String statuscode) {
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}

	@Override
	protected void request() throws Exception {
		RequestHelper helper = RequestHelper.createProxy(true);
		helper.prepare((RequestPackage) this);
		helper.execute(this, this);
	}
}
