/*
 * Asks the playlist-sync endpoint to register one playlist (list id and type) against the caller's
 * total version, using an encrypted POST. The reply carries the server's new and previous total
 * versions and its list count, which go into a PlaylistSyncResult. As with the file-list request,
 * fetch calls onRequestFailed after a throw and retries exactly once, then always parses.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.cloudsync.crypto.CloudCrypto;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class PlaylistSyncRequest {
	private int userId;
	private int lmVersion;
	private Playlist playlist;
	private List<Object> entries = null;

	public PlaylistSyncRequest(int userid, int lmversion, Playlist playList) {
		userId = userid;
		lmVersion = lmversion;
		this.playlist = playList;
		if(entries == null){
			entries = new ArrayList<Object>(1);
		}
	}

	/**
	 * The Response gets this request's key and iv so the reply decrypts with the same pair.
	 * getResponseData runs after both attempts even if both failed, leaving the result at its
	 * defaults.
	 */
	public PlaylistSyncResult fetch() {
		Request req = new Request();
		ResponseHandler rep = new Response(req.getKey(), req.getIv());
		PlaylistSyncResult df = new PlaylistSyncResult();
		try {
			RequestHelper.create().request(req, rep);
		} catch (Exception e) {
			req.onRequestFailed();
			e.printStackTrace();
			// retry once after a failed attempt
			try {
				RequestHelper.create().request(req, rep);
			} catch (Exception e2) {
				req.onRequestFailed();
				e2.printStackTrace();
			}
		}
		rep.getResponseData(df);
		return df;
	}

	public class Request extends CloudRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				JSONObject postjsobj = new JSONObject();
				postjsobj.put("listid", playlist.getListId());
				postjsobj.put("total_ver", lmVersion);
				postjsobj.put("type", playlist.getListType());
				byte[] buffer = CloudCrypto.encrypt(postjsobj.toString(), "UTF-8", key, iv);
				ByteArrayBuffer buf = new ByteArrayBuffer(16);
				buf.append(buffer, 0, buffer.length);
				entity = new ByteArrayEntity(buf.toByteArray());
			} catch (Exception e) {
				if (DebugLog.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "CloudMusic";
		}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getString(ConfigKeys.CLOUD_PLAYLIST_SYNC_URL);
		}
	}

	public class Response extends CloudResponse {

		/**
		 * Holds the decrypted reply. It stays null on an empty body or a decryption failure.
		 */
		private String strsrc = null;

		@Override
		public void setContext(byte[] content) {
			if (content != null && content.length > 0) {
				try {
					strsrc = decrypt(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public Response(String key, String iv) {
			super(key, iv);
		}

		@Override
		public void getResponseData(Object obj) {
			parseResponse((PlaylistSyncResult) obj);
		}

		/**
		 * Applies only when status is 1. userid, total_ver, pre_total_ver and list_count are read
		 * in that order with getInt. If a key is missing, parsing stops there and the earlier
		 * setters remain applied.
		 */
		public void parseResponse(final PlaylistSyncResult dataobj) {
			if (strsrc != null) {
				try {
					JSONObject jobj = new JSONObject(strsrc);
					int nstatus = jobj.optInt("status");
					if (nstatus == 1) {
						JSONObject jdata = jobj.getJSONObject("data");
						{
							dataobj.setCmd((short) 144);
							dataobj.setUserId(jdata.getInt("userid"));
							dataobj.setLMVersion(jdata.getInt("total_ver"));
							dataobj.setBaseLMVersion(jdata.getInt("pre_total_ver"));
							dataobj.setLMCount(jdata.getInt("list_count"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.defaultRule;
		}

		@Override
		public void onContentException(int netException, String url, int statusCode,
				byte[] content) {
		}

		@Override
		public void onHeaderException(int eCode, String statusLine,
				int statusCode, Header[] headers) {
		}

	}
}
