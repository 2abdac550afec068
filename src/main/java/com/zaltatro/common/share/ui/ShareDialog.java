/*
 * Shows a two-button confirmation dialog in the PopMenu style. Each press goes to the
 * ButtonClickListener before the dialog dismisses itself. The listener may be null, in which case
 * the buttons only dismiss. Both callbacks always receive null data, so listeners must not read
 * the Bundle.
 */
package com.zaltatro.common.share.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltatro.common.AppResources;

public class ShareDialog extends Dialog {

    protected Button okButton;
    protected Button cancelButton;
    private ButtonClickListener listener;

    public ShareDialog(Context context, ButtonClickListener buttonClickListener) {
        super(context, AppResources.StyleRes.PopMenu);
        setContentView(AppResources.LayoutRes.comm_dialog_layout);
        this.listener = buttonClickListener;

        okButton = (Button) findViewById(AppResources.IdRes.common_dialog_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onConfirm(null);
                }
                dismiss();
            }
        });

        cancelButton = (Button) findViewById(AppResources.IdRes.common_dialog_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCancel(null);
                }
                dismiss();
            }
        });
    }

    /**
     * Callbacks run before dismissal, so onCancel may finish the owning activity, as the share
     * page does.
     */
    public interface ButtonClickListener {
        public void onConfirm(Bundle data);

        public void onCancel(Bundle data);
    }

}
