/*
 * Describes a multipart POST that uploads a lyric file together with string form fields. The URL
 * comes from the LYRIC_UPLOAD_URL config entry. The request sends no query string and no extra
 * headers. Its body is built from the parameter table, plus the file when it exists. LyricUploader
 * also calls getConfigKey to pick the sending channel.
 */
package com.zaltatro.framework.statistics.report;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.PathFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class LyricUploadRequest implements RequestPackage {

	private Hashtable<String, String> params;
	private String filePath;

	public LyricUploadRequest(Hashtable<String, String> params, String filePath) {
		this.params = params;
		this.filePath = filePath;
	}

	@Override
	public String getGetRequestParams() {
		return "";
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		MultipartEntity mpEntity = new MultipartEntity(); //文件传输

		// params must be non-null. Each entry becomes a UTF-8 text part; a part whose charset
		// lookup or encoding fails is printed and left out, while the rest are still added.
		Set<String> keys = params.keySet();
		for (String key : keys) {
			try {
			mpEntity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));
			} catch (IllegalCharsetNameException e) {
			    e.printStackTrace();
			} catch (UnsupportedCharsetException e) {
			    e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			}
		}
		File file = new PathFile(filePath);
		// A missing file is not an error, and the body then holds only the text parts.
		if (file.exists()) {
			mpEntity.addPart("upfile", new FileBody(file)); //file代表上传文件
		}
		return mpEntity;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString(getConfigKey());
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.LYRIC_UPLOAD_URL;
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

	@Override
	public String getRequestModuleName() {
		return "exception";
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}
}
