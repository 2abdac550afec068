/*
 * Sends a playlist's descriptive fields with the caller's total version to the playlist-info
 * endpoint as an encrypted POST and parses the decrypted reply into a PlaylistInfoResult. fetch
 * pairs a Request with a Response built from that request's key and iv. It makes a single attempt
 * with no retry and no onRequestFailed call, then parses whatever reply text was stored.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class PlaylistInfoRequest {
	private int userId;
	private int lmVersion;
	private Playlist playlist;

	public PlaylistInfoRequest(int userid, int lmversion, Playlist playList) {
		userId = userid;
		lmVersion = lmversion;
		this.playlist = playList;
	}

	/**
	 * An exception from the request is only printed. getResponseData still runs, so the caller
	 * always gets a result object, which stays at its defaults when no usable reply arrived.
	 */
	public PlaylistInfoResult fetch() {
		Request req = new Request();
		ResponseHandler rep = new Response(req.getKey(), req.getIv());
		PlaylistInfoResult df = new PlaylistInfoResult();
		try {
			RequestHelper.create().request(req, rep);
		} catch (Exception e) {
			e.printStackTrace();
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
				postjsobj.put("total_ver", lmVersion);
				postjsobj.put("name", playlist.getName());
				postjsobj.put("type", playlist.getListType());
				postjsobj.put("source", playlist.getListSource());
				postjsobj.put("list_create_userid", playlist.getCreateUserId());
				postjsobj.put("list_create_listid", playlist.getCreateListId());

				// the body is encrypted with the request's own key and iv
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
			return ConfigManager.getInstance().getString(ConfigKeys.CLOUD_PLAYLIST_INFO_URL);
		}
	}

	public class Response extends CloudResponse {

		/**
		 * Holds the decrypted reply. It stays null on an empty body or a decryption failure, which
		 * makes parseResponse a no-op.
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
			parseResponse((PlaylistInfoResult) obj);
		}

		/**
		 * Requires two gates: the top-level status must be 1 and info.code must be 1. The version
		 * and count fields use getInt and throw when missing. Most info fields use
		 * optInt/optString, so a missing key gives 0 or an empty string. name uses getString
		 * instead, and because it is set after the fields above it, a missing name leaves those
		 * earlier values applied while pic, tags and intro stay unset.
		 */
		public void parseResponse(final PlaylistInfoResult dataobj) {
			if (strsrc != null) {
				try {
					JSONObject jobj = new JSONObject(strsrc);
					int nstatus = jobj.optInt("status");
					if (nstatus == 1) {
						JSONObject jdata = jobj.getJSONObject("data");
						JSONObject jlstinfo = jdata.getJSONObject("info");
						{
							int status = jlstinfo.getInt("code");
							if (status == 1) {
								dataobj.setCmd((short) 144);
								dataobj.setUserId(jdata.getInt("userid"));
								dataobj.setLMVersion(jdata.getInt("total_ver"));
								dataobj.setBaseLMVersion(jdata.getInt("pre_total_ver"));
								dataobj.setLMCount(jdata.getInt("list_count"));
								dataobj.setListId(jlstinfo.optInt("listid"));
								dataobj.setSort(jlstinfo.optInt("sort"));
								dataobj.setType(jlstinfo.optInt("type"));
								dataobj.setSource(jlstinfo.optInt("source"));
								dataobj.setListVersion(jlstinfo.optInt("list_ver"));
								dataobj.setCreateUserId(jlstinfo.optInt("list_create_userid"));
								dataobj.setCreateListId(jlstinfo.optInt("list_create_listid"));
								dataobj.setCreateUserName(jlstinfo.optString("list_create_username"));
								dataobj.setName(jlstinfo.getString("name"));
								dataobj.setPic(jlstinfo.optString("pic"));
								dataobj.setTags(jlstinfo.optString("tags"));
								dataobj.setIntro(jlstinfo.optString("intro"));
							}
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

		/**
		 * Empty handlers: header and content errors do not change the result.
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
