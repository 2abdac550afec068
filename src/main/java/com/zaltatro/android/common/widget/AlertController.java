/*
 * AlertParams.apply copies a builder's values into the controller's private fields. installContent
 * then builds the layout in code: a title view, the message when it is not empty, the custom view
 * if there is one, and a button row, which it sets as the window content. It requests
 * FEATURE_NO_TITLE, which the platform accepts only before content is set on the window, so
 * installContent must run before anything else sets that content. setTitle works on either side of
 * installContent: before, it only stores the title; after, it also updates the view.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds and runs the content of an alert dialog: title, message or custom view, and up to two
 * buttons that call their listener and then dismiss the dialog.
 */
public class AlertController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;

    /**
     * These fields are written only by AlertParams.apply, except title, which setTitle also
     * writes.
     */
    private CharSequence title;
    private CharSequence message;
    private View view;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private TextView titleView;

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            // An empty or null title hides the view, so no blank line takes up space.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void installContent() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels: at density 2.0 the padding is 32 px, and the message gets 16
        // px above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF222222);
        root.addView(titleView);
        // Applies the stored title now that titleView exists, which also sets its visibility.
        setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(0xFF444444);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(messageView);
        }
        if (view != null) {
            root.addView(view);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Negative is added first, so it sits to the left of positive. A button whose text is
        // empty is skipped, so the row can hold zero, one or two buttons.
        addButton(buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons);
        window.setContentView(root);
    }

    private void addButton(LinearLayout parent, CharSequence text, final DialogInterface.OnClickListener listener,
            final int which) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog is dismissed after it in either case.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        // Width 0 with weight 1 splits the row equally, so two buttons each take half.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void onStart() {
    }

    /**
     * Returns false, reporting the key as not handled here; onKeyUp does the same, and onStart
     * does nothing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * What a Builder collects before create() applies it.
     */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public View view;
        public boolean viewSpacingSpecified;
        /**
         * cancelable starts as true; every other field starts null or false.
         */
        public boolean cancelable = true;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Copies only the title, message, view and the two buttons. onCancelListener,
         * onKeyListener, viewSpacingSpecified and cancelable are not copied here.
         */
        public void apply(AlertController controller) {
            controller.title = title;
            controller.message = message;
            controller.view = view;
            controller.positiveText = positiveButtonText;
            controller.positiveListener = positiveButtonListener;
            controller.negativeText = negativeButtonText;
            controller.negativeListener = negativeButtonListener;
        }
    }
}
