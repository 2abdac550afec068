package com.zaltatro.android.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.shiqu.R;

/**
 * Activity shown as a dialog: a title, the subclass's content and OK / Cancel buttons. The
 * buttons call onOKButtonClick and onCancelButtonClick; Cancel closes the dialog.
 */
public class BaseDialogActivity extends DelegateActivity {
    private TextView titleView;
    private ViewGroup body;
    private TextView okButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_dialog_activity);
        titleView = (TextView) findViewById(R.id.common_dialog_title_text);
        body = (ViewGroup) findViewById(R.id.common_dialog_activity_body);
        okButton = (TextView) findViewById(R.id.common_dialog_btn_ok);
        cancelButton = (TextView) findViewById(R.id.common_dialog_btn_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButtonClick(v);
            }
        });
    }

    /**
     * The layout goes into the dialog's body, between the title and the buttons.
     */
    @Override
    public void setContentView(int layoutResID) {
        body.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, body, true);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        body.removeAllViews();
        body.addView(view);
        onContentChanged();
    }

    protected void onOKButtonClick(View v) {
    }

    protected void onCancelButtonClick(View v) {
        finish();
    }

    public void setCommonTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCommonTitle(int resId) {
        titleView.setText(resId);
    }

    public void setOKBtnText(CharSequence text) {
        okButton.setText(text);
    }

    public void setOKBtnText(int resId) {
        okButton.setText(resId);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setOKBtnVisibility(boolean visible) {
        okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelBtnVisibility(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        setFinishOnTouchOutside(cancel);
    }
}
