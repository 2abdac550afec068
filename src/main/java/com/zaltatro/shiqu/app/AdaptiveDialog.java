/*
 * Base dialog that places a subclass's content layout inside a shared root holding a background
 * image and a content container, and keeps the background image the same size as the content. The
 * constructor inflates both layouts, prepares the window, then installs the root as the content
 * view. show registers a pre-draw listener on the root that copies the content container's
 * measured size onto the background and reports each new size to onPreDrawSizeChanged. dismiss
 * unregisters that listener. Both methods also toggle the global showing flag in UserSettings.
 */
package com.zaltatro.shiqu.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.R;

public abstract class AdaptiveDialog extends Dialog {
    private static final String TAG = AdaptiveDialog.class.getSimpleName();
    protected Context context;
    private ViewGroup rootLayer;
    private ImageView backgroundLayer;
    private ViewGroup contentLayer;
    private ViewGroup customContent;

    /**
     * getLayoutResId and setupWindow are called from here, before a subclass's own field
     * initializers run, so their overrides must not depend on subclass instance fields.
     */
    protected AdaptiveDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflateLayout();
        setupWindow(context);
        super.setContentView(getRootLayer(), createLayoutParams());
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.shiqu_dialog_layout, null);

        ImageView background = (ImageView) root.findViewById(R.id.backgroungLayer);

        ViewGroup content = (ViewGroup)root.findViewById(R.id.contentLayer);

        rootLayer = root;
        backgroundLayer = background;
        contentLayer = content;

        customContent = (ViewGroup) inflater.inflate(getLayoutResId(), null);

        // The subclass layout is added with width MATCH_PARENT (-1) and height WRAP_CONTENT (-2),
        // so the content container's measured height follows the custom content.
        if (customContent != null)
            contentLayer.addView(customContent, -1, -2);
    }

    protected abstract int getLayoutResId();
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    protected ViewGroup getRootLayer() {
        return this.rootLayer;
    }

    /**
     * These hold the last size copied to the background and both start at 0. A zero size is
     * rejected before the comparison, so the first nonzero measurement always counts as a change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            DebugLog.logError(TAG, "onPreDraw");

            if ((contentLayer != null) && (backgroundLayer != null)) {
                int contentWidth = contentLayer.getMeasuredWidth();
                int contentHeight = contentLayer.getMeasuredHeight();

                // Returning false cancels this draw pass, so nothing is drawn until the content
                // container has been measured.
                if ((contentWidth == 0) || (contentHeight == 0)) {
                    DebugLog.logError(TAG, "width = 0 Or height = 0, return");
                    return false;
                } else {
                    // setLayoutParams requests a new layout, which leads to another pre-draw, and
                    // skipping unchanged sizes ends that cycle. For example, content measured at
                    // 600x400 resizes the background once, and the next pass at 600x400 does
                    // nothing.
                    if ((lastWidth == contentWidth) && (lastHeight == contentHeight)) {
                        DebugLog.logError(TAG, "no ui change, return.");
                    } else {
                        ViewGroup.LayoutParams params = backgroundLayer.getLayoutParams();
                        params.width = contentWidth;
                        params.height = contentHeight;
                        backgroundLayer.setLayoutParams(params);
                        lastWidth = contentWidth;
                        lastHeight = contentHeight;
                        onPreDrawSizeChanged(lastWidth, lastHeight);
                    }
                }
            } else {
                DebugLog.logError(TAG, "mContentLayer == null Or mBackgroundLayer == null");
            }

            return true;
        }
    };

    /**
     * Hook for subclasses; the listener ignores the returned value.
     */
    protected boolean onPreDrawSizeChanged(int width, int height) {
        DebugLog.logError(TAG, "onDialogPreDraw:" + width + "x" + height);
        return false;
    }

    private boolean ready = true;
    /**
     * A context that is not an Activity has no activity window token, so the window is switched to
     * the system-alert type.
     */
    protected void setupWindow(Context context) {
        if (isNotActivity(context)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    @Override
    public void dismiss() {
        // The showing flag and the listener are reset first, so they clear even when
        // super.dismiss throws.
        DebugLog.logError(TAG, "removeOnPreDrawListener");
        UserSettings.setShowing(false);
        rootLayer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            DebugLog.logError(TAG, "dialog.dismiss() cast an Exception : " + e.toString());
        }
    }

    @Override
    public void show() {
        DebugLog.logError(TAG, "addOnPreDrawListener");
        // Registering before super.show lets the listener catch the first pre-draw of the new
        // window.
        rootLayer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        super.show();
        // The flag is set only after super.show returns, so it stays false if showing throws.
        UserSettings.setShowing(true);
    }

    private boolean isNotActivity(Context context) {
        return !(context instanceof Activity);
    }
}
