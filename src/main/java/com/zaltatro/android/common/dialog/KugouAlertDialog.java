/*
 * An alert dialog whose layout and key handling are delegated to AlertController. The dialog
 * creates the controller from its window at construction and installs the content in onCreate. It
 * forwards onStart and lets the controller handle key events first. The nested Builder collects
 * the title, message, buttons, listeners and an optional custom view in AlertParams. create
 * applies them to a new dialog, and show also displays it.
 */
package com.zaltatro.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.common.widget.AlertController;
import com.zaltatro.shiqu.R;

public class KugouAlertDialog extends Dialog implements DialogInterface {

    /**
     * Bound to this dialog's window, so it is created in the constructor after super has set that
     * window up.
     */
    private AlertController alertController;

    protected KugouAlertDialog(Context context) {
        this(context, R.style.Kugou_Theme_Dialog);
    }

    protected KugouAlertDialog(Context context, int theme) {
        super(context, theme);
        alertController = new AlertController(context, this, getWindow());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Passes the title to the controller as well, so a title set after creation reaches it
        // too.
        alertController.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installing here rather than in the constructor means values applied by Builder.create
        // are already in the controller when the content is built.
        alertController.installContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        alertController.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true return from the controller consumes the key; otherwise normal Dialog handling
        // runs.
        if(alertController.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(alertController.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }
    
    public static class Builder {

        private final AlertController.AlertParams params;

        public Builder(Context context) {
            params = new AlertController.AlertParams(context);
        }
        
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }
        
        /**
         * The text is resolved from the resource id immediately, using the context held in params.
         */
        public Builder setPositiveButton(int textId,final OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text,final OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setOnCancelListener(final OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setCustomView(View view) {
            params.view = view;
            params.viewSpacingSpecified = false;
            return this;
        }
        
        public KugouAlertDialog create(){
            // Uses the one-argument constructor, so built dialogs always get the default dialog
            // theme.
            final KugouAlertDialog dialog = new KugouAlertDialog(params.context);
            params.apply(dialog.alertController);
            // The cancelable flag and key listener come straight from params; a null key listener
            // leaves the dialog's own unchanged.
            dialog.setCancelable(params.cancelable);
            dialog.setOnCancelListener(params.onCancelListener);
            if(params.onKeyListener != null){
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can keep it and dismiss it later.
         */
        public KugouAlertDialog show(){
            KugouAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
        
    }
}
