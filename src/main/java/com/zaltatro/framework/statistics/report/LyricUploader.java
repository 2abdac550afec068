/*
 * Reports lyric exceptions and uploads lyric details. buildLyricInfoJson gathers the parsed lyric
 * counts and names, plus the current song's hash, name and duration, into one JSON object and
 * returns it as a string. When the LYRIC_UPLOAD_SWITCH config is on, it also hands the same object
 * to a background thread. That thread builds form fields, wraps them in a LyricUploadRequest, and
 * sends it through the Cscc service channel, directly, or both, as the config key's send type
 * selects.
 */
package com.zaltatro.framework.statistics.report;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.crypto.CsccSendStrategy;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.lyric.LyricParseResult;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricUploader {

	/**
	 * 歌词异常统计上报
	 * 
	 * @param eid
	 * @param content
	 */
	public void reportError(int eid, String content) {
		ExceptionData ed = new ExceptionData(12, eid);
		ed.setContent(content);
		DebugLog.logInfoDefault("大头像异常上报 content:" + content + "  eid:" + eid);
		StatisticsSender.sendAsync(new SendPolicy(KGCommonApplication.getAppContext(), ed));
	}

	public String buildLyricInfoJson(LyricParseResult lyricInfo) {
		JSONObject js = new JSONObject();
		// Any failure while filling the object is swallowed, so the returned JSON may lack later
		// keys; uploadLyric then stops on the missing key with a JSONException.
		try {
			js.put("num", lyricInfo.validWordCount);
			js.put("line", lyricInfo.validLineCount);
			js.put("lyricSize", lyricInfo.lyricSize);
			js.put("lyricName", lyricInfo.lyricName);
			js.put("lyricHash", lyricInfo.lyricHash);
			js.put("hash", PlaybackServiceUtil.getCurrentHashvalue());
			js.put("songName", PlaybackServiceUtil.getDisplayName());
			js.put("duration", PlaybackServiceUtil.getDuration());
		} catch (Exception e) {
			// ignore
		}
		if (ConfigManager.getInstance().getBoolean(ConfigKeys.LYRIC_UPLOAD_SWITCH)){
			final LyricParseResult info = lyricInfo;
			final JSONObject json = js;
			// The upload runs on a new thread, so this method returns the JSON string without
			// waiting for the network.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					uploadLyric(info, json);
				}
			});
			thread.start();
		}
		return js.toString();
	}

	private void uploadLyric(LyricParseResult lyricInfo, JSONObject json) {
		// Hashtable rejects null values, so a null lyric hash, version or encoded name throws
		// here. That exception ends in the catch-all below, which only logs it.
		Hashtable<String, String> params = new Hashtable<String, String>(2);
		try {
			String url = "http://mobilecdn.musicapp.example/new/app/i/krc.php?cmd=200" + "&songName="
					+ json.get("songName") + "&lyricHash=" + lyricInfo.lyricHash;
			url = EncodeUtils.encode(url);
			SoftInfo s = AppInfoUtils.getSoftInfo(KGCommonApplication.getAppContext());
			String imei = StringUtils.formatImei(s.getDeviceId());
			params.put("imei", imei);
			params.put("lyricname", EncodeUtils.encode(lyricInfo.lyricName));
			params.put("lyrichash", lyricInfo.lyricHash);
			params.put("songname", EncodeUtils.encode(json.getString("songName")));
			params.put("songhash", json.getString("hash"));
			// getString turns the numeric duration into its text form.
			params.put("duration", json.getString("duration"));
			params.put("url", url);
			params.put("ver", s.getVersion());

			// The lyric name is also used as the path of the file to attach.
			LyricUploadRequest requestPackage = new LyricUploadRequest(params, lyricInfo.lyricName);
			ConfigKey configKey = requestPackage.getConfigKey();
			// Send type 1 goes only through Cscc, 0 only direct, 2 both, and any other value sends
			// nothing.
			int sendType = CsccSendStrategy.getSendType(configKey);
			// 按配置的发送方式上报：1、2 走 Cscc 通道，0、2 直接请求
			if (sendType == 1
					|| sendType == 2) {
				// The multipart body is written into memory. If writing fails, postBytes stays
				// null and the Cscc entity is still sent without a body.
				byte[] postBytes = null;
				if (requestPackage.getRequestType().equalsIgnoreCase("POST")) {
					HttpEntity httpEntity = requestPackage.getPostRequestEntity();
					if (httpEntity != null) {
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						try {
							httpEntity.writeTo(outstream);
							postBytes = outstream.toByteArray();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				CsccEntity csccEntity = new CsccEntity(configKey.key, null, requestPackage.getRequestType(),
						requestPackage.getGetRequestParams(), postBytes, false, true);
				CommonServiceUtil.sendCsccEntity(csccEntity, null, false);
			}
			if (sendType == 0
					|| sendType == 2) {
				RequestHelper rh = RequestHelper.create();
				rh.request(requestPackage, (ResponseHandler) null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.logInfo("lyricfile", "异常歌词上传失败，失败原因：" + e.getMessage());
		}
	}
}
