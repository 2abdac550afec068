/*
 * Lays out a top bar. Two required fixed children, named by the mtl_left and mtl_right attributes,
 * sit at the edges with widths taken from attributes; the other children are spread around the
 * horizontal center; and the last child is an indicator placed under the selected item. The
 * constructor checks the IDs, onFinishInflate resolves the views, and onMeasure computes the
 * shared item width and centerX, which onLayout then uses. setSelectViewId must run before a
 * layout pass for the indicator to be placed, and updateSkin shows or hides that indicator
 * depending on the skin.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.DebugLog;

public class MainTopLayout extends ViewGroup implements SkinWidget {

    private int leftId, rightId;
    private int offset = 0;
    /**
     * Becomes true once the indicator has been placed and is never reset, so later layout passes
     * leave the indicator's frame as it is.
     */
    private boolean hasAnimated = false;
    private View leftView, rightView;

    /**
     * Set by setSelectViewId and read in onLayout to shift the indicator.
     */
    private View selectedView;//选中的item的view

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    private final Path centerPath = new Path();

    private float arcRadius;
    private int leftWidth;
    private int rightWidth;
    private int itemWidth;
    private int itemMargin;
    private int centerX;
    private int paddingLeft;
    private int paddingRight;

    public MainTopLayout(Context context) {
        super(context);
    }

    public MainTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.MainTopLayout);

        // Dimensions are truncated to whole pixels.
        leftWidth = (int) a.getDimension(AppResources.Styleable.MainTopLayout_mtl_leftWidth, 0);
        rightWidth = (int) a.getDimension(AppResources.Styleable.MainTopLayout_mtl_rightWidth, 0);
        itemMargin = (int) a.getDimension(AppResources.Styleable.MainTopLayout_mtl_itemMargin, 0);
        paddingLeft = (int) a.getDimension(AppResources.Styleable.MainTopLayout_mtl_paddingLeft, 0);
        paddingRight = (int) a.getDimension(AppResources.Styleable.MainTopLayout_mtl_paddingRight, 0);

        leftId = a.getResourceId(AppResources.Styleable.MainTopLayout_mtl_left, 0);
        // Both IDs are required and must differ; otherwise inflation fails here.
        if (leftId == 0) {
            throw new IllegalArgumentException(
                    "The left attribute is required and must refer "
                            + "to a valid child.");
        }


        rightId = a.getResourceId(AppResources.Styleable.MainTopLayout_mtl_right, 0);
        if (rightId == 0) {
            throw new IllegalArgumentException(
                    "The right attribute is required and must refer "
                            + "to a valid child.");
        }

        if (leftId == rightId) {
            throw new IllegalArgumentException(
                    "The left and right attributes must refer "
                            + "to different children.");
        }

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Resolved here because the children do not exist yet while the constructor runs.
        leftView = findViewById(leftId);
        if (leftView == null) {
            throw new IllegalArgumentException(
                    "The left attribute is must refer to an"
                            + " existing child.");
        }

        rightView = findViewById(rightId);
        if (rightView == null) {
            throw new IllegalArgumentException(
                    "The right attribute is must refer to an"
                            + " existing child.");
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With a minimum of 0, the bar takes the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        arcRadius = (height / 2f) / (float) Math.tan(75.0 / 180.0 * Math.PI);
        //左右控件的宽高已经固定
        leftView.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        rightView.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), heightMeasureSpec);

        // Every non-fixed child counts as an item, the indicator included, minus the GONE ones.
        // Example: a bar 1080 wide, fixed widths 120 + 120 and two tabs plus the indicator give 3
        // items and an itemWidth of 840 / 3 = 280. Hiding the indicator in deep skin makes it 420.
        int itemCount = Math.max(childCount - 2, 1);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isFixedChild(child)) {
                continue;
            }

            if (child.getVisibility() == GONE) {
                itemCount--;
            }
        }
        itemWidth = (width - (leftWidth + rightWidth)) / itemCount;
        centerX = width / 2;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isFixedChild(child)) {
                continue;
            } else {
                //不是最后一个item
                if (i < childCount - 1) {
                    // GONE items are measured at exactly zero width; visible ones may end up
                    // narrower than itemWidth.
                    if (child.getVisibility() == GONE) {
                        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), heightMeasureSpec);
                    } else {
                        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
                    }
                }

                // The indicator's height is capped at the bar's height, while the other items
                // receive the parent's height spec unchanged.
                if (isLastChild(i)) {
                    child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                }

            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int parentWidth = right - left;
        int parentHeight = bottom - top;

        final View leftView = this.leftView;
        int leftWidth = leftView.getMeasuredWidth();
        // Padding applies only to the fixed children; the middle items are placed from centerX
        // alone.
        leftView.layout(0 + paddingLeft, 0, leftWidth + paddingLeft, parentHeight);

        final View rightView = this.rightView;
        int rightWidth = rightView.getMeasuredWidth();
        rightView.layout(parentWidth - rightWidth - paddingRight, 0, parentWidth - paddingRight, parentHeight);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isFixedChild(child)) continue;

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (i < childCount - 1) {
                // Positions are counted back from the last index, using each child's own width.
                // Example with centerX 540, width 280, margin 20 and five children whose tabs are
                // at 2 and 3: index 2 gets l = 540 - 280 + 140 + 0 = 400, and index 3 gets l = 540
                // + 0 + 140 + 20 = 700.
                int l = centerX + (i - childCount + 2) * width + (width / 2) + (itemMargin) * (i - childCount + 3);
                child.layout(l, 0, l + width, parentHeight);
            }

            // Runs for the last child only, a single time, and only once a selection exists. It
            // requires a child with the ID top_ting_layout as the base.
            if (isLastChild(i) && !hasAnimated && selectedView != null) {
                hasAnimated = true;
                View initView = findViewById(AppResources.IdRes.top_ting_layout);
                int mLeftBase = initView.getLeft();

                // 底部指示条居中于初始item
                int childLeft = mLeftBase + (initView.getMeasuredWidth() - width) / 2 - offset;
                DebugLog.logInfo("MainTopLayou", "childLeft: " + (childLeft - offset));
                child.layout(childLeft, parentHeight - height, childLeft + width, parentHeight);
                // The indicator stays framed under the base item and is moved by translation; with
                // the selected item at left 700 and the base at 400, it shifts by 300 pixels.
                int childRelativeLeft = selectedView.getLeft() - initView.getLeft();
                // 平移到选中的item下方
                child.setTranslationX(childRelativeLeft);
            }
        }

    }

    private boolean isFixedChild(View child) {
        return child == leftView || child == rightView;
    }

    private boolean isLastChild(int position) {
        return position == (getChildCount() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Only updates the selection state and selectedView. It requests no layout and, after the
     * indicator's first placement, does not move it. The indicator is deselected too unless its ID
     * matches.
     */
    public void setSelectViewId(int selectViewId) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (isFixedChild(child)) continue;

            if (child.getId() == selectViewId) {
                child.setSelected(true);
                selectedView = child;
            } else {
                child.setSelected(false);
            }
        }
    }


    /**
     * Treats the last child as the underline, whatever view it is.
     */
    @Override
    public void updateSkin() {
        View lastChild = getChildAt(getChildCount() - 1);
        setUnderlineVisible(lastChild);
    }

    /**
     * Setting the view to GONE also removes it from the item count on the next measure, which
     * widens the other items.
     */
    public void setUnderlineVisible(View child) {
        if (child == null) {
            return;
        }

        if (SkinSettings.isDeepSkin()) {
            child.setVisibility(View.GONE);
        } else {
            child.setVisibility(View.VISIBLE);
        }
    }
}
