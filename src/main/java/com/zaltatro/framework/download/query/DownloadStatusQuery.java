/*
 * Builds a binary download-confirmation request for a batch of songs, sends it through
 * RequestHelper and decodes the encrypted binary reply into a ConfirmResult. queryStatus creates a
 * ConfirmRequest, whose getPostRequestEntity packs user, VIP, device and per-song fields into one
 * buffer and encrypts it. It also creates a ConfirmResponseHandler, which keeps the raw reply
 * bytes handed to setContext during execute. After execute returns or fails, getResponseData
 * decrypts those bytes and fills status, remaining download count and tip, and the count is also
 * pushed to EnvManager. The inner classes read the outer fields, so those must be set before
 * queryStatus runs.
 */
package com.zaltatro.framework.download.query;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.CryptUtils;
import com.zaltatro.common.utils.DimenUtils;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

import java.util.Arrays;

/**
 * 下载清单确认请求（命令 10171）
 */
public class DownloadStatusQuery {
	/**
	 * Read once when the instance is created, so a user switch afterwards is not reflected in the
	 * request body.
	 */
	private int userId = UserSettings.getCurrentUserId();
	private String channelId;
	private Context context;
	private KGSong[] songs;
	/**
	 * The same quality value is written into every song record of the request.
	 */
	private short quality; // 音乐档次

	public DownloadStatusQuery(Context context, KGSong[] songs, short quality) {
		// The channel string is later parsed with Short.valueOf while building the body, so it
		// must be a number within short range or NumberFormatException is thrown there.
		channelId = AppInfoUtils.getChannel(context);
		this.context = context;
		this.songs = songs;
		this.quality = quality;
	}

	/**
	 * 请求服务器是否允许下载状态
	 */
	public ConfirmResult queryStatus() {
		RequestPackage req = new ConfirmRequest();
		ResponseHandler resp = new ConfirmResponseHandler();
		ConfirmResult confirmData = new ConfirmResult();

		// Exceptions from sending are only printed and parsing still runs below; if no bytes
		// reached setContext, the result keeps status 0 and null strings.
		try {
			RequestHelper requestHelper = RequestHelper.create();
			requestHelper.execute(req, resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Decoding happens here rather than inside execute; until now the handler only holds the
		// raw bytes.
		resp.getResponseData(confirmData);
		return confirmData;
	}

	/**
	 * Holds the decoded reply; restDownloadCount is the decimal string of the parsed int, and tip
	 * stays null unless the status carries a tip block.
	 */
	public class ConfirmResult {
		public int status;
		public String restDownloadCount, tip;

		@Override
		public String toString() {
			return "status=" + status + " restDownloadCount=" + restDownloadCount
					+ " tip=" + tip;
		}

	}

	private class ConfirmResponseHandler implements ResponseHandler {
		/**
		 * Stays null until setContext receives a non-empty body, in which case parseStatus does
		 * nothing.
		 */
		private byte[] responseData = null;

		@Override
		public void getResponseData(Object o) {
			parseStatus((ConfirmResult) o);
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.defaultRule;
		}

		/**
		 * Decrypted layout: one status byte; unless status is 143, a 4-byte count; unless status
		 * is 143, 144 or 145, a one-byte length and that many bytes of GBK tip text. For example,
		 * with a tip length of 3 the status sits at position 0, the count at 1 to 4, the length at
		 * 5 and the tip at 6 to 8.
		 */
		public void parseStatus(ConfirmResult confirmResult) {
			if (responseData != null) {
				try {
					// The output buffer is 10 bytes shorter than the raw reply; a reply under 10
					// bytes throws here, and the catch below only prints it, so status stays 0.
					byte[] result = new byte[responseData.length - 10];
					CryptUtils.decrypt(responseData, result);
					int resultpos = 0;
					byte[] cmd = new byte[1];
					System.arraycopy(result, resultpos, cmd, 0, cmd.length);
					// Masking maps the signed byte to 0 to 255, so a byte such as 143 compares as
					// 143 instead of a negative value.
					int status = cmd[0] & 0xff;
					confirmResult.status = status;
					if (status != 143) {
						++resultpos;
						byte[] restDownloadCountByte = new byte[4];
						System.arraycopy(result, resultpos,
								restDownloadCountByte, 0,
								restDownloadCountByte.length);
						int restDownloadCount = DimenUtils
								.toInt(restDownloadCountByte);
						confirmResult.restDownloadCount = String
								.valueOf(restDownloadCount);
						// The same decimal string is stored in EnvManager as well as in the
						// result.
						EnvManager.setRestDownloadCount(String
								.valueOf(restDownloadCount));
						resultpos += 4;
						int tipsLength;
						if (status != 143 && status != 144 && status != 145) {
							byte[] tipsLengthbyte = new byte[1];
							System.arraycopy(result, resultpos, tipsLengthbyte,
									0, tipsLengthbyte.length);
							tipsLength = tipsLengthbyte[0] & 0xff;
							++resultpos;
							byte[] tipsbyte = new byte[tipsLength];
							System.arraycopy(result, resultpos, tipsbyte, 0,
									tipsbyte.length);
							// If the length byte points past the decrypted data, arraycopy throws
							// and tip stays null while status and count are already set.
							confirmResult.tip = new String(tipsbyte, "gbk");
							int count = tipsLength + 1 + 6;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onHeaderException(int netException, String cachePath,
				int statusCode, Header[] headers) {

		}

		@Override
		public void onContentException(int netException, String responseCode,
				int statusCode, byte[] content) {

		}

		@Override
		public void setContext(byte[] responseData) {
			// Null or empty bodies are ignored, so any bytes stored earlier are kept.
			if (responseData != null && responseData.length > 0) {
				this.responseData = responseData;
			}
		}
	}

	/**
	 * Serializes command 10171 as a flat binary record whose fields follow one another with no
	 * separators; byte-length prefixes mark where each string ends.
	 */
	private class ConfirmRequest implements RequestPackage {

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// 10 is only the starting capacity; the buffer grows as fields are appended.
			ByteArrayBuffer bab = new ByteArrayBuffer(10);
			byte[] cmdid = DimenUtils.toBytes((short) 10171); // 命令字段
			bab.append(cmdid, 0, cmdid.length);
			byte[] pid = new byte[1];
			pid[0] = new Integer(0).byteValue(); // 产品id Android固定为0
			bab.append(pid, 0, pid.length);
			// The version code goes through a decimal string into a short, so a code above 32767
			// throws NumberFormatException.
			byte[] kugouVersion = DimenUtils.toBytes(Short.parseShort(""
					+ AppInfoUtils.getVersionCode(context)));// 版本号
			bab.append(kugouVersion, 0, kugouVersion.length);
			byte[] userid = DimenUtils.toBytes(userId);
			bab.append(userid, 0, userid.length);
			byte[] channelid = DimenUtils
					.toBytes(Short.valueOf(channelId));
			bab.append(channelid, 0, channelid.length);
			byte[] viptype = DimenUtils.toBytes(UserSettings
					.getVipType());
			bab.append(viptype, 0, viptype.length);
			// VIP begin and expire times are kept as strings and must parse as longs; an empty or
			// non-numeric value throws while the body is built.
			byte[] vipStartTime = DimenUtils.toBytes(Long
					.parseLong(UserSettings
							.getVipBeginTime()));
			bab.append(vipStartTime, 0, vipStartTime.length);
			byte[] vipEndTime = DimenUtils
					.toBytes(Long.parseLong(UserSettings.getVipExpireTime()));
			bab.append(vipEndTime, 0, vipEndTime.length);
			byte[] statementDay = new byte[1];// vip结算日
			// Only the low 8 bits of the checkout day are sent: 31 stays 31, while 300 becomes 44.
			statementDay[0] = new Integer(Integer.parseInt(UserSettings
					.getVipCheckoutTime()) & 0xff).byteValue();
			bab.append(statementDay, 0, statementDay.length);
			SoftInfo softInfo = AppInfoUtils.getSoftInfo(context);
			String imei = StringUtils.formatImei(softInfo.getImei());
			// The IMEI is encoded with the default charset, and its one-byte prefix holds the byte
			// count modulo 256.
			byte[] imeibyte = imei.getBytes();
			byte[] imeisize = new byte[1]; // imei长度0-255
			imeisize[0] = new Integer(imeibyte.length & 0xff).byteValue();
			bab.append(imeisize, 0, imeisize.length);
			bab.append(imeibyte, 0, imeibyte.length);
			// The song count is parsed as a short, so more than 32767 songs throws
			// NumberFormatException.
			byte[] fileCountbyte = DimenUtils.toBytes(Short.parseShort(""
					+ songs.length));
			bab.append(fileCountbyte, 0, fileCountbyte.length);
			for (int i = 0; i < songs.length; i++) {
				KGSong song = songs[i];
				String fileName = song.getDisplayName();
				if (TextUtils.isEmpty(fileName)) {
					fileName = "";
				}
				byte[] fileNamebyte = fileName.getBytes();
				// Names are cut to 255 bytes so the one-byte prefix equals the bytes that follow;
				// the cut can split a multi-byte character.
				if (fileNamebyte.length > 255) {
					fileNamebyte = Arrays.copyOf(fileNamebyte, 255);
				}
				byte[] fileNamesize = new byte[1]; // 文件名长度0-255
				fileNamesize[0] = new Integer(fileNamebyte.length & 0xff)
						.byteValue();
				bab.append(fileNamesize, 0, fileNamesize.length);
				bab.append(fileNamebyte, 0, fileNamebyte.length);
				// A missing hash becomes an empty string, so the song's record is still written.
				String hash = song.getHashValue();
				if (TextUtils.isEmpty(hash)) {
					hash = "";
				}
				byte[] hashbyte = DimenUtils.toBytes(hash);
				bab.append(hashbyte, 0, hashbyte.length);
				byte[] bitratebyte = DimenUtils.toBytes(Short
						.parseShort("" + song.getBitrate()));
				bab.append(bitratebyte, 0, bitratebyte.length);
				byte[] qualitybyte = DimenUtils.toBytes(quality);
				bab.append(qualitybyte, 0, qualitybyte.length);
				// Extensions are not truncated; their prefix holds the byte length modulo 256.
				String extName = song.getExtName();
				if (TextUtils.isEmpty(extName)) {
					extName = "";
				}
				byte[] extnamebyte = extName.getBytes();
				byte[] extnamesize = new byte[1]; // 扩展名长度0-255
				extnamesize[0] = new Integer(extnamebyte.length & 0xff)
						.byteValue();
				bab.append(extnamesize, 0, extnamesize.length);
				bab.append(extnamebyte, 0, extnamebyte.length);
			}

			// The whole plaintext record, command id included, is encrypted as one block before
			// becoming the POST body.
			ByteArrayEntity entity = new ByteArrayEntity(CryptUtils
					.encrypt(bab.toByteArray()));
			entity.setContentType("application/octet-stream");
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "Download";
		}

		@Override
		public String getUrl() {
			// The endpoint is read from configuration under ConfigKeys.downloadUrl on each call.
			return ConfigManager.getInstance().getString(
					ConfigKeys.downloadUrl);
		}

		@Override
		public Header[] getHttpHeaders() {
			return null;
		}
	}

}
