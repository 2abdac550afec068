/*
 * Binds the dialog frame's views once the layout is set and offers setters for the title, the
 * button texts and the button visibility. Each setter works on a field filled in onContentChanged,
 * so call it after setContentView with a layout that has the matching id.
 */
package com.zaltatro.android.common.dialog;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.shiqu.R;

/**
 * Activity shown as a dialog. Its content holds the dialog frame: the title
 * (R.id.common_dialog_title_text) and the OK / Cancel buttons (R.id.common_dialog_btn_ok,
 * R.id.common_dialog_btn_cancel), bound when the content is set. The buttons call
 * onOKButtonClick and onCancelButtonClick; Cancel closes the dialog.
 */
public class BaseDialogActivity extends DelegateActivity {
    private TextView titleView;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * The framework calls this after each setContentView, so switching layouts rebinds the new
     * frame's views; an id missing from the layout leaves its field null.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleView = (TextView) findViewById(R.id.common_dialog_title_text);
        okButton = (TextView) findViewById(R.id.common_dialog_btn_ok);
        cancelButton = (TextView) findViewById(R.id.common_dialog_btn_cancel);
        // The null checks let layouts without an OK or Cancel button still load.
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOKButtonClick(v);
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelButtonClick(v);
                }
            });
        }
    }

    protected void onOKButtonClick(View v) {
    }

    /**
     * A subclass that overrides this without calling super keeps the dialog open on Cancel.
     */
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
        // GONE rather than INVISIBLE, so a hidden button gives up its space in the layout.
        okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelBtnVisibility(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        // Maps to setFinishOnTouchOutside, so a touch outside finishes the whole activity, not
        // just a window.
        setFinishOnTouchOutside(cancel);
    }
}
