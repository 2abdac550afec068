/*
 * Hosts one content view that can be swiped sideways between three pages: page 0, the resting
 * middle page 1 and page 2. The horizontal scroll is drawn as a rotation of the whole card about a
 * pivot far below it. onInterceptTouchEvent and onTouchEvent use the sliding mode, touch mode and
 * ignored or disallowed views to decide whether a drag may start, then follow the finger within
 * the page bounds and, on release, pick a target page from offset, velocity and distance.
 * setCurrentItemInternal turns a page into a scroll offset and either jumps there or starts the
 * shared Scroller, whose frames computeScroll applies until completeScroll settles the state.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.KeyEventCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * PlayerCard主要负责提供动画操作的Container
 */
public class PlayerCard extends ViewGroup {

    void log(String text) {
        DebugLog.logError("playerFramework", "PlayerCard-->log," + text);
    }

    /**
     * Static, so shared by every PlayerCard. getCardWidth overwrites it with the width-to-card
     * ratio of whichever instance computed last, and the interpolator scales animation time by it.
     */
    private static float interpolationScale = 1.0f;

    /**
     * 滑动的方式
     */
    public static final int SLIDINGMODE_LEFT = 0;
    public static final int SLIDINGMODE_RIGHT = 1;
    public static final int SLIDINGMODE_LEFT_RIGHT = 2;

    /**
     * Positions are page indices 0 to 2. onPageSelected fires when a new page is chosen, before
     * any animation; onPageScrollEnded fires after a settle that ends on a different page than
     * before.
     */
    public interface OnPageChangeListener {

        public void onPageScrollStateChanged(PlayerCard pc, int state);

        public void onPageScrolled(PlayerCard pc, int position, float positionOffset,
                int positionOffsetPixels);

        public void onPageSelected(PlayerCard pc, int previousPosition, int position);

        public void onPageScrollEnded(PlayerCard pc, int previousPosition, int position);
    }

    private OnPageChangeListener pageChangeListener;
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * LEFT reveals only page 0 (negative scroll), RIGHT only page 2 (positive scroll) and
     * LEFT_RIGHT both. The mode decides the allowed drag direction, the drag bounds, page
     * resolution and page offsets.
     */
    private int slidingMode;

    public void setSlidingMode(int type) {
        // Any other value throws, including a bad pc_slidingMode attribute read in the
        // constructor.
        if (type != SLIDINGMODE_LEFT && type != SLIDINGMODE_RIGHT && type != SLIDINGMODE_LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMode must be SLIDINGMODE_LEFT, SLIDINGMODE_RIGHT, "
                    + "or SLIDINGMODE_LEFT_RIGHT");
        }
        this.slidingMode = type;
    }

    public int getSlidingMode() {
        return slidingMode;
    }

    /**
     * 触发的方式
     */
    public static final int TOUCHMODE_FULLSCREEN = 2;
    public static final int TOUCHMODE_MARGIN = 1;
    public static final int TOUCHMODE_NONE = 0;
    /**
     * FULLSCREEN lets a drag start anywhere outside ignored views, MARGIN only inside the edgeSlop
     * strip, and NONE never lets a touch start a drag.
     */
    private int touchMode;

    public void setTouchMode(int type) {
        if (type != TOUCHMODE_FULLSCREEN && type != TOUCHMODE_MARGIN && type != TOUCHMODE_NONE) {
            throw new IllegalStateException("TouchMode must be set to either" +
                    "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
        this.touchMode = type;
    }

    public int getTouchMode() {
        return touchMode;
    }

    /**
     * The single child. Every layout, bound and offset calculation reads it; the constructor
     * always sets one, so it is present before measure or touch.
     */
    private View content;

    @Override
    public void addView(View child) {
        // Replaces rather than adds: existing children are removed first, so the group holds at
        // most this one view and content refers to it. A failure during removal is logged and
        // ignored.
        try {
            super.removeAllViews();
        }catch (Exception e){
            DebugLog.logError("jdoe",e.getMessage()+"");
        }
        content = child;
        super.addView(content);
    }

    @Override
    public void removeView(View view){
        try {
            super.removeView(view);
        }catch (Exception e){
            DebugLog.logError("jdoe",e.getMessage()+"");
        }
    }

    public void setContent(int resId) {
        long elapseTime=SystemClock.elapsedRealtime();
        // Inflated without a parent, so the XML root's layout attributes are not turned into
        // layout params; the elapsed time is logged.
        setContent(LayoutInflater.from(getContext()).inflate(resId, null));
        DebugLog.logDebug("exit","PlayerCard.setContent时长:"+(SystemClock.elapsedRealtime()-elapseTime));
        log("PlayerCard.setContent时长:"+(SystemClock.elapsedRealtime()-elapseTime));
    }

    public void setContent(View v) {
        addView(v);
    }

    public View getContent() {
        return content;
    }

    private NinePatchDrawable shadowDrawable;
    /**
     * Set the drawable used for the shadow. Only a NinePatchDrawable
     * is used; other drawables are ignored.
     */
    public void setShadowDrawable(int resId) {
        setShadowDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Set the drawable used for the shadow. Only a NinePatchDrawable
     * is used; other drawables are ignored.
     */
    public void setShadowDrawable(Drawable d) {
        // Other drawable types leave the current shadow unchanged. The nine-patch padding is
        // copied into shadowPadding so drawShadow can enlarge the bounds past the view edges by
        // that much.
        if (d instanceof NinePatchDrawable) {
            shadowDrawable = (NinePatchDrawable) d;
            shadowDrawable.getPadding(shadowPadding);
            invalidate();
        }
    }

    /**
     * When false, both touch handlers return at once, so no drag starts; programmatic page changes
     * still work.
     */
    private boolean slidingEnabled = true;

    public void setSlidingEnabled(boolean b) {
        slidingEnabled = b;
    }

    /**
     * True on either side page. Every touch path checks this and declines, so a drag can only
     * begin from the middle page; leaving a side page takes setCurrentItem or a key.
     */
    public boolean isAtEdgePage() {
        if(currentItem == 0 || currentItem == 2)
            return true;
        return false;
    }

    private int cardWidth;

    public int getCardWidth() {
        // Computed lazily and cached once positive: ratio = degrees of atan(1.5w / 2h) divided by
        // 90, and cardWidth = w / ratio, rounded. Example: w 1080, h 1920 gives atan(0.421875) ≈
        // 22.88°, ratio ≈ 0.254, cardWidth ≈ 4249. Before layout w is 0, so 0/0 gives NaN, which
        // casts to 0; the value stays unset and is retried on the next call.
        if (cardWidth <= 0) {
            double w = content.getWidth();
            double h = content.getHeight();
            
            double degrees = Math.toDegrees(Math.atan(1.5 * w / (2 * h))) / 90.0;
            interpolationScale = (float) degrees;
            double width = content.getWidth() / degrees;

            cardWidth = (int)(width + 0.5);
        }

        return cardWidth;
    }

    private float cardDegrees;

    public float getCardDegrees() {
        // Unset or non-positive values fall back to 90, the rotation reached when the card has
        // scrolled a full cardWidth.
        if (cardDegrees <= 0) {
            cardDegrees = 90.0f;
        }

        return cardDegrees;
    }

    /**
     * Areas where a FULLSCREEN drag must not start. The given list is stored by reference.
     */
    private List<View> ignoredViews;
    public void setIgnoredViews(ArrayList<View> views) {
        ignoredViews = views;
    }

    /**
     * Builds the descendant's hit rectangle in this view's coordinates. It starts from the rect in
     * the descendant's own parent, then for each ancestor below this group adds that ancestor's
     * position in its parent minus its scroll. The view must lie inside this group.
     */
    private void getDescendantRect(View descendant, Rect out) {
        descendant.getHitRect(out);

        ViewParent currentParent = descendant.getParent();
        while (currentParent != null
                && currentParent != this) {
            View view = (View) currentParent;
            Rect unexpandedRect = new Rect();
            view.getHitRect(unexpandedRect);
            out.left += unexpandedRect.left - view.getScrollX();
            out.right += unexpandedRect.left - view.getScrollX();
            out.top += unexpandedRect.top - view.getScrollY();
            out.bottom += unexpandedRect.top - view.getScrollY();
            currentParent = currentParent.getParent();
        }
    }

    /**
     * Compared against the raw event coordinates, which are relative to this view. Returns true on
     * the first ignored view whose area holds the touch.
     */
    private boolean isTouchInIgnoredView(MotionEvent ev) {
        if(ignoredViews != null) {
            Rect rect = new Rect();

            for (View view : ignoredViews) {
                getDescendantRect(view, rect);
                if(rect.contains((int)ev.getX(), (int)ev.getY()))
                    return true;
            }
        }

        return false;
    }

    private List<View> disallowedViews;
    public void addDisallowedView(View v) {
        // The list is created on first use, and a view already present is not added twice.
        if(disallowedViews == null)
            disallowedViews = new ArrayList<View>();

        if(!disallowedViews.contains(v))
            disallowedViews.add(v);
    }

    private boolean isTouchInDisallowedView(MotionEvent ev) {
        if(disallowedViews != null) {
            Rect rect = new Rect();

            for (View view : disallowedViews) {
                // Unlike ignored views, null and non-visible entries are skipped here.
                if(view!=null&& view.getVisibility()==VISIBLE) {
                    getDescendantRect(view, rect);
                    if (rect.contains((int) ev.getX(), (int) ev.getY()))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * touchX already includes the scroll offset. LEFT accepts [left, left + edgeSlop], RIGHT
     * accepts [right - edgeSlop, right] and LEFT_RIGHT either strip. Example at density 3:
     * edgeSlop is 144 px, so with content at 0, LEFT accepts x 0 to 144.
     */
    private boolean isInEdgeZone(int touchX) {
        int left = content.getLeft();
        int right = content.getRight();

        if (slidingMode == SLIDINGMODE_LEFT) {
            if ((touchX < left) || (touchX > left + edgeSlop))
                return false;
            else
                return true;
        }else if (slidingMode == SLIDINGMODE_RIGHT) {
            if ((touchX > right) || (touchX < right - edgeSlop))
                return false;
            else
                return true;
        }else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            if (((touchX < left) || (touchX > left + edgeSlop)) && 
                    ((touchX > right) || (touchX < right - edgeSlop)))
                return false;
            else
                return true;
        }

        return false;
    }

    private boolean isTouchInDragZone(MotionEvent ev) {
        // The scroll is added so the x matches content positions for isInEdgeZone.
        int touchX = (int) (ev.getX() + currentScrollX);

        if(isAtEdgePage())
            return false;

        if(touchMode == TOUCHMODE_FULLSCREEN) {
            if(isTouchInIgnoredView(ev))
                return false;

            return true;
        }else if(touchMode == TOUCHMODE_MARGIN){
            return isInEdgeZone(touchX);
        }

        return false;
    }

    /**
     * A true result makes onInterceptTouchEvent decline the event. It is true in FULLSCREEN when
     * the touch is in a visible disallowed view and in MARGIN when the touch is in the edge strip;
     * it is never true in NONE or on a side page.
     */
    private boolean isTouchBlocked(MotionEvent ev) {
        int touchX = (int) (ev.getX() + currentScrollX);

        if(isAtEdgePage())
            return false;

        boolean lslidingEnabled = true;
        if(touchMode == TOUCHMODE_FULLSCREEN) {
            lslidingEnabled = isTouchInDisallowedView(ev);
        }else if(touchMode == TOUCHMODE_MARGIN){
            lslidingEnabled = isInEdgeZone(touchX);
        }else{
            lslidingEnabled = false;
        }

        return lslidingEnabled;
    }

    public void setDisAllowedView(View leftDC) {
        addDisallowedView(leftDC);
    }

    /**
     * dx is finger motion, new x minus old. LEFT allows only a rightward finger (dx > 0), which
     * scrolls toward page 0; RIGHT allows only leftward, toward page 2; LEFT_RIGHT allows either.
     * No direction is allowed on a side page.
     */
    private boolean canDragInDirection(float dx) {
        if(isAtEdgePage())
            return false;

        if(slidingMode == SLIDINGMODE_LEFT) {
            return dx > 0;
        }else if(slidingMode == SLIDINGMODE_RIGHT) {
            return dx < 0;
        }else if(slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            return true;
        }

        return false;
    }

    /**
     * Low end of the drag range in scroll pixels: one cardWidth left of the content edge for modes
     * that reveal page 0, else the edge itself. With content at 0 and LEFT_RIGHT, the full range
     * is [-cardWidth, +cardWidth].
     */
    private int getLeftBound() {
        if(slidingMode == SLIDINGMODE_LEFT) {
            return content.getLeft() - getCardWidth();
        }else if(slidingMode == SLIDINGMODE_RIGHT) {
            return content.getLeft();
        }else if(slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            return content.getLeft() - getCardWidth();
        }

        return 0;
    }

    private int getRightBound() {
        if(slidingMode == SLIDINGMODE_LEFT) {
            return content.getLeft();
        }else if(slidingMode == SLIDINGMODE_RIGHT) {
            return content.getLeft() + getCardWidth();
        }else if(slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            return content.getLeft() + getCardWidth();
        }

        return 0;
    }

    /**
     * Page indices 0 to 2, both starting at the middle page. previousItem holds the page left by
     * the last setCurrentItemInternal; the interpolator and onPageScrollEnded read it.
     */
    private int previousItem = 1;
    private int currentItem = 1;

    private boolean firstLayout = true;
    /**
     * Mirror of the last x given to scrollTo, used by touch-zone tests and drawing.
     */
    private float currentScrollX = 0;
    private float initialMotionX;

    /**
     * Position of the last motion event.
     */
    private float lastMotionX;
    private float lastMotionY;

    /**
     * Set when a settle starts (or an instant zero-distance one); completeScroll does its work
     * only while this is set, then clears it.
     */
    private boolean scrollInProgress;

    private Scroller scroller;
    private boolean scrollingCacheEnabled;

    // 标识是否在drag
    private boolean dragging;
    private boolean unableToDrag;

    /**
     * Pixel thresholds filled in by initView from the system configuration and the screen density.
     */
    private int touchSlop;
    private int minFlingDistance;
    private int minimumFlingVelocity;
    protected int maximumFlingVelocity;
    private int edgeSlop;
    /**
     * INVALID_POINTER when no gesture is tracked; determineDrag does nothing then.
     */
    protected int activePointerId = INVALID_POINTER;
    protected VelocityTracker velocityTracker;
    protected static final int INVALID_POINTER = -1;

    // 滚动的回掉函数
    private final Interpolator interpolator = new Interpolator() {
        // Sampled by the Scroller each frame. When moving from the middle page to a side page, t
        // is first scaled by interpolationScale, so only the early part of the curve is used: with
        // scale 0.254 the output at the end of the duration is 1 - 0.746^5 ≈ 0.77, and the
        // Scroller then places the view at its final position once the duration has passed. Other
        // moves use the full curve.
        public float getInterpolation(float t) {
            if((previousItem == 1 && currentItem == 0)
                    || (previousItem == 1 && currentItem == 2)) {
                t *= interpolationScale;
            }

            // Quintic ease-out: (t - 1)^5 + 1 runs from 0 at t = 0 to 1 at t = 1, fast at first
            // and slow at the end.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * initView runs first so the scroller and slop values exist before the attributes trigger
     * setContent. The defaults are LEFT_RIGHT and FULLSCREEN, and an empty FrameLayout is used
     * when no content layout is given, so content is never null after construction.
     */
    public PlayerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PlayerCard);
        int slidingMode = a.getInt(AppResources.Styleable.PlayerCard_pc_slidingMode, SLIDINGMODE_LEFT_RIGHT);
        setSlidingMode(slidingMode);

        int touchMode = a.getInt(AppResources.Styleable.PlayerCard_pc_touchMode, TOUCHMODE_FULLSCREEN);
        setTouchMode(touchMode);

        int res = a.getResourceId(AppResources.Styleable.PlayerCard_pc_viewContent, -1);
        if(res != -1)
            setContent(res);
        else
            setContent(new FrameLayout(context));

        res = a.getResourceId(AppResources.Styleable.PlayerCard_pc_shadowDrawable, -1);
        if(res != -1)
            setShadowDrawable(res);

        a.recycle();
    }

    void initView () {
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final Context context = getContext();

        // The Scroller uses the custom interpolator. Example at density 2: minFlingDistance is 50
        // px and edgeSlop is 96 px.
        scroller = new Scroller(context, interpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        
        final float density = context.getResources().getDisplayMetrics().density;
        minFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        edgeSlop = (int) (DEFAULT_EDGE_MARGIN * density);
    }

    private static final int DEFAULT_EDGE_MARGIN = 48;
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips

    private Rect shadowPadding = new Rect();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes the next onLayout reapply the current page's scroll offset after the view is
        // reattached.
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The group takes the size its parent offers (0 when unspecified). The content is then
        // measured EXACTLY to that size, because a positive child dimension yields an exact spec.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        final int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width);
        final int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
        content.measure(contentWidth, contentHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Make sure scroll position is set correctly.
        if (w != oldw) {
            // A width change ends any animation and jumps straight to the current page's offset.
            completeScroll();
            scrollTo(getScrollXForPage(currentItem), getScrollY());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        // The content always fills the group at the origin; pages are shown only by scrolling and
        // rotating, never by moving the child.
        content.layout(0, 0, width, height);

        // Only on the first layout after attach, so later layouts keep a drag or settle position.
        if(firstLayout) 
            scrollTo(getScrollXForPage(currentItem), getScrollY());
        firstLayout = false;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and reports progress; an
        // unchanged position sets the state to idle but frames keep being posted. Once the
        // Scroller is done, completeScroll clears the state and fires the end callback.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                dispatchPageScrolled(x);
            } else {
                setScrollState(SCROLL_STATE_IDLE);
            }

            // Keep on drawing until the animation has finished.
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }

        // Done with scroll, clean up state.
        completeScroll();
    }

    @Override
    public void scrollTo(int x, int y) {
        // All scrolling passes through here, which keeps currentScrollX equal to the real scroll
        // x.
        super.scrollTo(x, y);
        currentScrollX = x;
    }

    private void dispatchPageScrolled(int xpos) {
        // Reports the position and fraction of the view width, not of cardWidth. Example: width
        // 1080 and xpos 1620 give position 1, offsetPixels 540, offset 0.5. Negative x truncates
        // toward zero, so -540 gives position 0 and offset -0.5. Requires a non-zero width, since
        // integer division by 0 throws.
        int widthWithMargin = getWidth();
        final int position = xpos / widthWithMargin;
        final int offsetPixels = xpos % widthWithMargin;
        final float offset = (float) offsetPixels / widthWithMargin;

        if(pageChangeListener != null)
            pageChangeListener.onPageScrolled(this, position, offset, offsetPixels);
    }

    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Indicates that the pager is in an idle, settled state. The current page
     * is fully in view and no animation is in progress.
     */
    public static final int SCROLL_STATE_IDLE = 0;

    /**
     * Indicates that the pager is currently being dragged by the user.
     */
    public static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * Indicates that the pager is in the process of settling to a final position.
     */
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Does nothing for the same state. Any non-idle state gives the children hardware layers when
     * allowed, and idle removes them; the listener is told afterwards.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        setChildrenLayerType(newState != SCROLL_STATE_IDLE);

        if(pageChangeListener != null)
            pageChangeListener.onPageScrollStateChanged(this, newState);
    }

    public int getScrollState() {
        return scrollState;
    }

    private void completeScroll() {
        // Only clears the flag unless a settle is running. A running settle aborts the Scroller,
        // which jumps to the final position; the view is snapped there, the state goes idle, and
        // onPageScrollEnded fires when the page changed.
        boolean needPopulate = scrollInProgress;

        if (needPopulate) {
            // Done with scroll, no longer want to cache view drawing.
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }

            setScrollState(SCROLL_STATE_IDLE);

            if(pageChangeListener != null && previousItem != currentItem)
                pageChangeListener.onPageScrollEnded(this, previousItem, currentItem);
        }

        scrollInProgress = false;
    }

    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

    /**
     * Like {@link View#scrollBy}, but scroll smoothly instead of immediately.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0) {
            // Nothing to do.
            setScrollingCacheEnabled(false);
            return;
        }

        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Zero distance still passes through completeScroll with the flag set, so callers get the
        // idle state and, when the page index changed, onPageScrollEnded, without any animation.
        if (dx == 0 && dy == 0) {
            scroller.startScroll(sx, sy, 0, 0, 0);
            scrollInProgress = true;
            completeScroll();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        setScrollingCacheEnabled(true);
        setScrollState(SCROLL_STATE_SETTLING);
        scrollInProgress = true;

        final int width = getWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth *
                distanceInfluence(distanceRatio);

        // distance is half the width plus half the width times distanceInfluence of the moved
        // fraction, capped at 1. With a velocity, duration = 4 * round(1000 * distance / velocity)
        // ms; without one it is MAX_SETTLE_DURATION, and no result exceeds 400 ms. Example: width
        // 1080 and dx 540 give fraction 0.5, influence 0, distance 540; at 8000 px/s that is 4 *
        // 68 = 272 ms, while at 2000 px/s 1080 ms is capped to 400.
        int duration = 0;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            int pageDuration = (int) ((pageDelta + 1) * 100);
            duration = MAX_SETTLE_DURATION;
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);

        scroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }


    private static final int MAX_SETTLE_DURATION = 400; // ms
    /**
     * Maps the scrolled distance ratio onto a sine curve, used by
     * {@link #smoothScrollTo} to compute the settle duration.
     */
    float distanceInfluence(float f) {
        // Zero at f = 0.5, negative below and positive above, so a move of less than half a width
        // shortens the effective distance and a longer move lengthens it.
        return (float) Math.sin((float) ((f - 0.5f) * 0.4712389167638204));
    }

    void setCurrentItemInternal(int item, boolean smoothScroll,
            boolean always, int velocity) {
        // The same-page check uses the raw index before clamping. always = true (on touch release
        // or cancel) re-runs the settle even for the current page, which snaps a partly dragged
        // card back.
        if (!always && currentItem == item) {
            setScrollingCacheEnabled(false);
            return;
        }

        log("setCurrentItemInternal-->mCurItem=" + currentItem);
        item = resolvePage(item);
        // Selection is reported only when the resolved page differs. previousItem is overwritten
        // even when the page stays the same, so the interpolator and end callback compare against
        // the page just left.
        boolean dispatchSelected = currentItem != item;

        previousItem = currentItem;
        currentItem = item;

        final int destX = getScrollXForPage(currentItem);
        // Listeners hear the selection before the view starts to move.
        if (dispatchSelected && pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(this, previousItem, currentItem);
        }

        if (smoothScroll) {
            smoothScrollTo(destX, 0, velocity);
        } else {
            completeScroll();
            scrollTo(destX, 0);
        }
    }

    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always){
        setCurrentItemInternal(item, smoothScroll, always, 0);
    }

    int resolvePage(int page) {
        // Clamps any index to 0 to 2, then folds the unreachable side onto the reachable one: LEFT
        // turns 2 into 0 and RIGHT turns 0 into 2. Example: in LEFT mode 7 becomes 2, then 0; in
        // RIGHT mode -3 becomes 0, then 2.
        if(page > 1) {
            page = 2;
        }else if (page < 1){
            page = 0;
        }
        
        if(slidingMode == SLIDINGMODE_LEFT) {
            if(page > 1)
                return 0;
        }else if(slidingMode == SLIDINGMODE_RIGHT) {
            if(page < 1)
                return 2;
        }

        return page;
    }

    //如果要改变Item的顺序，那么这个函数是一个关键
    int getScrollXForPage(int page) {
        // Page 0 is one cardWidth left of the content edge, page 1 is the edge itself and page 2
        // is one cardWidth right; in single-direction modes the unreachable page maps to the edge.
        // Any other index returns 0. Example with content at 0 and cardWidth 4249: -4249, 0, 4249.
        if(slidingMode == SLIDINGMODE_LEFT) {
            switch (page) {
                case 0:
                    return content.getLeft() - getCardWidth();
                case 1:
                case 2:
                    return content.getLeft();
            }
        }else if (slidingMode == SLIDINGMODE_RIGHT) {
            switch (page) {
                case 0:
                case 1:
                    return content.getLeft();
                case 2:
                    return content.getLeft() + getCardWidth();
            }
        }else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            switch (page) {
                case 0:
                    return content.getLeft() - getCardWidth();
                case 1:
                    return content.getLeft();
                case 2:
                    return content.getLeft() + getCardWidth();
            }
        }

        return 0;
    }

    /**
     * Set the currently selected page, scrolling smoothly to it.
     * 
     * @param item Item index to select
     */
    public void setCurrentItem(int item) {
        // Animated, and does nothing when the index equals the current page.
        setCurrentItemInternal(item, true, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    public int getCurrentItem() {
        return currentItem;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Let the focused view and/or our descendants get the key first
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * You can call this function yourself to have the scroll view
     * perform scrolling from a key event, just as if the event had been dispatched to 
     * it by the view hierarchy.
     *
     * @param event The key event to execute.
     * @return Return true if the event was handled, else false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // Only key-down events act; releases are ignored.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return arrowScroll(FOCUS_LEFT);
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return arrowScroll(FOCUS_RIGHT);
        case KeyEvent.KEYCODE_TAB:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The tab key is only handled on API 11 and above.
                if (KeyEventCompat.hasNoModifiers(event)) {
                    return arrowScroll(FOCUS_FORWARD);
                } else if (KeyEventCompat.hasModifiers(event, KeyEvent.META_SHIFT_ON)) {
                    return arrowScroll(FOCUS_BACKWARD);
                }
            }
            break;
        }

        return false;
    }

    /**
     * Handle scrolling in response to a left or right arrow click.
     * 
     * @param direction The desired direction to scroll
     * 
     * @return Whether the scrolling was handled
     */
    public boolean arrowScroll(int direction) {
        // Focus moves within the content first. Paging happens only when no focusable view lies
        // that way or, to the right, when the next focus sits no further right than the current
        // one. A FORWARD or BACKWARD move that finds a focus target is left unhandled, and a sound
        // plays only when something was handled.
        View currentFocused = findFocus();
        if (currentFocused == this) {
            currentFocused = null;
        }

        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
        if (nextFocused != null && nextFocused != currentFocused) {
            if (direction == View.FOCUS_LEFT) {
                handled = nextFocused.requestFocus();
            } else if (direction == View.FOCUS_RIGHT) {
                // If there is nothing to the right, or this is causing us to
                // jump to the left, then what we really want to do is page right.
                if (currentFocused != null && nextFocused.getLeft() <= currentFocused.getLeft()) {
                    handled = nextPage();
                } else {
                    handled = nextFocused.requestFocus();
                }
            }
        } else if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {
            // Trying to move left and nothing there; try to page.
            handled = previousPage();
        } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
            // Trying to move right and nothing there; try to page.
            handled = nextPage();
        }
        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        }
        return handled;
    }

    boolean previousPage() {
        // Animated: page 2 goes to 1 and page 1 goes to 0.
        if (currentItem > 0) {
            setCurrentItem(currentItem - 1, true);
            return true;
        }
        return false;
    }

    boolean nextPage() {
        // Advances only from page 0 to page 1, so paging by key never goes past the middle page.
        if (currentItem < 1) {
            setCurrentItem(currentItem + 1, true);
            return true;
        }
        return false;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        // With two fingers the other one takes over: index 1 if index 0 lifted, otherwise 0.
        // lastMotionX moves to it so the next move does not jump, and the old velocity history is
        // dropped.
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private int getActivePointerIndex(MotionEvent event, int activePointerId) {
        int index = MotionEventCompat.findPointerIndex(event, activePointerId);
        // Falls back to index 0 when the id is not found in this event.
        if (index == -1) {
            // 如果未找到activePointerId，就进入fallback，用0代替活动手指id
            index = 0;
        }
        return index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled, blocked or side-page events return false before any gesture state is touched,
        // so they go to the children.
        if(!slidingEnabled) 
            return false;

        if(isTouchBlocked(ev))
            return false;

        if(isAtEdgePage())
            return false;

        // Always take care of the touch gesture being complete.
        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            endDrag();
            return false;
        }

        // Nothing more to do here if we have decided whether or not we
        // are dragging.
        if (action != MotionEvent.ACTION_DOWN) {
            if (unableToDrag) {
                endDrag();
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                determineDrag(ev);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Remember location of down touch.
                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    
                if (isTouchInDragZone(ev)) {
                    // 结束正在进行的滚动
                    completeScroll();
                    dragging = false;
                    unableToDrag = false;
                } else {
                    unableToDrag = true;
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
        }

        // Motion is tracked until a drag starts. Returning true takes the gesture from the
        // children, and its remaining events go to onTouchEvent.
        if (!dragging) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
        }

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!slidingEnabled) 
            return false;

        if(isAtEdgePage())
            return false;

        // Events that are not part of a drag and fall outside the drag zone are declined, so
        // onTouchEvent only starts tracking inside the zone.
        if(!dragging && !isTouchInDragZone(ev)) {
            return false;
        }

        final int action = ev.getAction();
        boolean handled = true;

        if(velocityTracker == null) 
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move can start the drag here when interception did not; a refused direction
                // ends handling for this event.
                if (!dragging) {
                    determineDrag(ev);
                    if (unableToDrag) {
                        return false;
                    }
                }

                if (dragging) {
                    final int activePointerIndex = getActivePointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    // deltaX is positive when the finger moves left, raising scroll x toward page
                    // 2. Example: scroll 0 and the finger moving from 500 to 300 give deltaX 200
                    // and scroll 200.
                    final float deltaX = lastMotionX - x;
                    lastMotionX = x;
                    float oldScrollX = getScrollX();
                    float scrollX = oldScrollX + deltaX;
                    final float leftBound = getLeftBound();
                    final float rightBound = getRightBound();

                    // Clamped to the mode's bounds; for example, in RIGHT mode the scroll cannot
                    // go below the content edge. A fractional result such as 10.7 is then applied
                    // as 10 and lastMotionX grows by 0.7, so the next delta carries the dropped
                    // fraction.
                    if (scrollX < leftBound) {
                        scrollX = leftBound;
                    } else if (scrollX > rightBound) {
                        scrollX = rightBound;
                    }

                    // Don't lose the rounded component
                    lastMotionX += scrollX - (int) scrollX;

                    scrollTo((int) scrollX, getScrollY());
                    dispatchPageScrolled((int) scrollX);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second, capped at the maximum fling speed.
                    // pageOffset is how far, in card widths, the view sits from the current page's
                    // offset, and totalDelta is the finger's travel since down.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
                    final int scrollX = getScrollX();
                    final float pageOffset = (float) (scrollX - getScrollXForPage(currentItem)) / getCardWidth();
                    final int activePointerIndex = getActivePointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    final int totalDelta = (int) (x - initialMotionX);
                    int nextPage = determineTargetPage(pageOffset, initialVelocity, totalDelta);
                    // always = true, so a release that keeps the page still animates back to its
                    // exact offset.
                    setCurrentItemInternal(nextPage, true, true, initialVelocity);

                    activePointerId = INVALID_POINTER;
                    endDrag();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    // A cancelled drag animates back to the current page.
                    setCurrentItemInternal(currentItem, true, true);
                    activePointerId = INVALID_POINTER;
                    endDrag();
                }
                break;
            }
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                // A new finger becomes the active one, and lastMotionX moves to it so its first
                // move does not jump.
                lastMotionX = x;
                    
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                try {
                    int index = getActivePointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, index);
                    lastMotionX = x;
                } catch (Exception ex) {
                
                }
              break;
            }
        }

        return handled;
    }

    private void determineDrag(MotionEvent ev) {
        final int activePointerId = this.activePointerId;
        // 没有有效的活动手指时不判断拖动
        if (activePointerId==INVALID_POINTER){
            return;
        }
        final int pointerIndex = getActivePointerIndex(ev, activePointerId);// 第一个手指
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float dx = x - lastMotionX;
        final float xDiff = Math.abs(dx);
        final float y = MotionEventCompat.getY(ev, pointerIndex);
        final float dy = y - lastMotionY;
        final float yDiff = Math.abs(dy);

        // Example with touchSlop 16 px: dx 20 and dy 5 in LEFT_RIGHT start a drag. dx 20 in a
        // refused direction, or dy larger than a dx over the slop, sets unableToDrag and leaves
        // the gesture to the children; moves within the slop decide nothing yet.
        if (xDiff > touchSlop && xDiff > yDiff && canDragInDirection(dx)) {
            startDrag();
            // The reference point is reset so the first drag step starts here instead of jumping
            // by the slop distance.
            lastMotionX = x;
            lastMotionY = y;
            setScrollingCacheEnabled(true);
        } else if (xDiff > touchSlop) {
            unableToDrag = true;
        }
    }

    private void startDrag() {
        dragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        // Clears all gesture state and returns the tracker to the pool, so velocity must be read
        // before this call.
        dragging = false;
        unableToDrag = false;
        activePointerId = INVALID_POINTER;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int determineTargetPage(float pageOffset, int velocity, int deltaX) {
        int targetPage = currentItem;
        // A fling needs finger travel above minFlingDistance and speed above the minimum: positive
        // velocity with rightward travel goes one page down, negative with leftward one page up,
        // and mixed signs keep the page. Otherwise the result is round(currentItem + pageOffset);
        // from page 1 with pageOffset -0.6, round(0.4) = 0. Out-of-range results are clamped later
        // by setCurrentItemInternal.
        if (Math.abs(deltaX) > minFlingDistance && Math.abs(velocity) > minimumFlingVelocity) {
            if (velocity > 0 && deltaX > 0) {
                --targetPage;
            }else if (velocity < 0 && deltaX < 0) {
                ++targetPage;
            }
        } else {
            targetPage = Math.round(currentItem + pageOffset);
        }

        return targetPage;
    }

    //----------------------------- 动画 --------------------------

    protected float getPercentOpen() {
        // Fraction of one card width between the scroll and the content's left edge. Example:
        // scroll -2124 with cardWidth 4249 gives 0.5.
        return Math.abs(currentScrollX - content.getLeft()) / getCardWidth();
    }

    private void drawShadow(Canvas canvas) {
        if(shadowDrawable != null){
            // The bounds are the view grown outward by the nine-patch padding so the shadow
            // surrounds the card. It is drawn on the already rotated canvas, so it turns with the
            // card.
            shadowDrawable.setBounds(
                    -shadowPadding.left, -shadowPadding.top,
                    getWidth()+shadowPadding.right,
                    getHeight()+shadowPadding.bottom);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            canvas.save();
            // Undoing the scroll translation keeps the card in place, so the scroll shows only as
            // rotation about a point below the view (horizontal center, twice the height).
            // Negative scroll, toward page 0, rotates clockwise and positive counter-clockwise, by
            // cardDegrees times getPercentOpen; half a card width gives 45 degrees.
            canvas.translate(getScrollX(), getScrollY());
            if(currentScrollX < 0) {
                canvas.rotate(getCardDegrees() * getPercentOpen(), getWidth() / 2, getHeight() * 2);
            }else {
                canvas.rotate(-getCardDegrees() * getPercentOpen(), getWidth() / 2, getHeight() * 2);
            }
            drawShadow(canvas);
            super.dispatchDraw(canvas);
            canvas.restore();
        }catch (Exception ex){

        }
    }

    // 滚动时视设置为子View开启硬件层
    private void setChildrenLayerType(boolean hasWindowFocus) {
        // setScrollState passes true for any non-idle state. Hardware layers are used only when
        // AppInfoUtils.isHardwareLayerAllowed() also returns true; otherwise every child's layer
        // is removed.
        boolean openHardware = hasWindowFocus && AppInfoUtils.isHardwareLayerAllowed();
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            int layerType = openHardware ? ViewCompat.LAYER_TYPE_HARDWARE : ViewCompat.LAYER_TYPE_NONE;
            ViewCompat.setLayerType(getChildAt(i), layerType, null);
        }
    }
}
