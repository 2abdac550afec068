/*
 * Sends one playlist's ordered files (file id plus sort weight) to the cloud file-list endpoint as
 * an encrypted POST and turns the decrypted reply into a FileListResult. Callers build it with the
 * list id, list version and type, call addFile once per file, then call fetch. fetch creates the
 * inner Request and hands that request's key and iv to the inner Response, so the reply is
 * decrypted with the pair the body was encrypted with. The request is tried at most twice, and
 * parsing runs afterwards in every case.
 */
package com.zaltatro.framework.mymusic.cloudsync;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class FileListRequest {
	private int userId;
	private int listId;
	private int listFMVersion;

	private int type;
	private int fileCount;

	/**
	 * fileIds and weights are parallel lists: index i in both describes the same file, so they
	 * must always be appended together.
	 */
	private List<Integer> fileIds = null;

	private List<Integer> weights = null;

	public FileListRequest(int userid, int listid, int listfmversion, int type) {
		userId = userid;
		listId = listid;
		listFMVersion = listfmversion;
		this.type = type;
		if (fileIds == null) {
			fileIds = new ArrayList<Integer>(1);
		}
		if (weights == null) {
			weights = new ArrayList<Integer>(1);
		}
	}

	/**
	 * Appends the file and its weight at the same index of both lists, then refreshes fileCount
	 * from the list size. For example, three calls give a fileCount of 3. It returns true on every
	 * call.
	 */
	public boolean addFile(int fileid, int weight) {
		if (fileIds == null) {
			fileIds = new ArrayList<Integer>(1);
		}
		fileIds.add(new Integer(fileid));
		weights.add(new Integer(weight));
		fileCount = fileIds.size();
		return true;
	}

	public int getListId() {
		return listId;
	}

	public int getListFMVersion() {
		return listFMVersion;
	}

	public int getFileCount() {
		return fileCount;
	}

	/**
	 * If the first request throws, onRequestFailed is called and exactly one more attempt is made.
	 * getResponseData runs whatever the outcome, so a failed exchange returns a FileListResult
	 * with its fields at their defaults.
	 */
	public FileListResult fetch() {
		Request req = new Request();
		ResponseHandler rep = new Response(req.getKey(), req.getIv());
		FileListResult df = new FileListResult();
		try {
			RequestHelper.create().request(req, rep);
		} catch (Exception e) {
			e.printStackTrace();
			req.onRequestFailed();
			// retry once after a failed attempt
			try {
				RequestHelper.create().request(req, rep);
			} catch (Exception e2) {
				e2.printStackTrace();
				req.onRequestFailed();
			}
		}
		rep.getResponseData(df);
		return df;
	}

	private class Request extends CloudRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity entity = null;
			try {
				JSONObject postjsobj = new JSONObject();
				postjsobj.put("listid", getListId());
				postjsobj.put("list_ver", getListFMVersion());
				postjsobj.put("type", type);

				JSONArray jsonArray = new JSONArray();
				for (int i = 0, count = fileIds.size(); i < count; i++) {
					JSONObject info = new JSONObject();
					info.put("fileid", fileIds.get(i));
					info.put("sort", weights.get(i));
					jsonArray.put(info);
				}
				postjsobj.put("data", jsonArray);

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
			return ConfigManager.getInstance().getString(ConfigKeys.CLOUD_FILE_LIST_URL);
		}
	}

	private class Response extends CloudResponse {

		/**
		 * Holds the decrypted reply text. It stays null when the body is empty or decryption
		 * throws, and then parseResponse does nothing.
		 */
		private String responseJson;

		@Override
		public void setContext(byte[] content) {
			if (content != null && content.length > 0) {
				try {
					responseJson = decrypt(content);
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
			parseResponse((FileListResult) obj);
		}

		/**
		 * Fills the result only when the top-level status is 1. The data fields are read with
		 * getInt/getJSONArray, which throw when a key is missing; the catch then stops parsing,
		 * and setters already applied stay applied. For example, a reply without "info" still sets
		 * the count and both versions but adds no file ids. Each info element appends its fileid
		 * and its sort in reply order.
		 */
		public void parseResponse(FileListResult dataobj) {
			if (responseJson != null) {
				try {
					int fileid;
					int weightid;

					JSONObject jobj = new JSONObject(responseJson);
					int nstatus = jobj.optInt("status");
					if (nstatus == 1) {
						JSONObject jdata = jobj.getJSONObject("data");
						{
							dataobj.setCmd((short) 144);

							dataobj.setUserId(jdata.getInt("userid"));
							dataobj.setListId(jdata.getInt("listid"));
							dataobj.setCount(jdata.getInt("count"));

							dataobj.setListFMVersion(jdata.getInt("list_ver"));
							dataobj.setBaseListFMVersion(jdata
									.getInt("pre_list_ver"));

							JSONArray infoArray = jdata.getJSONArray("info");
							int cnt = infoArray.length();
							for (int i = 0; i < cnt; i++) {
								JSONObject dobj = infoArray.getJSONObject(i);
								fileid = dobj.getInt("fileid");
								dataobj.addFileId(fileid);
								weightid = dobj.getInt("sort");
								dataobj.addWeightId(weightid);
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
		 * Both error callbacks are empty, so content and header errors leave the result untouched.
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
