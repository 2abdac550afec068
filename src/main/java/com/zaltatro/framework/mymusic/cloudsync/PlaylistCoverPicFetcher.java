/*
 * Sends cover picture references for the given playlists to the server URL configured under
 * PLAYLIST_COVER_PIC_URL and parses the reply into a CoverPicData. requestCoverPics builds a
 * CoverPicRequest and passes its key and iv to a CoverPicResponse. It runs both through
 * RequestHelper, then asks the handler to fill the result. The request body is an encrypted JSON
 * object holding the stored love-playlist version and one entry per playlist. parseCoverPics only
 * works on text that setContext decrypted earlier, so nothing is parsed unless setContext received
 * decryptable content first.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistCoverPicFetcher {
	List<Playlist> playlists;

	public PlaylistCoverPicFetcher(List<Playlist> playlists){
		this.playlists = playlists;
	}
	
	/**
	 * Returns null if the request or the handler throws; otherwise returns the data object, which
	 * the parser leaves untouched when no response text was decrypted.
	 */
	public CoverPicData requestCoverPics() {
		CoverPicData coverPicData = new CoverPicData();
		CoverPicRequest request = new CoverPicRequest();
		// The key and iv are taken from the request, which inherits them from CloudRequest, so the
		// reply is decrypted with the same values that encrypted the body.
		ResponseHandler responseHandler = new CoverPicResponse(request.key, request.iv);
		
		try {
			RequestHelper requestHelper = RequestHelper.create();
			requestHelper.request(request, responseHandler);
			responseHandler.getResponseData(coverPicData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return coverPicData;
	}
	
	/**
	 * An inner class so it can read the fetcher's playlists when it builds the body.
	 */
	private class CoverPicRequest extends CloudRequest{

			@Override
			public org.apache.http.HttpEntity getPostRequestEntity() {
				// Stays null if building or encrypting fails; the exception is printed only when
				// debug logging is on.
				HttpEntity entity = null;
				try {
					JSONArray data = new JSONArray();
					JSONObject req = null;
					Playlist pl = null;
					for (int i =0; i < playlists.size(); i++) {
						req = new JSONObject();
						pl = playlists.get(i);
						req.put("listid", pl.getListId());
						req.put("type", pl.getType());
						String picToken = "";
						if(!TextUtils.isEmpty(pl.getCoverUrl(-1))) {
							// only the file name of the cover URL is sent, under the "stdmusic/" prefix
							String[] temp = pl.getCoverUrl(-1).split("/");
							// For a cover URL ending in "img/x/c.jpg", the last split element is
							// "c.jpg", giving "stdmusic/c.jpg"; a playlist with no cover sends an
							// empty pic.
							picToken = "stdmusic/"+temp[temp.length-1];
						}
						
						req.put("pic", picToken);						
						data.put(req);
					}
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("total_ver", SettingPrefs.getInstance().getLovePlaylistVersion());
					jsonObj.put("data", data);

					byte[] cipher = com.zaltatro.framework.mymusic.cloud.cloudsync.crypto.CloudCrypto.encrypt(jsonObj.toString(), "UTF-8",
							 key, iv);

					// The buffer starts at 16 bytes and grows to hold the whole cipher text, which
					// is then copied into the entity.
					ByteArrayBuffer buf = new ByteArrayBuffer(16);
					buf.append(cipher, 0, cipher.length);
					entity = new ByteArrayEntity(buf.toByteArray());

				} catch (Exception e) {
					if (DebugLog.isDebug())
						e.printStackTrace();
				}
				return entity;
			}

			@Override
			public String getUrl() {
				return ConfigManager.getInstance().getConfig(ConfigKeys.PLAYLIST_COVER_PIC_URL);
			}

			@Override
			public String getRequestType() {
				return "POST";
			}

			@Override
			public String getRequestModuleName() {
				return "CloudMusic";
			}		
	}
	
	private class CoverPicResponse extends CloudResponse{
		/**
		 * The decrypted reply text; it stays null when content was empty or decryption threw.
		 */
		private String responseJson;

		public CoverPicResponse(String key, String iv){
			super(key, iv);
			
		}
		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.defaultRule;
		}

		@Override
		public void onHeaderException(int arg0, String arg1, int arg2,
				Header[] arg3) {			
		}

		@Override
		public void onContentException(int arg0, String arg1, int arg2,
				byte[] arg3) {			
		}
		
		@Override
		public void getResponseData(Object responseData) {
			// The argument must be a CoverPicData, or the cast throws; requestCoverPics catches
			// that and returns null.
			parseCoverPics((CoverPicData)responseData);	
		}
		
		@Override
		public void setContext(byte[] content) {			
			// Null or empty content leaves responseJson as it was, and a decryption error is
			// swallowed silently.
			if (content != null && content.length > 0) {
				try {
					responseJson = com.zaltatro.framework.mymusic.cloud.cloudsync.crypto.CloudCrypto.decrypt(content, "utf-8", 
							key, iv);
				} catch (Exception e) {
				}
			}
		}
		
		public void parseCoverPics(CoverPicData coverPicData){
			if(responseJson != null) {
				try {
					JSONObject response = new JSONObject(responseJson);
					// optInt yields 0 when "status" is missing, which sends control to the error
					// branch.
					int status = response.optInt("status");
					coverPicData.setStatus(status);
					if (status == 1) {						
						// getJSONObject, getJSONArray, getInt and getString throw on a missing
						// key. Any absent field therefore jumps to the catch, which overwrites the
						// status already set. The pic list is stored only after the whole loop
						// succeeds.
						JSONObject data = response.getJSONObject("data");						
						JSONArray info = data.getJSONArray("info");
						CoverPicData.PicInfo picInfo;
						List<CoverPicData.PicInfo> picInfos = new ArrayList<CoverPicData.PicInfo>();
						if (info != null) {
							for (int j = 0; j < info.length(); j++) {
								JSONObject item = info.getJSONObject(j);
								picInfo = new CoverPicData.PicInfo();
								picInfo.listId = item.getInt("listid");
								picInfo.code = item.getInt("code");
								picInfo.type = item.getInt("type");
								picInfo.pic = item.getString("pic");
								picInfos.add(picInfo);
							}
						}
						coverPicData.setPicInfos(picInfos);
						coverPicData.setUserId(data.getInt("userid"));
						coverPicData.setTotalVersion(data.getInt("total_ver"));	
						coverPicData.setPreTotalVersion(data.getInt("pre_total_ver"));
						coverPicData.setListCount(data.getInt("list_count"));
					} else {
						// A missing error_code is stored as 0.
						coverPicData.setErrorCode(response.optInt("error_code"));	
					}
												
				} catch (Exception e) {
					// Parse failures are reported as status -1 with error code -100, so callers
					// can tell them apart from server-side errors.
					coverPicData.setStatus(-1);
					coverPicData.setErrorCode(-100);
					e.printStackTrace();
				}
			}
		}
	}
}
