/*
 * Fetches the user's VIP permissions from the server over an encrypted binary protocol and saves
 * them. fetchPermissions passes a PermissionRequest, whose body is packed field by field and
 * encrypted, together with a PermissionResponseHandler to RequestHelper. The handler keeps the raw
 * reply bytes it receives through setContext. Once the request call returns, those bytes are
 * decrypted and parsed into a PermissionInfo, which is saved through EnvManager. If no reply was
 * stored or the status byte is not 144, the object keeps its defaults (null strings, status 0) and
 * is saved anyway.
 */
package com.zaltatro.framework.useraccount.permission.fetch;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.CryptoUtil;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.common.utils.SystemUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class VipPermissionFetcher {
	/**
	 * These values are read only by PermissionRequest when it builds the body. channelId must
	 * parse as a short.
	 */
	private Context context;
	private int userId;
	private String channelId;

	public VipPermissionFetcher(Context mContext, int userId, String channelid) {
		this.userId = userId;
		this.channelId = channelid;
		this.context = mContext;
	}

	public void fetchPermissions() {
		VipPermissionFetcher.PermissionRequest request = new VipPermissionFetcher.PermissionRequest();
		VipPermissionFetcher.PermissionResponseHandler response = new VipPermissionFetcher.PermissionResponseHandler();
		// Starts empty and is filled only by a successful parse.
		PermissionInfo permissionData = new PermissionInfo();
		try {
			RequestHelper helper = RequestHelper
					.getInstance();
			// Exceptions are printed and swallowed, so parsing and saving still run afterwards.
			helper.request(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler casts its argument to PermissionInfo and fills it in place.
		response.getResponseData(permissionData);
		
		/** 将权限数据写入共享参数中 */
		com.zaltatro.android.app.process.EnvManager.saveVIPPermissions(permissionData);

		/** 如果用户不能边听边缓存，则把“自动下载当前播放歌曲”状态值设为false **/
		if (!com.zaltatro.android.app.process.EnvManager.getCanPlayAndSave()) {
			// Automatic song download is turned off when EnvManager reports that playing and
			// saving at the same time is not allowed.
			com.zaltatro.common.settings.PlayerPrefs.getInstance().setAutoDownloadSong(false);
		}
	}

	/**
	 * Every field except status holds the decimal string of a parsed number or the decoded name.
	 * status is the first decrypted byte read as unsigned.
	 */
	public static class PermissionInfo {
		public String maxListenQuality;
		public String canListenSq;
		public String maxDownloadQuality;
		public String canDownloadSq;
		public int status;
		public String needAskForListen;
		public String needAskForDown;
		public String restDownloadCount;
		public String totalDownloadCount;
		public String canOfflinePlay;
		public String canPlayAndSave;
		public String totalCacheCount;
		public String vipTypeName;
	}

	private class PermissionResponseHandler implements ResponseHandler<Object> {
		/**
		 * Stays null until setContext receives non-empty data. An empty or null array is ignored,
		 * so any earlier reply is kept.
		 */
		private byte[] responseData = null;

		private PermissionResponseHandler() {
		}

		@Override
		public void onHeaderException(int netException, String url, int statusCode,
				Header[] headers) {
		}

		@Override
		public void onContentException(int netException, String url, int statusCode,
				byte[] content) {
		}

		@Override
		public void setContext(byte[] data) {
			if (data != null && data.length > 0) {
				responseData = data;
			}
		}

		@Override
		public void getResponseData(Object t) {
			parsePermissions((PermissionInfo) t);
		}

		public void parsePermissions(PermissionInfo t) {
			if (responseData != null) {
				try {
					// The decrypted output is sized 10 bytes shorter than the reply. A reply under
					// 10 bytes gives a negative size, which throws and is caught below.
					byte[] result = new byte[responseData.length - 10];
					CryptoUtil.decrypt(responseData,
							result);
					int resultpos = 0;

					byte[] cmd = new byte[1];
					System.arraycopy(result, resultpos, cmd, 0, cmd.length);
					
					// Reads the byte as unsigned, 0 to 255. Only 144 leads to further parsing.
					t.status = (cmd[0] & 0xFF);

					// Offsets in result: 1 listen quality (2 bytes), 3 listen SQ, 4 download
					// quality (2 bytes), 6 download SQ, 7 ask-for-listen, 8 ask-for-download, 9
					// remaining downloads (4 bytes), 13 total downloads (4 bytes), 17 offline
					// play, 18 play-and-save, 19 cache count (4 bytes), 23 name length, and the
					// name from 24.
					if (t.status == 144) {
						resultpos += cmd.length;
						byte[] maxListenbyte = new byte[2];
						System.arraycopy(result, resultpos, maxListenbyte, 0,
								maxListenbyte.length);
						int maxListenQuality = ByteUtil
								.bytesToShort(maxListenbyte);
						t.maxListenQuality = String.valueOf(maxListenQuality);

						resultpos += maxListenbyte.length;
						byte[] canListenSQbyte = new byte[1];
						System.arraycopy(result, resultpos, canListenSQbyte, 0,
								canListenSQbyte.length);
						// Masking with 0xFF turns a signed byte into 0 to 255; for example, byte
						// -1 becomes 255.
						int canListenSQ = (canListenSQbyte[0] & 0xFF);
						t.canListenSq = String.valueOf(canListenSQ);

						resultpos += canListenSQbyte.length;
						byte[] maxDownloadbyte = new byte[2];
						System.arraycopy(result, resultpos, maxDownloadbyte, 0,
								maxDownloadbyte.length);
						int maxDownloadQuality = ByteUtil
								.bytesToShort(maxDownloadbyte);
						t.maxDownloadQuality = String
								.valueOf(maxDownloadQuality);

						resultpos += maxDownloadbyte.length;
						byte[] canDownloadSQbyte = new byte[1];
						System.arraycopy(result, resultpos, canDownloadSQbyte,
								0, canDownloadSQbyte.length);
						int canDownloadSQ = (canDownloadSQbyte[0] & 0xFF);
						t.canDownloadSq = String.valueOf(canDownloadSQ);

						resultpos += canDownloadSQbyte.length;
						byte[] needAskToServerForListenbyte = new byte[1];
						System.arraycopy(result, resultpos,
								needAskToServerForListenbyte, 0,
								needAskToServerForListenbyte.length);
						int needAskToServerForListen = (needAskToServerForListenbyte[0] & 0xFF);
						t.needAskForListen = String.valueOf(needAskToServerForListen);

						resultpos += needAskToServerForListenbyte.length;
						byte[] needAskToServerForDownbyte = new byte[1];
						System.arraycopy(result, resultpos,
								needAskToServerForDownbyte, 0,
								needAskToServerForDownbyte.length);
						int needAskToServerForDown = (needAskToServerForDownbyte[0] & 0xFF);
						t.needAskForDown = String.valueOf(needAskToServerForDown);

						resultpos += needAskToServerForDownbyte.length;
						byte[] restDownloadCountbyte = new byte[4];
						System.arraycopy(result, resultpos,
								restDownloadCountbyte, 0,
								restDownloadCountbyte.length);
						int restDownloadCount = ByteUtil
								.bytesToInt(restDownloadCountbyte);
						t.restDownloadCount = String.valueOf(restDownloadCount);

						resultpos += restDownloadCountbyte.length;
						byte[] totalDownloadCountbyte = new byte[4];
						System.arraycopy(result, resultpos,
								totalDownloadCountbyte, 0,
								totalDownloadCountbyte.length);
						int totalDownloadCount = ByteUtil
								.bytesToInt(totalDownloadCountbyte);
						t.totalDownloadCount = String
								.valueOf(totalDownloadCount);

						resultpos += totalDownloadCountbyte.length;
						byte[] canOfflinePlaybyte = new byte[1];
						System.arraycopy(result, resultpos, canOfflinePlaybyte,
								0, canOfflinePlaybyte.length);
						int canOfflinePlay = (canOfflinePlaybyte[0] & 0xFF);
						t.canOfflinePlay = String.valueOf(canOfflinePlay);

						resultpos += canOfflinePlaybyte.length;
						byte[] canPlayAndSavebyte = new byte[1];
						System.arraycopy(result, resultpos, canPlayAndSavebyte,
								0, canPlayAndSavebyte.length);
						int canPlayAndSave = (canPlayAndSavebyte[0] & 0xFF);
						t.canPlayAndSave = String.valueOf(canPlayAndSave);

						resultpos += canPlayAndSavebyte.length;
						byte[] totalCacheCountbyte = new byte[4];
						System.arraycopy(result, resultpos,
								totalCacheCountbyte, 0,
								totalCacheCountbyte.length);
						int totalCacheCount = ByteUtil
								.bytesToInt(totalCacheCountbyte);
						t.totalCacheCount = String.valueOf(totalCacheCount);
						
						resultpos += totalCacheCountbyte.length;
						
						// vip类型名称：一个字节的长度，后跟gbk编码的名称
						byte[] vipTypeNameLength = new byte[1];
						System.arraycopy(result, resultpos, vipTypeNameLength, 0, vipTypeNameLength.length);
						int nameLength = vipTypeNameLength[0] & 0xFF;
						resultpos += vipTypeNameLength.length;
						// The name length runs from 0 to 255. If it goes past the end of result,
						// arraycopy throws and is caught, and the fields already set are kept.
						byte[] vipTypeNameByte = new byte[nameLength];
						System.arraycopy(result, resultpos, vipTypeNameByte, 0, vipTypeNameByte.length);
						// The name bytes are decoded with the GBK charset.
						t.vipTypeName = new String(vipTypeNameByte, "gbk");
						
						int totalLength = nameLength + 1 + 24;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.noRule;
		}
	}

	/**
	 * Describes a POST to the URL stored under USER_PERMISSION_URL in ConfigManager. It has no
	 * query string and no extra headers, and its body is an encrypted binary record.
	 */
	private class PermissionRequest implements RequestPackage {
		private PermissionRequest() {
		}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance()
					.getString(ConfigKeys.USER_PERMISSION_URL);
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public Header[] getHttpHeaders() {
			return null;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// Body layout: command 10170 (2 bytes), protocol version 0 (1), app version (2), user
			// id (4), channel (2), VIP type (4), start time (8), expiry time (8), statement day
			// (1), IMEI length (1), then the IMEI. The fixed part is 33 bytes. The buffer grows
			// past its initial capacity of 10 as needed.
			ByteArrayBuffer bab = new ByteArrayBuffer(10);
			// cmdid
			byte[] cmdid = ByteUtil.shortToBytes((short) 10170);
			bab.append(cmdid, 0, cmdid.length);

			// protover
			byte[] pid = new byte[] { new Integer(0).byteValue() };
			bab.append(pid, 0, pid.length);

			// kugouversion
			byte[] kugouVersion = ByteUtil.shortToBytes(Short
					.parseShort(SystemUtil.getVersionCode(VipPermissionFetcher.this.context) + ""));
			bab.append(kugouVersion, 0, kugouVersion.length);

			// userid
			byte[] userid = ByteUtil.intToBytes(userId);
			
			bab.append(userid, 0, userid.length);
			
			// channel id
			short channelid = Short.valueOf(channelId);
			byte[] channelidbyte = ByteUtil.shortToBytes(channelid);
			bab.append(channelidbyte, 0, channelidbyte.length);

			// viptype
			byte[] viptype = ByteUtil.intToBytes(UserSettings.getVipType());
			bab.append(viptype, 0, viptype.length);

			// vip start date
			byte[] vipStartTime = ByteUtil.longToBytes(Long.parseLong(UserSettings.getVipBeginTime()));
			bab.append(vipStartTime, 0, vipStartTime.length);

			// vip expire date
			byte[] vipEndTime = ByteUtil.longToBytes(Long.parseLong(UserSettings.getVipExpireTime()));
			bab.append(vipEndTime, 0, vipEndTime.length);

			// statementday
			int checkoutTime = Integer.parseInt(
					UserSettings.getVipCheckoutTime().equals("null") ? "65536"
							: UserSettings.getVipCheckoutTime());
			checkoutTime = 255 & checkoutTime;
			Integer shit = new Integer(checkoutTime);
			byte[] statementDay = new byte[] { shit.byteValue() };
			bab.append(statementDay, 0, statementDay.length);

			// imei
			byte[] imeibyte = StringUtil.toSafeString(
					SystemUtil.getDeviceInfo(VipPermissionFetcher.this.context).getImei()).getBytes();
			// The IMEI length is sent as one byte, only its low 8 bits. getBytes uses the platform
			// default charset.
			byte[] imeisize = new byte[] { new Integer(255 & imeibyte.length).byteValue() };
			bab.append(imeisize, 0, imeisize.length);
			bab.append(imeibyte, 0, imeibyte.length);

			byte[] byteData = bab.toByteArray();
			// The whole body is encrypted with CryptoUtil.encrypt and sent as raw octets.
			ByteArrayEntity entity = new ByteArrayEntity(
					CryptoUtil.encrypt(byteData));

			entity.setContentType("application/octet-stream");
			return entity;
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}
	}
}
