/*
 * Uploads trace data and reports success as a boolean. sendString UTF-8 encodes and
 * zlib-compresses text, while sendBytes takes a body as given; both wrap it in a ZipPostRequest.
 * When CsccSendStrategy.isSupported() is true, the body goes to CsccManager with its boolean
 * argument set to true. Otherwise doRequest posts the request through RequestHelper, and the
 * nested ResponseHandler records the reply, which counts as success only if it equals "OK"
 * ignoring case. ZipPostRequest builds the POST payload by putting a binary header of IP, user id,
 * version, OLE date, compression flag and length in front of the body.
 */
package com.zaltatro.common.statistics.trace;

import android.util.Log;

import com.jcraft.jzlib.DataZipUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.NetworkRequestCallback;
import com.zaltatro.common.statistics.crypto.CsccManager;
import com.zaltatro.common.statistics.crypto.CsccSendStrategy;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DimenUtils;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class EasytraceSender {

	/**
	 * Set at the start of each send and read later by doRequest to choose UTF-8 or GBK when
	 * decoding the body for the debug log.
	 */
	private boolean utf8Encoded;

	/**
	 * 发送轨迹
	 * 
	 * @param ss
	 *            轨迹内容
	 * @return 发送结果，true表示发送成功
	 */
	public boolean sendString(String ss) {
		boolean flag = true;
		try {
			utf8Encoded = true;

			byte[] body = ss.getBytes("UTF-8");
			DebugLog.logDebug("EasytraceSender", "zlib before : " + body.length);
			// The compressed bytes replace body, so both the Cscc entity and the ZipPostRequest
			// carry compressed data.
			body = DataZipUtil.zip(body, -1);
			DebugLog.logDebug("EasytraceSender", "zlib after : " + body.length);

			ZipPostRequest request = new ZipPostRequest(body, utf8Encoded);

			if (CsccSendStrategy.isSupported()) {
				// The entity gets an empty config key and no callback. Its body is the bare
				// payload, without the header that getPostRequestEntity adds.
				CsccEntity entity = new CsccEntity("", null, request.getRequestType(), request.getGetRequestParams(), body, false,
						true);
				flag = CsccManager.getInstance().send(entity, true);
			} else {
				ResponseHandler hanlder = new ResponseHandler();
				doRequest(request, hanlder);
				Result result = new Result();
				// If setContext was never called, responseText is still null, and the check below
				// marks the send as failed.
				hanlder.getResponseData(result);
				if (result.value == null || !"OK".equalsIgnoreCase(result.value)) {
					// 如果返回值不为OK，则发送失败
					flag = false;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			DebugLog.logDebug("EasytraceSender", "exception throwed");
			flag = false;
		} catch (Error error) {
			error.printStackTrace();
			flag = false;
		}

		return flag;
	}

	public boolean sendBytes(byte[] body, boolean utf8Encode) {
		boolean flag = true;
		try {
			// Unlike sendString, this method does no encoding or compression; the caller states
			// whether the body came from UTF-8 text.
			utf8Encoded = utf8Encode;
			ZipPostRequest request = new ZipPostRequest(body, utf8Encode);
			if (CsccSendStrategy.isSupported()) {
				CsccEntity entity = new CsccEntity("", null, request.getRequestType(), request.getGetRequestParams(), body, false,
						true);
				flag = CsccManager.getInstance().send(entity, true);
			} else {
				ResponseHandler hanlder = new ResponseHandler();
				doRequest(request, hanlder);
				Result result = new Result();
				hanlder.getResponseData(result);
				if (result.value == null || !"OK".equalsIgnoreCase(result.value)) {
					// 如果返回值不为OK，则发送失败
					flag = false;
				}
			}
		} catch (Exception exception) {
			DebugLog.logDebug("EasytraceSender", "exception throwed");
			exception.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param req
	 *            请求体
	 * @param resp
	 *            请求处理类
	 * @throws Exception
	 *             发送或者接收数据过程中的异常
	 */
	private void doRequest(RequestPackage req, ResponseHandler resp) throws Exception {
		RequestHelper helper = RequestHelper.create();
		helper.request(req, resp);
		// The cast means doRequest works only with a ZipPostRequest. Any other RequestPackage
		// throws ClassCastException, which the senders catch and report as a failed send.
		ZipPostRequest testreq = (ZipPostRequest) req;
		if (DebugLog.isDebugEnabled()) {
			// Debug only: unzips the body and logs the text, decoded as UTF-8 or GBK according to
			// utf8Encoded.
			String ss = new String(DataZipUtil.unZip(testreq.body), utf8Encoded ? "UTF-8" : "GBK");
			Log.e("EasytraceSender", ss);
		}
	}

	/**
	 * 该类封装了数据结果
	 * 
	 */
	class Result {
		public String value;
	}

	/**
	 * 该类由RequestHelper调用，用于处理请求返回的数据流
	 * 
	 */
	class ResponseHandler implements com.zaltatro.common.network.protocol.ResponseHandler<Object>, NetworkRequestCallback {

		private String responseText = null;

		/**
		 * 获取请求返回的结果
		 * 
		 * @param obj
		 *            输出参数，为Result类型实例
		 */
		@Override
		public void getResponseData(Object obj) {
			fillResult((Result) obj);
		}

		/**
		 * 设置请求返回的数据流，一般传入byte[]数据，再由getResponseData()转换成Result类
		 * 
		 * @param data
		 *            请求返回的数据
		 */
		@Override
		public void setContext(byte[] data) {
			if (data != null) {
				// The reply is decoded with the platform default charset. Both branches store the
				// text, and the first one only normalizes the case to "OK".
				if ("OK".equalsIgnoreCase(new String(data))) {
					DebugLog.logDebug("EasytraceSender", "OK return");
					responseText = "OK";
				} else {
					DebugLog.logDebug("EasytraceSender", "Other return");
					responseText = new String(data);
				}
			} else {
				DebugLog.logDebug("EasytraceSender", "Null return");
				// A null reply is stored as an empty string, which later fails the OK check just
				// like any other reply.
				responseText = "";
			}
		}

		/**
		 * 返回请求处理类返回的类型
		 * 
		 * @return 请求处理类返回的类型
		 */
		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.defaultRule;
		}

		/**
		 * 通知请求处理类迲到HTTP头部异常
		 * 
		 * @param netException
		 *            网络异常码
		 * @param url
		 *            请求地址
		 * @param statusCode
		 *            HTTP 状态码
		 * @param headers
		 *            返回的Http头信息
		 */
		@Override
		public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {

		}

		/**
		 * 通知网络请求出现异常
		 * 
		 * @param netException
		 *            网络异常码
		 * @param url
		 *            请求地址
		 * @param statusCode
		 *            Http 响应码
		 * @param content
		 *            响应内容
		 */
		@Override
		public void onContentException(int netException, String url, int statusCode, byte[] content) {

		}

		public void fillResult(Result result) {
			result.value = responseText;
		}

		@Override
		public boolean isStaticsReqeustPackage() {
			return true;
		}

		@Override
		public boolean isNetTrafficTask() {
			return false;
		}

	}

	/** 封装压缩后的Post Body请求 **/
	public static class ZipPostRequest extends BaseRequest {

		/**
		 * Holds the body exactly as given; in sendString that is the compressed data, which
		 * doRequest unzips for debug logging.
		 */
		byte[] body;

		boolean utf8;

		ZipPostRequest(byte[] body, boolean utf8Encode) {
			this.body = body;
			this.utf8 = utf8Encode;
		}

		/**
		 * 获取HTTP请求带包头或者参数请求
		 * 
		 * @return HTTP请求包头或者参数
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			// 包头依次为IP、用户ID、版本号、日期、压缩标志和数据长度
			byte[] ip = TraceUtils.getLocalIpBytes();
			int userId = UserSettings.getCurrentUserId();
			byte[] uid = DimenUtils.toBytes(userId);
			// The version code is narrowed to a short, so values above 32767 wrap.
			byte[] appid = DimenUtils.toBytes((short) AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext()));
			// The header date is the current time as an OLE day count, shifted to local time by
			// TraceUtils.toOleDate.
			byte[] date = DimenUtils.toBytes(TraceUtils.toOleDate(System.currentTimeMillis()));
			byte[] zipAlgorithm = { 0 };
			byte[] dataLength = DimenUtils.toBytes(body.length);

			// 23 equals 4 IP bytes plus an int, a short, a double, one flag byte and an int at
			// their Java widths. ByteArrayBuffer grows if more is appended.
			ByteArrayBuffer headBuffer = new ByteArrayBuffer(23);
			headBuffer.append(ip, 0, ip.length);
			headBuffer.append(uid, 0, uid.length);
			headBuffer.append(appid, 0, appid.length);
			headBuffer.append(date, 0, date.length);
			headBuffer.append(zipAlgorithm, 0, zipAlgorithm.length);
			headBuffer.append(dataLength, 0, dataLength.length);

			ByteArrayBuffer datsBuffer = new ByteArrayBuffer(body.length);
			datsBuffer.append(body, 0, body.length);

			// The header is followed directly by the body with no separator; the header's last
			// field carries the body length.
			ByteArrayBuffer contentBuffer = new ByteArrayBuffer(23 + body.length);
			contentBuffer.append(headBuffer.toByteArray(), 0, headBuffer.length());
			contentBuffer.append(datsBuffer.toByteArray(), 0, datsBuffer.length());

			ByteArrayEntity entry = new ByteArrayEntity(contentBuffer.toByteArray());
			entry.setContentType("application/octet-stream");

			return entry;
		}

		@Override
		public String getUrl() {
			String imei = StringUtils.normalize(AppInfoUtils.getImei(KGCommonApplication.getAppContext()));
			// When utf8 is true, utf8encode=1 is added to the query. Both forms append cmd=10000
			// and the normalized IMEI to the configured statistics URL.
			return utf8 ? ConfigManager.getInstance().getString(ConfigKeys.statisticsUrl) + "?cmd=10000&utf8encode=1&imei="
					+ imei : ConfigManager.getInstance().getString(ConfigKeys.statisticsUrl) + "?cmd=10000&imei=" + imei;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "Statistics";
		}

	}

}
