/*
 * Shows a dialog telling the user that their account was signed in on another phone. The dialog
 * has a re-login button, a cancel button, and an underlined link at the end of the message that
 * opens the account screen for a password change. onCreate builds the dialog and then posts the
 * matching status-bar notice through LogoutNotifier. onDestroy removes that notice. Both buttons
 * and the link finish the activity.
 */
package com.zaltatro.framework.useraccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.useraccount.activity.UserAccountActivity;
import com.zaltatro.shiqu.R;

/**
 * 被其他设备踢下去的时候显示提示。
 */
public class LogoutDialogActivity extends BaseDialogActivity {
	/**
	 * Holds this activity so that the anonymous span below can reach resources and start
	 * activities.
	 */
	private Context activityContext;
	protected TextView contentText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		this.setContentView(R.layout.common_dialog_layout);
		setupDialogContent();
		LogoutNotifier.showLogoutNotification(this);
	}

	private void setupDialogContent() {
		contentText = (TextView) findViewById(R.id.common_dialog_content_text);
		// 设置对话框标题
		((TextView)findViewById(R.id.common_dialog_title_text)).setText("退出登录提醒");
		((TextView)findViewById(R.id.common_dialog_title_text)).setTextColor(activityContext
				.getResources().getColor(R.color.theme_color_0_default));
		// 设置对话框的确定和取消按钮
		this.setOKBtnText("重新登录");
		this.setCancelText("取消");
		
		String str = "修改密码";
		// The link text is appended after this text, so "修改密码" continues the last sentence.
		String content = "你的乐听账号已在其他手机登录\n\n如非本人操作，请及时";
		contentText.setText(content);
		SpannableString spStr = new SpannableString(str);		
		// 添加修改密码的点击响应
		spStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent dialogIntent = new Intent(activityContext, UserAccountActivity.class);
				// Passes a boolean extra for UserAccountActivity to read. The dialog is then
				// finished so it does not stay behind the account screen.
				dialogIntent.putExtra("go_to_modify_password", true);
				activityContext.startActivity(dialogIntent);
				LogoutDialogActivity.this.finish();
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(activityContext
						.getResources().getColor(R.color.theme_color_0_default));
				ds.setUnderlineText(true);
			}
		}, 0, str.length(), 33);
		
		// A transparent highlight avoids a coloured flash behind the link when it is tapped.
		contentText.setHighlightColor(0);
		contentText.append(spStr);
		// Without LinkMovementMethod, the TextView passes no taps to the ClickableSpan.
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onCancelButtonClick(View v) {
		super.onCancelButtonClick(v);
		LogoutDialogActivity.this.finish();
	}

	@Override
	protected void onOKButtonClick(View v) {
		super.onOKButtonClick(v);
		LogoutDialogActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// The notice posted in onCreate is removed before the activity is torn down.
		LogoutNotifier.cancelLogoutNotification(this);
		super.onDestroy();
	}
}
