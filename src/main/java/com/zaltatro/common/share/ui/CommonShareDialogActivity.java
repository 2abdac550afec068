/*
 * Shows an editable share text and an optional preview image, then posts them through ShareApi
 * with an access token loaded from SinaTokenStore. The text starts from the intent's "text" extra
 * and is capped at 140 by countChars weighting, and the remaining allowance is shown as the text
 * changes. Pressing share checks the network and the login, shows the sending indicator and calls
 * doShare. ShareCallback reports back through handler: success shows a toast and closes the page,
 * while failure shows a toast and lets the user retry. Closing while sending asks for confirmation
 * through ShareDialog.
 */
package com.zaltatro.common.share.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.sdk.weibo.api.ShareCallback;
import com.zaltatro.common.sdk.weibo.api.client.ShareApi;
import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.common.useraccount.SinaTokenStore;
import com.zaltatro.common.useraccount.auth.AccessToken;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.BitmapCompressor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.File;

public class CommonShareDialogActivity extends AbsFrameworkActivity {
	private String shareText;// 分享的内容
	private String filePath;// 分享图片的路径

	private TextView countText;// 记录文字个数的文本控件
	private EditText contentEdit;// 编辑框
	/**
	 * Kept so that onDestroy can dismiss it if it is still showing.
	 */
	private ShareDialog shareDialog;
	/**
	 * 发送状态
	 */
	private boolean sending = false;// 是否正在发送

	/**
	 * Bound to the thread that created the activity, so ShareCallback results may arrive from any
	 * thread. Both results hide the sending indicator first, and results that reach a finishing
	 * activity are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			findViewById(AppResources.IdRes.sending_toast_id)
					.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:// 分享成功
				sending = false;
				Toast.makeText(KGCommonApplication.getAppContext(),
						AppResources.StringIds.share_success,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 2:// 分享失败
				sending = false;
				Toast.makeText(KGCommonApplication.getAppContext(),
						AppResources.StringIds.share_failure,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	// 分享回调接口
	private ShareCallback shareCallback = new ShareCallback() {
		@Override
		public void onComplete(String value) {
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onError(Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.comm_dialog_share_activity);
		shareText = getIntent().getStringExtra("text");
		filePath = getIntent().getStringExtra("filePath");
		// The filePath extra must be present, since equals on a missing extra throws
		// NullPointerException; a bare "/" is treated as having no image.
		if (filePath.equals("/")) {
			filePath = "";
		}
		initViews();
	}

	private void initViews() {
		// title bar相关
		AppInfoUtils.setupTitleBar(
				findViewById(AppResources.IdRes.share_title_bar_container),
				getActivity());
		// 有多少文字
		countText = (TextView) findViewById(AppResources.IdRes.share_text_number);
		contentEdit = (EditText) findViewById(AppResources.IdRes.share_text_content);
		contentEdit.addTextChangedListener(new TextWatcher() {

			int selectionStart;
			int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is captured before any deletion so the cursor can be put back
				// after the loop below shifts it.
				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();
				contentEdit.removeTextChangedListener(this);// 避免一直触发监听器
				// Removes the character before the cursor, together with any selected range, or the
				// last character once the cursor is at the start, until the text counts 140 or
				// less. A paste that reaches 141 loses its last character.
				while (countChars(s.toString()) > 140) { // 文字超过最大长度，删除光标前的
					if (selectionStart > 0) {
						s.delete(selectionStart - 1, selectionEnd);
						selectionStart--;
						selectionEnd--;
					} else {
						s.delete(s.length() - 1, s.length());
					}
				}
				contentEdit.setSelection(selectionStart);
				contentEdit.addTextChangedListener(this);
				updateCountText();
			}
		});
		// Setting the text runs afterTextChanged, so an overlong shared text is trimmed and the
		// counter is filled in before the user types.
		contentEdit.setText(shareText);
		// 设置光标在文字尾部
		Editable etext = contentEdit.getText();
		Selection.setSelection(etext, etext.length());

		Button shareBtn = (Button) findViewById(AppResources.IdRes.comm_share_title_bar_btn_go);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShareClick(v);
			}
		});
		ImageButton closeBtn = (ImageButton) findViewById(AppResources.IdRes.comm_share_title_bar_btn_back);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a send is pending, only Cancel in the dialog closes the page; Confirm just
				// keeps it open. The soft keyboard is hidden either way.
				if (sending) {
					shareDialog = new ShareDialog(CommonShareDialogActivity.this, new ShareDialog.ButtonClickListener() {

						@Override
						public void onConfirm(Bundle data) {
						}

						@Override
						public void onCancel(Bundle data) {
							finish();
						}
					});
					shareDialog.show();
				} else {
					finish();
				}
				AppInfoUtils.hideSoftInput(getActivity());
			}
		});

		if (FileUtils.pathExists(filePath)) { // 图片正常
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Decodes at half the width and height, a quarter of the pixels. A file that cannot be
			// decoded leaves the image view as it was.
			option.inSampleSize = 2;
			
			Bitmap bitmap = BitmapFactory.decodeFile(filePath,option);
			if (bitmap != null) {
				ImageView imgView = (ImageView) findViewById(AppResources.IdRes.share_img_id);
				imgView.setImageBitmap(bitmap);
			}
		}

		// 设置背景色
		findViewById(AppResources.IdRes.share_title_bar_id).setBackgroundColor(
				SkinBackgrounds.getTitleBarColor(getActivity()));
	}

	/**
	 * 计算字符串长度(1到126之间的字符计为0.5，其余计为1，结果四舍五入)
	 */
	private long countChars(CharSequence str) {
		int i;
		double len = 0;
		// Example: "abc" is 1.5 and rounds to 2, and a single "a" rounds up to 1. The limit of 140
		// therefore allows 280 ASCII characters or 140 others; char 0 counts as a full 1.
		for (i = 0; i < str.length(); i++) {
			int c = str.charAt(i);
			if (c > 0 && c < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void updateCountText() {
		// Shows the remaining allowance; for example, 5 ASCII letters weigh 2.5, which rounds to 3
		// and shows 137.
		countText.setText(String.valueOf(140 - getCurrentCount()) + "字");
	}

	private long getCurrentCount() {
		return countChars(contentEdit.getText().toString());
	}

	protected void onShareClick(View v) {
		// If the network or the login check fails, sending stays false and the indicator stays
		// hidden.
		if (!NetworkUtils
				.isNetworkKnown(getApplicationContext())) {
			Toast.makeText(KGCommonApplication.getAppContext(),
					AppResources.StringIds.comm_no_network,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 未登录时跳转登录
		if (!UserSettings.isServiceOnline()) {
			AppInfoUtils.showLogin(getActivity());
			return;
		}
		((View) findViewById(AppResources.IdRes.sending_toast_id))
				.setVisibility(View.VISIBLE);
		// Stays true until handler receives a result, which makes the close button ask for
		// confirmation.
		sending = true;
		doShare();
		AppInfoUtils.hideSoftInput(getActivity());
	}

	/**
	 * Posts text only when the file is missing, or when compression returns null or runs out of
	 * memory. Otherwise it posts the compressed bitmap, limited to five times
	 * BitmapCompressor.smallFileSize.
	 */
	private void doShare() {
		AccessToken accessToken = SinaTokenStore
				.load(this);
		ShareApi shareApi = new ShareApi(this, accessToken);
		File f = new PathFile(filePath);
		String content = contentEdit.getText().toString();

		if (!f.exists()) {
			shareApi.postText(content, "", "", shareCallback);
		} else {
			Bitmap bm = null;
			try {
				bm = BitmapCompressor.loadCompressedBitmap(
						filePath,
						BitmapCompressor.smallFileSize * 5L);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				DebugLog.logError(
						"CommonShareDialogActivity", filePath
								+ " decode oom.");
			}

			if (bm != null) {
				shareApi.postWithImage(content, bm, "", "", shareCallback);
			} else {
				// 图片不可用，单独分享文字
				shareApi.postText(content, "", "", shareCallback);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps its window from outliving the activity;
		// any failure there is ignored.
		if (shareDialog != null && shareDialog.isShowing()) {
			try {
				shareDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
