package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A popup menu of action items shown next to an anchor view. Before each show the anchor's
 * screen rectangle is taken (mRect), the items are handed to populateActionItems and the content
 * is measured in onMeasureAndLayout, which sets the gravity and the top (setWidgetSpecs); show
 * then places the window at the given left x.
 */
public abstract class KGPopupWindow extends PopupWindow {

    private final Context context;
    private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();

    /** The anchor's rectangle on screen. */
    protected Rect mRect = new Rect();

    private int gravity = Gravity.TOP | Gravity.LEFT;
    private int top;
    private boolean dismissOnClick = true;

    public KGPopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(getScreenWidth());
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Context getContext() {
        return context;
    }

    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(context).inflate(layoutResId, null));
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    protected int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void addActionItem(ActionItem item) {
        actionItems.add(item);
    }

    public void clearAllActionItems() {
        actionItems.clear();
    }

    public boolean getDismissOnClick() {
        return dismissOnClick;
    }

    protected void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The window's top; above is kept for a window shown above its anchor (not used here).
     */
    protected void setWidgetSpecs(int top, boolean above) {
        this.top = top;
    }

    /**
     * Takes the anchor's place on screen, fills the items in and measures the content.
     */
    protected void initAnchorView(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        mRect.set(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
        populateActionItems(actionItems);
        onMeasureAndLayout(mRect, getContentView());
    }

    /**
     * Shows the window with its left edge at x.
     */
    public void show(View anchorView, int x) {
        if (mRect.isEmpty()) {
            initAnchorView(anchorView);
        }
        prepareAnimationStyle();
        showArrow();
        showAtLocation(anchorView, (gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT, x, top);
        mRect.setEmpty();
        onShow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDismiss();
    }

    protected void onDismiss() {
    }

    protected void onShow() {
    }

    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
    }

    protected void populateActionItems(ArrayList<ActionItem> actionItems) {
    }

    protected void prepareAnimationStyle() {
    }

    protected void showArrow() {
    }
}
