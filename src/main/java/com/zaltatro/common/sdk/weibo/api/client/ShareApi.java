/*
 * Builds one form-encoded body from the account's token, the status text, the coordinates and,
 * when given, the picture, then POSTs it to the status URL read from ConfigManager. The reply
 * body, or the failure, goes to the ShareCallback. The two public methods differ only in whether a
 * picture is passed, and both end in the same private post.
 */
package com.zaltatro.common.sdk.weibo.api.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.sdk.weibo.api.ShareCallback;
import com.zaltatro.common.useraccount.auth.AccessToken;
import com.zaltatro.common.utils.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a status, with an image or not, to Weibo's status API on behalf of the signed-in account.
 * Runs on the calling thread and answers through the callback.
 */
public class ShareApi {

	private final AccessToken accessToken;

	public ShareApi(Context context, AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void postText(String status, String lat, String lon, ShareCallback callback) {
		// A null image is what makes post leave the pic field out.
		post(status, null, lat, lon, callback);
	}

	public void postWithImage(String status, Bitmap image, String lat, String lon, ShareCallback callback) {
		post(status, image, lat, lon, callback);
	}

	private void post(String status, Bitmap image, String lat, String lon, ShareCallback callback) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// A null AccessToken does not fail the post; the access_token field is then sent with
			// an empty value.
			form.append("access_token=").append(EncodeUtils.encode(accessToken == null ? "" : accessToken.getAccessToken()));
			form.append("&status=").append(EncodeUtils.encode(status));
			form.append("&lat=").append(EncodeUtils.encode(lat)).append("&long=").append(EncodeUtils.encode(lon));
			if (image != null) {
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				// The bitmap is always sent as JPEG at quality 80, whatever format it came from.
				image.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
				// NO_WRAP keeps the Base64 text on one line, and the URL-encoding after it keeps
				// characters such as '+', '/' and '=' from breaking the form.
				form.append("&pic=").append(EncodeUtils.encode(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
			}
			connection = (HttpURLConnection) new URL(ConfigManager.getInstance().getConfig(ConfigKeys.WEIBO_STATUS_URL)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// Codes below 400 are read from the normal stream and the rest from the error stream,
			// which may be null and then gives an empty body.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reading stops as soon as read returns 0 or -1.
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			if (code >= 400) {
				// A 403 reply, for example, reaches onError as an Exception with the message "HTTP
				// 403: " followed by the reply body.
				callback.onError(new Exception("HTTP " + code + ": " + body.toString("UTF-8")));
			} else {
				callback.onComplete(body.toString("UTF-8"));
			}
		} catch (Exception e) {
			// Failures while building the form, connecting or reading all end here instead of
			// propagating to the caller.
			callback.onError(e);
		} finally {
			if (connection != null) {
				// Runs after success and failure alike, so the connection is released on every
				// path that opened one.
				connection.disconnect();
			}
		}
	}
}
