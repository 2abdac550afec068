package com.zaltatro.android.app.userfeedback.history.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.shiqu.R;

public class ContentDialog extends PopDialog {
	private TextView contentView;

	public ContentDialog(Context context) {
		super(context);
	}
	
	@Override
	protected View createBodyView() {
		View myView = LayoutInflater.from(getContext()).inflate(R.layout.setting_confirm_dialog_content_layout, null);
		contentView = (TextView) myView.findViewById(R.id.content_txt);
		
		return myView;
	}
	
	/**
	 * Writes into the view found in createBodyView, so call this only after the layout has been
	 * inflated; before that contentView is null.
	 */
	public void setContent(String content) {
		contentView.setText(content);
	}
}
