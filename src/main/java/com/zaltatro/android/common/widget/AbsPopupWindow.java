/*
 * showAsDropDown runs a fixed sequence: onPreShow, then onBindActionItems with the shared item
 * list, then onMeasureContent with the anchor's screen rect when a content view exists, then the
 * show itself, then onPostShow. dismiss wraps the platform dismiss between onPreDismiss and
 * onPostDismiss. The gravity decides between absolute placement at a computed y and the platform's
 * own drop-down.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltatro.common.widget.ActionItem;

import java.util.ArrayList;

/**
 * A popup shown under an anchor view. Subclasses give its content (setContentLayout), bind their
 * action items, measure the content against the anchor's screen rect and place it with
 * setGravity / setYPosition; the pre/post hooks run around showing and dismissing.
 */
public abstract class AbsPopupWindow extends PopupWindow {
    private final Context context;
    /**
     * The same list is passed to onBindActionItems on every show, and this class never clears it.
     */
    private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
    private View contentView;
    /**
     * NO_GRAVITY keeps the platform drop-down; any other value makes showAsDropDown call
     * showAtLocation instead.
     */
    private int gravity = Gravity.NO_GRAVITY;
    private int yPosition;
    private boolean yFromBottom;

    public AbsPopupWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public Context getContext() {
        return context;
    }

    public void setContentLayout(int layoutId) {
        // Inflated with no parent, so the layout params on the file's root view are not applied.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
    }

    public View findView(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Top of the popup on the screen; fromBottom counts it from the screen's bottom instead.
     */
    public void setYPosition(int y, boolean fromBottom) {
        this.yPosition = y;
        this.yFromBottom = fromBottom;
    }

    protected abstract void onBindActionItems(ArrayList<ActionItem> items);

    protected abstract void onMeasureContent(Rect anchorRect, View content);

    protected abstract void onPreShow();

    protected abstract void onPostShow();

    protected abstract void onPreDismiss();

    protected abstract void onPostDismiss();

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        onPreShow();
        onBindActionItems(actionItems);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());
        if (contentView != null) {
            onMeasureContent(anchorRect, contentView);
        }
        // Gravity and y are read only after onMeasureContent has run, so a subclass can set them
        // there for this show.
        if (gravity != Gravity.NO_GRAVITY) {
            // For example, a screen height of 1920 with setYPosition(300, true) gives y = 1620;
            // yoff is then added to whichever y results.
            int y = yFromBottom ? context.getResources().getDisplayMetrics().heightPixels - yPosition : yPosition;
            showAtLocation(anchor, gravity, xoff, y + yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
        onPostShow();
    }

    @Override
    public void dismiss() {
        onPreDismiss();
        super.dismiss();
        onPostDismiss();
    }
}
