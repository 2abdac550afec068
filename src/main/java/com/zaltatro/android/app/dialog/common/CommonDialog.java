/*
 * General-purpose dialog built on a fixed layout with an optional title bar, a content text, a tip
 * text and OK/cancel buttons. The constructor sets the layout, which triggers the base classes'
 * view lookups, and hides the title bar until a title is given. Setters forward text to the views
 * and click listeners to the base class fields that the button handlers consult.
 */
package com.zaltatro.android.app.dialog.common;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.BaseButtonDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.R;

/**
 * 公用弹窗控件
 * 头部标题txt(没有即不显示)
 * 中间内容txt(可以设定)
 */
public class CommonDialog extends BaseButtonDialog {
	
	/**外框容器*/
	private View container;  
	/**标题栏整体*/
	protected View titleBar = null;  
	/**内容总文字*/
	protected TextView contentText;  
	/**内容提示文字*/
	protected TextView tipText;  

	public CommonDialog(Activity activity) {
		super(activity);
		DebugLog.logInfo("vz-KGCommonDialog", "1");
		// Setting the content runs onContentChanged in the base classes, so titleText and both
		// buttons exist before any setter here is used.
		setContentView(R.layout.common_dialog_layout);
		DebugLog.logInfo("vz-KGCommonDialog", "2");
		container = findViewById(R.id.common_dialog_container);
		DebugLog.logInfo("vz-KGCommonDialog", "3");
		titleBar = findViewById(R.id.common_dialog_title_bar);
		DebugLog.logInfo("vz-KGCommonDialog", "4");
		// Hidden by default so a dialog without a title shows no empty header.
		titleBar.setVisibility(View.GONE);
		DebugLog.logInfo("vz-KGCommonDialog", "5");
		contentText = (TextView) findViewById(R.id.common_dialog_content_text);
		tipText = (TextView) findViewById(R.id.common_dialog_tip_text);
		DebugLog.logInfo("vz-KGCommonDialog", "6");
	}
	
	public void setCancelText(String cancelText){
		cancelButton.setText(cancelText);
	}

	/**
	 * The listener runs inside the base class OK sequence, after the DataCallback and before
	 * dismissal.
	 */
	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	public void setTitleText(String title) {
		// Showing the bar here means setting a title is enough to make the header appear.
		titleBar.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		titleBar.setVisibility(View.VISIBLE);
		titleText.setText(resId);
	}

	public void setContentText(String content) {
		contentText.setText(content);
	}
}
