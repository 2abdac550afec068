/*
 * Collects a list id, type and weight from each playlist and posts them, encrypted, with the
 * caller's total version to the sort endpoint. The reply's per-playlist results that carry code 1
 * are collected into a SortResult. fetch makes a single attempt and calls parseResponse directly
 * rather than going through getResponseData. The Response decrypts with CloudCrypto.decrypt using
 * its own key and iv.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SortRequest {
	private int listFMVersion;

	private ArrayList<SortEntry> entries = null;

	public SortRequest(int listFMVersion) {
		entries = new ArrayList<SortEntry>();
		this.listFMVersion = listFMVersion;
	}

	/**
	 * Returns 0 while entries is null. Otherwise it counts only the playlists actually added.
	 */
	public int getEntryCount() {
		return entries != null ? entries.size() : 0;
	}

	/**
	 * A null playlist is skipped and does not raise the count. The playlist's weight becomes the
	 * entry's sort value.
	 */
	public void addPlaylist(Playlist playlist) {
		if (entries == null) {
			entries = new ArrayList<SortEntry>();
		}
		if (playlist != null) {
			SortEntry opFiles = new SortEntry();
			opFiles.listId = playlist.getListId();
			opFiles.type = playlist.getListType();
			opFiles.sort = playlist.getWeight();
			entries.add(opFiles);
		}
	}

	public SortResult fetch() {
		Request setfileReq = new Request();
		// The request's key and iv fields are read directly so the reply decrypts with the pair
		// used for the body.
		Response setfileRes = new Response(setfileReq.key, setfileReq.iv);
		SortResult setfile = new SortResult();
		try {
			RequestHelper.create().request(setfileReq, (ResponseHandler) setfileRes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setfileRes.parseResponse(setfile);
		return setfile;
	}

	/**
	 * Plain holder for one list id, type and sort value. SortRequest uses it for outgoing entries
	 * and SortResult for accepted ones.
	 */
	public static class SortEntry {
		public int listId;
		public int type;
		public int sort;
	}

	public class Request extends CloudRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				JSONObject postjsobj = new JSONObject();
				postjsobj.put("total_ver", listFMVersion);
				JSONArray jsonArray = new JSONArray();
				for (int i = 0, count = entries.size(); i < count; i++) {
					JSONObject info = new JSONObject();
					info.put("listid", entries.get(i).listId);
					info.put("type", entries.get(i).type);
					info.put("sort", entries.get(i).sort);
					jsonArray.put(info);
				}
				postjsobj.put("data", jsonArray);
				if (DebugLog.isDebugEnabled()) {
					DebugLog.logInfo("CloudMusicSortRequestor post",
							postjsobj.toString());
				}
				byte[] buffer = CloudCrypto.encrypt(postjsobj.toString(), "UTF-8",
						key, iv);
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
			return ConfigManager.getInstance().getString(ConfigKeys.CLOUD_PLAYLIST_SORT_URL);
		}
	}

	public class Response extends CloudResponse {

		private String responseJson = null;

		@Override
		public void setContext(byte[] content) {
			if (content != null && content.length > 0) {
				try {
					// Stores the decrypted reply. It stays null on an empty body or a decryption
					// failure, which makes parseResponse do nothing.
					responseJson = CloudCrypto.decrypt(content, "utf-8", key, iv);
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
			parseResponse((SortResult) obj);
		}

		/**
		 * Only replies with status 1 are parsed. The header fields are required through getInt.
		 * For each info element, only code 1 adds an entry; for example,
		 * [{code:1,...},{code:0,...}] adds just the first. A missing key stops the loop, and
		 * entries added before that point are kept.
		 */
		public void parseResponse(final SortResult dataobj) {
			try {
				if (responseJson != null) {
					if (DebugLog.isDebugEnabled()) {
						DebugLog.logInfo("CloudMusicSortRequestor response",
								responseJson);
					}
					JSONObject jobj = new JSONObject(responseJson);
					int nstatus = jobj.optInt("status");
					if (nstatus == 1) {
						JSONObject jdata = jobj.getJSONObject("data");
						{
							dataobj.setCmd((short) 144);
							dataobj.setUserId(jdata.getInt("userid"));
							dataobj.setTotalVersion(jdata.getInt("total_ver"));
							dataobj.setBaseVersion(jdata
									.getInt("pre_total_ver"));
							dataobj.setCount(jdata.getInt("list_count"));
							JSONArray infoArray = jdata.getJSONArray("info");
							int cnt = infoArray.length();
							for (int i = 0; i < cnt; i++) {
								JSONObject dobj = infoArray.getJSONObject(i);
								int status = dobj.getInt("code");
								if (status == 1) {
									int listId = dobj.getInt("listid");
									int type = dobj.getInt("type");
									int sort = dobj.getInt("sort");
									dataobj.addEntry(listId, type, sort);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.defaultRule;
		}

		/**
		 * Empty handlers: content and header errors do not alter the result.
		 */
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
