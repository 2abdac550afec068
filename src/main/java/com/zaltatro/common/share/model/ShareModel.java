/*
 * Builds an ACTION_SEND intent limited to the Weibo package and starts it for a result. The later
 * activity result, or an intent carrying Weibo's error extras, is turned into a BaseResponse. That
 * response is delivered only to an activity that implements IWeiboHandler.Response.
 */
package com.zaltatro.common.share.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;

/**
 * Shares a text, with an image where one exists, to the Weibo app, and hands Weibo's answer to the
 * activity as an IWeiboHandler.Response: 0 sent, 1 cancelled, 2 failed.
 */
public class ShareModel {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	/**
	 * handleActivityResult reacts only to this code, so results for the host's other requests pass
	 * through untouched.
	 */
	private static final int REQUEST_CODE = 765;
	/** The result code Weibo's answer carries, when it comes back as a new intent. */
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";

	private final Activity activity;

	public ShareModel(Activity activity) {
		this.activity = activity;
	}

	public void share(String imagePath, String text) {
		// A null or empty path counts as no image and leads to a text-only share.
		share(TextUtils.isEmpty(imagePath) ? null : new File(imagePath), text);
	}

	public void share(File image, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A path to a file that does not exist also falls back to text/plain.
		if (image != null && image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// When no activity can take the intent, the answer is 2 (failed), carrying the
			// exception's message.
			respond(activity, 2, e.getMessage());
		}
	}

	public void handleIntent(Intent intent, Activity target) {
		if (intent != null && intent.hasExtra(EXTRA_ERR_CODE)) {
			// The default of 2 is used only if the extra is present but not an int.
			respond(target, intent.getIntExtra(EXTRA_ERR_CODE, 2), intent.getStringExtra(EXTRA_ERR_MSG));
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			// RESULT_OK maps to 0; any other result, RESULT_CANCELED included, maps to 1. data is
			// not read.
			respond(activity, resultCode == Activity.RESULT_OK ? 0 : 1, null);
		}
	}

	private static void respond(Activity target, int errCode, String errMsg) {
		// When the target does not implement the Response interface, the answer is dropped
		// silently.
		if (target instanceof IWeiboHandler.Response) {
			BaseResponse response = new BaseResponse();
			response.errCode = errCode;
			response.errMsg = errMsg;
			((IWeiboHandler.Response) target).onResponse(response);
		}
	}
}
