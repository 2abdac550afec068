/*
 * Implements a horizontally sliding container with three pages: a left menu (page 0), the main
 * content (page 1) and a right menu (page 2). Pages change by scrolling this view, not by moving
 * the children. The constructor builds the children and modes from styled attributes, and measure
 * and layout place each menu beside the content, one card width (content width minus the menu
 * offset) wide. onInterceptTouchEvent decides whether a gesture becomes a drag, onTouchEvent
 * follows it, and the release picks a target page that selectItemWithVelocity either jumps to or
 * animates to through the Scroller driven by computeScroll. Each scroll step feeds the page
 * transformers and the OnPageChangeListener, and scroll-state changes switch hardware layers and
 * the saved background.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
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
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ViewGroup directly, so it does all measuring, layout, scrolling and touch handling
 * itself; the children's layout params are never read by the code here.
 */
public class MenuCard extends ViewGroup {
    /**
     * Quintic ease-out used by the Scroller: time t in [0,1] maps to (t-1)^5+1, so motion starts
     * fast and slows to a stop; at t=0.5 about 97% of the distance is already covered (1 -
     * 0.03125).
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    
    /**
     * Page index: 0 is the left menu, 1 the content, 2 the right menu. It is written only by
     * selectItemWithVelocity, which clamps it, and read by layout, background and touch logic.
     */
    private int currentItem = 1; // the default page is the middle (content) page.

    /**
     * Measured side of the indicator view in pixels, the indicator diameter plus twice the shadow
     * size; for example 40 plus 2 × 6 gives 52.
     */
    private int indicatorSize;

    /**
     * Oval drawn beneath any indicator drawable; its paint carries the shadow layer and is
     * recolored by setBackgroundColor.
     */
    private ShapeDrawable indicatorShape;

    /**
     * Lower bound of the menu shrink factor in getChildStaticTransformation, so the menu shift
     * computed there never exceeds half a card width.
     */
    private static float minTransformFactor = 0.5f;
    /**
     * When true, getChildStaticTransformation skips the menu translations and the indicator alpha
     * and only slides the indicator.
     */
    private static boolean transformsEnabled = true;

    private View contentView;
    private View contentShadow;
    private View additionalContent;
    private View leftMenu;
    private View rightMenu;
    private ImageView menuIndicator;

    private PageTransformer contentTransformer;
    private PageTransformer menuTransformer;
    private PageTransformer indicatorTransformer;
    private PageTransformer customTransformer;
    private OnPageChangeListener pageChangeListener;
    private Scroller scroller;

    /**
     * Background handed to setBackgroundDrawable; the real view background is swapped between this
     * drawable and null by enableBackground.
     */
    private Drawable savedBackground;
    /**
     * Views inside which a touch does not start a drag in full-screen touch mode; hit-tested
     * through getDescendantRect.
     */
    private List<View> ignoredViews;
    /**
     * Views inside which onInterceptTouchEvent declines the event so the children keep it, unless
     * interception is disallowed. A null list means there are none.
     */
    private List<View> passThroughViews;
    
    protected VelocityTracker velocityTracker;
    protected int maximumFlingVelocity; //the max velocity in one ViewConfiguration
    private int menuOffset; //the part of the card width that an open menu leaves uncovered
    private int minimumFlingVelocity; //the min velocity in one ViewConfiguration
    private int touchSlop;//the distance you move in one ViewConfiguration
    /**
     * One of the SLIDINGMODE_ constants; it decides which menu pages exist, the scroll bounds, the
     * allowed drag directions and how clampPage remaps pages.
     */
    private int slidingMode;
    /**
     * One of the TOUCHMODE_ constants; allowDragStart consults it only while the content page is
     * current.
     */
    private int touchMode;
    /**
     * When false, touch is ignored unless a menu page is current, so an open menu can still be
     * dragged or tapped closed.
     */
    private boolean slidingEnabled = true;
    /**
     * When true, onInterceptTouchEvent returns false on the content page and leaves gestures to
     * the children.
     */
    private boolean disallowIntercept = false;
    private boolean scrollingCacheEnabled;
    /**
     * Set by smoothScrollTo when an animation starts. completeScroll does its work (final jump,
     * idle state, onPageChangeComplete) only while this is set, then clears it.
     */
    private boolean scrollPending;
    private boolean isBeingDragged; // a sign that you are performing the slide action to change page.
    /**
     * Marks the current gesture as rejected, for being vertical, in a disallowed direction or
     * outside the allowed start area. onInterceptTouchEvent then ends the drag on every event
     * until the next ACTION_DOWN.
     */
    private boolean unableToDrag;
    /**
     * Page current before the latest selection; it is paired with currentItem in onPageSelected
     * and onPageChangeComplete.
     */
    private int previousItem = 1;
    /**
     * True until the first onLayout and again after each attach. onLayout then jumps to
     * currentItem's scroll position, and onMeasure uses the flag to decide whether children are
     * measured.
     */
    private boolean firstLayout = true;
    /**
     * X offset stored by every scrollTo; allowDragStart adds it to the touch X to get positions in
     * scrolled coordinates.
     */
    private float lastScrollX = 0;
    /**
     * X of the ACTION_DOWN; on release the total travel x - initialMotionX feeds the fling check
     * in determineTargetPage.
     */
    private float initialMotionX;
    /**
     * X at the previously handled move; during a drag each move scrolls by the difference and then
     * stores the new X.
     */
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Pointer whose movement drives the drag. ACTION_POINTER_DOWN and onSecondaryPointerUp replace
     * it, and endDrag resets it to INVALID_POINTER.
     */
    protected int activePointerId = INVALID_POINTER;

    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * True only until children are measured for the first time; together with firstLayout it gates
     * child measurement in onMeasure.
     */
    boolean needsMeasure = true;

    private int flingDistance;//the lowest distance to change page, used for fast slide.
    private final Rect shadowPadding = new Rect();//the padding of the content shadow drawable.

    /**
     * The margin to screen border that is used to hit test slide gesture.
     */
    private int touchMargin;

    /**
     * Slide to any side.
     */
    protected static final int SLIDINGMODE_LEFT_RIGHT = 2;

    /**
     * Slide to left only.
     */
    private static final int SLIDINGMODE_LEFT = 0;

    /**
     * Slide to right only.
     */
    private static final int SLIDINGMODE_RIGHT = 1;

    /**
     * Accept touch input from full screen.
     */
    private static final int TOUCHMODE_FULLSCREEN = 2;

    /**
     * Accept touch input from margin.
     */
    private static final int TOUCHMODE_MARGIN = 1;

    /**
     * Do not accept touch input (disable slide gesture and UI).
     */
    private static final int TOUCHMODE_NONE = 0;

    static final int MIN_FLING_VELOCITY = 400;// dips

    /**
     * activePointerId value meaning no pointer is tracked; performDrag does nothing while it is
     * set.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Values reported through onPageScrollStateChanged: idle, following a finger, or animating
     * toward a page.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    private boolean quickReturn = false; // when true, releasing a touch on the content while a menu is open returns to the main page.

    /**
     * Calls init first so the scroller, transformers and touch thresholds exist before the
     * attribute setters run. Children are added in a fixed order (shadow, left menu, right menu,
     * content, additional content, indicator). That order is also the drawing order, so the
     * content draws over the menus and the indicator draws last.
     */
    public MenuCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // With the one-argument constructor attrs is null, and every attribute read below takes
        // its default value.
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.MenuCard);

        int mode = a.getInt(AppResources.Styleable.MenuCard_mc_slidingMode,
                SLIDINGMODE_LEFT_RIGHT);
        // Throws IllegalStateException when the attribute holds a value other than the three
        // SLIDINGMODE_ constants; the touch mode below is checked the same way.
        setSlidingMode(mode);

        int touchModeAbove = a.getInt(
                AppResources.Styleable.MenuCard_mc_touchMode,
                TOUCHMODE_FULLSCREEN);
        setTouchMode(touchModeAbove);

        // The shadow is a plain View. The padding of its background drawable later decides how far
        // it reaches beyond the content on each side.
        int shadowRes = a.getResourceId(
                AppResources.Styleable.MenuCard_mc_shadowDrawable, -1);
        if (shadowRes != -1) {
            View shadow = new View(context);
            shadow.setBackgroundResource(shadowRes);
            setContentShadow(shadow);
        }

        int mOffset = (int) a.getDimension(
                AppResources.Styleable.MenuCard_mc_menuOffset, 0);
        setMenuOffset(mOffset);

        // Menu layouts are inflated without a parent and inserted hidden; see setLeftMenu.
        int viewLeftMenu = a.getResourceId(
                AppResources.Styleable.MenuCard_mc_viewLeftMenu, -1);
        DebugLog.logInfo("xy-MenuCard", "viewLeftMenu " + viewLeftMenu);
        if (viewLeftMenu != -1) {
            setLeftMenu(viewLeftMenu);
        }

        int viewRightMenu = a.getResourceId(
                AppResources.Styleable.MenuCard_mc_viewRightMenu, -1);
        if (viewRightMenu != -1) {
            setRightMenu(viewRightMenu);
        }

        int viewContentId = a.getResourceId(
                AppResources.Styleable.MenuCard_mc_viewContent, -1);
        // Without a content layout an empty FrameLayout is used, because measure, layout and
        // getCardWidth dereference contentView without a null check.
        if (viewContentId != -1) {
            setContent(viewContentId);
        } else {
            setContent(new FrameLayout(context));
        }
        int viewAdditionalContentId = a.getResourceId(
                AppResources.Styleable.MenuCard_mc_viewAdditionalContent, -1);
        if (viewAdditionalContentId != -1) {
            setAdditionalContent(viewAdditionalContentId);
        }

        int menuIndicatorSize = (int) a.getDimension(
                AppResources.Styleable.MenuCard_mc_menuIndicatorSize, -1);
        // The indicator is created only for a positive size attribute. Otherwise menuIndicator
        // stays null and every indicator step is skipped.
        if (menuIndicatorSize > 0) {
            int menuIndicatorShadowSize = (int) a.getDimension(
                    AppResources.Styleable.MenuCard_mc_menuIndicatorShadowSize,
                    0);
            indicatorSize = menuIndicatorSize + menuIndicatorShadowSize * 2;
            indicatorShape = createIndicatorDrawable(menuIndicatorSize,
                    menuIndicatorShadowSize, Color.TRANSPARENT);
            ImageView menuIndicator = new ImageView(context);
            // Padding by the shadow size on every side leaves room for the oval's blurred shadow
            // inside the measured square.
            menuIndicator.setPadding(menuIndicatorShadowSize,
                    menuIndicatorShadowSize, menuIndicatorShadowSize,
                    menuIndicatorShadowSize);
            // Shadow layers on shape paints are not drawn by hardware-accelerated rendering on
            // many platform versions, so this view renders in a software layer. enableLayers also
            // leaves it out of its layer switching.
            ViewCompat.setLayerType(menuIndicator, ViewCompat.LAYER_TYPE_SOFTWARE, null);
            setMenuIndicator(menuIndicator);

            int menuIndicatorDrawableResId = a.getResourceId(
                    AppResources.Styleable.MenuCard_mc_menuIndicatorDrawable,
                    -1);
            if (menuIndicatorDrawableResId != -1) {
                // Must come after setMenuIndicator, because setIndicatorDrawable does nothing
                // while menuIndicator is null.
                setIndicatorDrawable(menuIndicatorDrawableResId);
            }
        }
        // Returns the TypedArray for reuse; no attribute may be read from it afterwards.
        a.recycle();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public MenuCard(Context context) {
        this(context, null);
    }

    /**
     * Enables drawing for this group, lets descendants take focus before the group, installs the
     * default transformers and reads the scaled touch thresholds. flingDistance is 25 dp (400 /
     * 16), for example 50 px at density 2.0, and touchMargin is 48 dp, 96 px at that density.
     */
    void init() {
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);

        setContentTransformer(new CardPageTransformer());
        setMenuTransformer(new ZoomOutTransformer());
        setIndicatorTransformer(new FadeTransformer());

        final Context context = getContext();
        // The Scroller uses scrollInterpolator, so every animated page change eases out.
        scroller = new Scroller(context, scrollInterpolator);
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        // The paging slop is the platform's threshold for horizontal paging gestures; performDrag
        // needs movement beyond it before a drag starts.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minimumFlingVelocity = configuration
                .getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration
                .getScaledMaximumFlingVelocity();

        final float density = context.getResources().getDisplayMetrics().density;
        flingDistance = (int) (MIN_FLING_VELOCITY * density / 16);
        touchMargin = (int) (48 * density);
    }

    /**
     * Receives a view and its distance from its fully shown place in card widths: 0 means fully
     * shown, and -1 or 1 means one card width away. The apply*Transform methods derive this value
     * from the scroll offset.
     */
    public static interface PageTransformer {
        public void transformPage(View page, float position);
    }

    /**
     * On Honeycomb and later the transformer is stored and static child transformations are turned
     * off. On older platforms the transformer is dropped and getChildStaticTransformation supplies
     * the motion. The menu and indicator setters below follow the same rule.
     */
    public void setContentTransformer(PageTransformer transformer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentTransformer = transformer;
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }
    }

    public void setMenuTransformer(PageTransformer transformer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuTransformer = transformer;
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }
    }

    public void setIndicatorTransformer(PageTransformer transformer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            indicatorTransformer = transformer;
            setStaticTransformationsEnabled(false);
        } else {
            setStaticTransformationsEnabled(true);
        }
    }

    /**
     * Stored on every platform. applyCustomTransform calls it with a null view, so it can react
     * only to the position value.
     */
    public void setCustomTransformer(PageTransformer transformer) {
        customTransformer = transformer;
        setStaticTransformationsEnabled(false);
    }

    void logDebug(String msg) {
    }

    /**
     * The framework calls this for each child while static transformations are on, which the
     * transformer setters allow only below Honeycomb; returning true makes it apply t to every
     * child. The indicator slides left by its inner width times 1-|position|, with position
     * measured like the right menu's. With card width 900, scrollX 0 gives position 1 and no
     * shift, while scrollX 900 gives position 0 and a full shift into view.
     */
    protected boolean getChildStaticTransformation(View child,
            Transformation t) {
        logDebug("getChildStaticTransformation");
        
        final int scrollX = getScrollX();
        final int menuWidth = getCardWidth();
        
        if (child == leftMenu && !transformsEnabled) {
            // For a half-open left menu, scrollX is -450 with card width 900. The position is then
            // -0.5, the factor is max(0.5, 1 - 0.25) = 0.75, and the menu moves right by 225 px.
            final float position = (float) (-menuWidth - scrollX) / menuWidth;
            final float transformedFactor = Math.max(minTransformFactor,
                    1.0f - Math.abs((1.0f - minTransformFactor) * position));
            t.setTransformationType(Transformation.TYPE_BOTH);
            t.getMatrix().setTranslate(menuWidth * (1 - transformedFactor), 0);
        } else if (child == rightMenu && !transformsEnabled) {
            final float position = (float) (menuWidth - scrollX) / menuWidth;
            final float transformedFactor = Math.max(minTransformFactor,
                    1.0f - Math.abs((1.0f - minTransformFactor) * position));
            t.setTransformationType(Transformation.TYPE_BOTH);
            t.getMatrix().setTranslate(-menuWidth * (1 - transformedFactor), 0);
        } else if (child == menuIndicator) {
            // The inner width excludes the shadow padding, so the translation equals the visible
            // oval's width.
            final int indicatorWidth = child.getWidth() - child.getPaddingLeft() - child.getPaddingRight();
            final float position = (float) (menuWidth - scrollX) / menuWidth;
            final float alphaTransformedFactor = Math.max(0.0f,
                    1.0f - Math.abs(position));
            final float transformedFactor = Math.max(0.0f,
                    1.0f - Math.abs(position));
            t.setTransformationType(Transformation.TYPE_BOTH);
            if (!transformsEnabled) {
                t.setAlpha(alphaTransformedFactor);
            }
            t.getMatrix().setTranslate(-indicatorWidth * transformedFactor, 0);
        } else {
            if (!transformsEnabled) {
                
            }
        }
        return true;
    }

    /**
     * After re-attaching, the next measure measures every child again and the next layout scrolls
     * back to currentItem's position.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    /**
     * The view's own size always follows the parent's specs through getDefaultSize. Children are
     * measured only on the very first pass or after the first layout; passes between those reuse
     * the earlier child sizes. Content and additional content get exactly the view size, menus
     * exactly width minus menuOffset, the shadow the view size plus its drawable padding, and the
     * indicator an indicatorSize square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long currentTime = System.currentTimeMillis();
        long t1 = currentTime;
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (needsMeasure || !firstLayout) {
            needsMeasure = false;

            currentTime = System.currentTimeMillis();
            final int contentViewWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
            final int contentViewHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
            contentView.measure(contentViewWidthMeasureSpec,
                    contentViewHeightMeasureSpec);//测量mFramePagerContent的大小
            logDebug("onMeasure-->framepagerContent cost = " + (System.currentTimeMillis() - currentTime));

            if (contentShadow != null) {
                final Drawable bg = contentShadow.getBackground();
                if (bg != null) {
                    // Fills shadowPadding, which onLayout reuses to place the shadow. A shadow
                    // without a background is neither measured here nor laid out there.
                    bg.getPadding(shadowPadding);
                    int contentShadowWidthMeasureSpec = getChildMeasureSpec(
                            widthMeasureSpec, 0, shadowPadding.left + width
                            + shadowPadding.right);
                    int contentShadowHeightMeasureSpec = getChildMeasureSpec(
                            heightMeasureSpec, 0, shadowPadding.top + height
                            + shadowPadding.bottom);
                    contentShadow.measure(contentShadowWidthMeasureSpec,
                            contentShadowHeightMeasureSpec);
                }
            }

            currentTime = System.currentTimeMillis();
            if (additionalContent != null && additionalContent.getVisibility() != GONE) {
                additionalContent.measure(contentViewWidthMeasureSpec,
                        contentViewHeightMeasureSpec);
            }
            logDebug("onMeasure-->additionalContent cost = " + (System.currentTimeMillis() - currentTime));

           
          // Example: width 1080 and menuOffset 180 give menus 900 px wide, which equals
          // getCardWidth once the content is 1080 wide.
          final int menuWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, width - menuOffset);
          final int menuHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
            // GONE menus are skipped here and in onLayout, and setLeftMenu and setRightMenu insert
            // menus as GONE.
            if (leftMenu != null && leftMenu.getVisibility() != GONE) {
                leftMenu
                        .measure(menuWidthMeasureSpec,
                                menuHeightMeasureSpec);
            }
            if (rightMenu != null && rightMenu.getVisibility() != GONE) {
                rightMenu
                        .measure(menuWidthMeasureSpec,
                                menuHeightMeasureSpec);
            }

            if (menuIndicator != null) {
                int indicatorWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
                        widthMeasureSpec, 0, indicatorSize);
                int indicatorHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
                        heightMeasureSpec, 0, indicatorSize);
                menuIndicator.measure(indicatorWidthMeasureSpec,
                        indicatorHeightMeasureSpec);
            }

            logDebug("onMeasure-->MenuCard.onMeasure() cost = " + (System.currentTimeMillis() - t1));

        }
    }

    /**
     * Page scroll positions depend on the width. After a width change any running animation is
     * finished and the view jumps straight to the current page's new position.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            completeScroll();
            scrollTo(getScrollForPage(currentItem), getScrollY());
        }
    }

    /**
     * Content fills the view from its origin. The left menu ends at x 0 and the right menu starts
     * at the view width, each one card width wide, so only scrolling reaches them. With width 1080
     * and menuOffset 180, the left menu spans -900..0 and the right menu 1080..1980, and scrolling
     * to -900 shows the whole left menu plus the first 180 px of content.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        contentView.layout(0, 0, width, height);

        if (contentShadow != null && contentShadow.getBackground() != null) {
            // The shadow extends past the content by the drawable's padding and draws beneath it,
            // because it was added first.
            contentShadow.layout(-shadowPadding.left, -shadowPadding.top,
                    width + shadowPadding.right, height + shadowPadding.bottom);
        }

        if (additionalContent != null && additionalContent.getVisibility() != GONE) {
            additionalContent.layout(0, 0, width,
                    height);
        }

        if (leftMenu != null && leftMenu.getVisibility() != GONE) {
            leftMenu.layout(menuOffset - width, 0, 0, height);
        }
        if (rightMenu != null && rightMenu.getVisibility() != GONE) {
            rightMenu.layout(width, 0, width + width - menuOffset, height);
        }
      
        // The indicator sits just past the content's right edge, vertically centred; transforms
        // pull it into view as the right menu opens.
        if (menuIndicator != null) {
            final int indicatorWidth = menuIndicator.getMeasuredWidth();
            final int indicatorHeight = menuIndicator.getMeasuredHeight();
            final int indicatorLeft = width;
            final int indicatorTop = (height - indicatorHeight) / 2;
            menuIndicator.layout(indicatorLeft, indicatorTop,
                    indicatorLeft + indicatorWidth, indicatorTop + indicatorHeight);
        }
     
        logDebug("onLayout--->mFirstLayout=" + firstLayout);
        // Only the first layout after construction or attach jumps. Later layouts keep the current
        // scroll, so a drag or animation in progress is not reset.
        if (firstLayout) {
            scrollTo(getScrollForPage(currentItem), getScrollY());
        }
        firstLayout = false;
    }

    /**
     * The framework calls this for each frame after an invalidation. While the scroller runs, it
     * advances the scroll, reports it to the listener and transformers, and requests another
     * frame; an unchanged position sets the idle state. When the scroller has finished, or
     * computeScrollOffset reports no progress, control falls through to completeScroll, which acts
     * only if an animation is pending.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                final int oldX = getScrollX();
                final int oldY = getScrollY();
                final int x = scroller.getCurrX();
                final int y = scroller.getCurrY();
                if (oldX == x && oldY == y) {
                    setScrollState(SCROLL_STATE_IDLE);
                } else {
                    scrollTo(x, y);
                    dispatchOnPageScrolled(x);
                }
                // Without this request no later frame would call computeScroll, and the animation
                // would stop partway.
                ViewCompat.postInvalidateOnAnimation(this);

                return;
            }
        } else {
            updateBackgroundState();
        }

        completeScroll();
    }

    /**
     * Every scroll, whether from a drag, an animation or layout, also records its X offset in
     * lastScrollX.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        lastScrollX = x;
    }

    /**
     * Splits the offset into whole view widths and a remainder, using the full width rather than
     * the card width. Integer division and % keep the sign: xpos -450 with width 1080 gives
     * position 0, offsetPixels -450 and offset about -0.417. The listener is told first, then the
     * four transformers, which read getScrollX themselves.
     */
    private void dispatchOnPageScrolled(int xpos) {
        final int widthWithMargin = getWidth();
        final int position = widthWithMargin == 0 ? 0 : xpos / widthWithMargin;
        final int offsetPixels = widthWithMargin == 0 ? 0 : xpos % widthWithMargin;
        final float offset = widthWithMargin == 0 ? 0f : (float) offsetPixels / widthWithMargin;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(this,
                    position, offset, offsetPixels);
        }

        applyContentTransform();
        applyMenuTransform();
        applyIndicatorTransform();
        applyCustomTransform();
    }

    /**
     * Every child except the two menus and the indicator, including the shadow and additional
     * content, gets a position from its own left edge. For content at 0 with card width 900,
     * scrollX -900 gives 1, scrollX 0 gives 0 and scrollX 900 gives -1. A card width of zero makes
     * the float division produce infinity or NaN rather than throw.
     */
    private void applyContentTransform() {
        if (contentTransformer != null) {
            final int scrollX = getScrollX();
            final int menuWidth = getCardWidth();

            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child != leftMenu && child != rightMenu && child != menuIndicator) {
                    final float position = (float) (child.getLeft() - scrollX) / menuWidth;
                    contentTransformer.transformPage(child, position);
                }
            }
        }
    }

    /**
     * The left menu's position is 0 at scrollX -cardWidth (fully open) and -1 at scrollX 0. The
     * right menu's position is 0 at scrollX cardWidth and 1 at scrollX 0.
     */
    private void applyMenuTransform() {
        if (menuTransformer != null) {
            final int scrollX = getScrollX();
            final int menuWidth = getCardWidth();
            if (leftMenu != null) {
                final float position = (float) (-menuWidth - scrollX) / menuWidth;
                menuTransformer.transformPage(leftMenu, position);
            }
            if (rightMenu != null) {
                final float position = (float) (menuWidth - scrollX) / menuWidth;
                menuTransformer.transformPage(rightMenu, position);
            }
        }
    }

    /**
     * Uses the right menu's position, so the indicator transformer sees 0 when the right menu is
     * fully open.
     */
    private void applyIndicatorTransform() {
        if (indicatorTransformer != null) {
            final int scrollX = getScrollX();
            final int menuWidth = getCardWidth();
            if (menuIndicator != null) {
                final float position = (float) (menuWidth - scrollX) / menuWidth;
                indicatorTransformer.transformPage(menuIndicator, position);
            }
        }
    }

    /**
     * Uses the same position as the right menu and passes null as the page.
     */
    private void applyCustomTransform() {
        if (customTransformer != null) {
            final int scrollX = getScrollX();
            final int menuWidth = getCardWidth();
            final float position = (float) (menuWidth - scrollX) / menuWidth;
            customTransformer.transformPage(null, position);
        }
    }

    /**
     * Repeated states are ignored, so listeners and layer switching run once per transition.
     * Hardware layers are on while dragging or settling and off when idle.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        updateBackgroundState();

        enableLayers(newState != SCROLL_STATE_IDLE);

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(this,
                    newState);
        }
    }

    /**
     * Shows the saved background while any scroll is in progress or a menu page is current. It
     * removes the background only when idle on the content page with the scroller finished, so the
     * content page normally draws without this view's background.
     */
    private void updateBackgroundState() {
        //if currentItem == 1, the background must be hidden once scrolling has stopped.
        if (scrollState != SCROLL_STATE_IDLE || currentItem != 1) {
            if (getBackground() == null) {
                enableBackground(true);
            }
        } else {
            if (getBackground() != null && scroller.isFinished()) {
                enableBackground(false);
            }
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * Aborting the scroller moves its current position to the final one; the view jumps there, the
     * transformers update, the state becomes idle, and onPageChangeComplete fires if the page
     * changed. Without a pending animation it only clears scrollPending, so selections made
     * without animation never report onPageChangeComplete.
     */
    private void completeScroll() {
        boolean needPopulate = scrollPending;
        if (needPopulate) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            logDebug("completeScroll-->oldX=" + oldX + "\toldY=" + oldY + "\tx=" + x + "\ty=" + y);
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                applyContentTransform();
                applyMenuTransform();
                applyIndicatorTransform();
                applyCustomTransform();
            }
            setScrollState(SCROLL_STATE_IDLE);
            if (pageChangeListener != null && previousItem != currentItem) {
                pageChangeListener.onPageChangeComplete(this,
                        previousItem, currentItem);
            }
        }
        scrollPending = false;
    }

    private void setScrollingCacheEnabled(boolean enabled) {
        if (this.scrollingCacheEnabled != enabled) {
            this.scrollingCacheEnabled = enabled;

        }
    }

    /**
     * Maps a distance ratio in [0,1] to sin((t - 0.5) × 0.15π), which ranges from about -0.233 to
     * 0.233. Short moves therefore count as less than half a width and long moves as more.
     */
    float distortDistance(final float t) {
        final float weight = (float) ((t - 0.5f) * (0.3f * Math.PI / 2.0f));
        return (float) Math.sin(weight);
    }

    /**
     * Starts an animated scroll toward (x, y). With width 1080 and dx 900, the ratio is about
     * 0.833 and the distance about 540 + 540 × 0.156 ≈ 624. A velocity of 10000 px/s then gives 4
     * × round(62.4) = 248 ms, while flings below roughly 6240 px/s and zero velocity all end at
     * the 400 ms cap.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0) {
            setScrollingCacheEnabled(false);
            return;
        }
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int dx = x - scrollX;
        int dy = y - scrollY;
        // Already at the target: any pending animation is finished, the state is forced idle, and
        // no new scroll starts.
        if (dx == 0 && dy == 0) {
            completeScroll();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollingCacheEnabled(true);
        setScrollState(SCROLL_STATE_SETTLING);
        // Tells completeScroll to finalize this animation, either from computeScroll once the
        // scroller finishes or earlier if the animation is interrupted.
        scrollPending = true;

        final int width = getWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx)
                / width);
        final float distance = halfWidth + halfWidth
                * distortDistance(distanceRatio);
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math
                    .round(1000 * Math.abs(distance / velocity));
        } else {
            // a page-based duration is computed, but the fixed maximum is used
            final float pageDelta = (float) Math.abs(dx) / width;
            final int pageDuration = (int) (100 * (pageDelta + 1));
            duration = 400;
        }
        duration = Math.min(duration, 400);
        scroller.startScroll(scrollX, scrollY, dx, dy, duration);
        // The invalidation leads to a draw, which makes the framework call computeScroll and step
        // the scroller.
        invalidate();

    }

    /**
     * Selects with zero velocity, so any animation uses the fixed 400 ms duration.
     */
    void selectItemAlways(int item, boolean smoothScroll, boolean always) {
        selectItemWithVelocity(item, smoothScroll, always, 0);
    }

    /**
     * Unless always is set, reselecting the current page does nothing. The page is clamped first,
     * and onPageSelected fires only if the clamped page differs, but previousItem is overwritten
     * in every case. The jump branch finishes any pending animation before scrolling, so that
     * animation cannot later move the view away from the new page.
     */
    void selectItemWithVelocity(int item, boolean smoothScroll,
            boolean always, int velocity) {
        if (!always && currentItem == item) {
            setScrollingCacheEnabled(false);
            return;
        }

        final int clampedItem = clampPage(item);
        final boolean dispatchSelected = currentItem != clampedItem;
        previousItem = currentItem;
        currentItem = clampedItem;
        final int destX = getScrollForPage(currentItem);
        if (dispatchSelected && pageChangeListener != null) {
            pageChangeListener.onPageSelected(this,
                    previousItem, currentItem);
        }
        if (smoothScroll) {
            smoothScrollTo(destX, 0, velocity);
        } else {
            completeScroll();
            scrollTo(destX, 0);
            dispatchOnPageScrolled(destX);
        }
    }

    /**
     * Limits any index to 0..2, then remaps pages missing in one-sided modes: left-only turns 2
     * into 0, and right-only turns 0 into 2. For example, 5 in left-only mode becomes 2 and then
     * 0, and -3 in right-only mode becomes 0 and then 2.
     */
    int clampPage(int item) {
        item = item > 1 ? 2 : item < 1 ? 0 : item;
        return (slidingMode == SLIDINGMODE_LEFT) && item > 1 ? 0
                : ((slidingMode == SLIDINGMODE_RIGHT) && item < 1 ? 2 : item);
    }

/**
 * Gives the scroll X that shows a page, relative to the content's left edge: -cardWidth for the
 * left menu, the edge itself for the content, +cardWidth for the right menu. In one-sided modes
 * the missing menu's page maps to the content position, and an unknown mode gives 0.
 */
int getScrollForPage(int page){

if(slidingMode==SLIDINGMODE_LEFT){

switch(page){

case 0:

return contentView.getLeft()-getCardWidth();

case 1:

case 2:

return contentView.getLeft();

}

}else if(slidingMode==SLIDINGMODE_RIGHT){

switch(page){

case 0:

case 1:

return contentView.getLeft();

case 2:

return contentView.getLeft()+getCardWidth();

}

}else if(slidingMode==SLIDINGMODE_LEFT_RIGHT){

switch(page){

case 0:

return contentView.getLeft()-getCardWidth();

case 1:

return contentView.getLeft();

case 2:

return contentView.getLeft()+getCardWidth();

}

}

return 0;

}

    /**
     * Always animates, and does nothing when the page is already current.
     */
    public void setCurrentItem(int item) {
        selectItemAlways(item, true, false);
    }

    public void selectItem(int item, boolean smoothScroll) {
        selectItemAlways(item, smoothScroll, false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Only validates and stores the mode; nothing scrolls here, so the change affects later
     * gestures, bounds and selections.
     */
    public void setSlidingMode(int mode) {
        if (mode != SLIDINGMODE_LEFT && mode != SLIDINGMODE_RIGHT
                && mode != SLIDINGMODE_LEFT_RIGHT) {
            throw new IllegalStateException(
                    "SlidingMode must be SLIDINGMODE_LEFT, SLIDINGMODE_RIGHT, or SLIDINGMODE_LEFT_RIGHT");
        }
        slidingMode = mode;
    }

    public int getSlidingMode() {
        return slidingMode;
    }

    /**
     * Validated like the sliding mode; the change affects only gestures starting on the content
     * page.
     */
    public void setTouchMode(int mode) {
        if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN
                && mode != TOUCHMODE_NONE) {
            throw new IllegalStateException(
                    "TouchMode must be set to either"
                    + "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");

        }
        touchMode = mode;
    }

    public int getTouchMode() {
        return touchMode;
    }

    /**
     * Inflated without a parent view; the elapsed time is only logged.
     */
    private void setContent(int id) {
        long t = SystemClock.elapsedRealtime();
        LayoutInflater lif = LayoutInflater.from(getContext());
        View content = lif.inflate(id, null);
        setContent(content);
        DebugLog.logDebug("exit", "MenuCard.setContent时长:" + (SystemClock.elapsedRealtime() - t));
        logDebug("MenuCard.setContent时长:" + (SystemClock.elapsedRealtime() - t));
    }

    /**
     * Replaces any earlier content. The new view is appended, so it draws above every child added
     * before it.
     */
    private void setContent(View view) {
        if (contentView != null) {
            this.removeView(contentView);
        }
        contentView = view;
        addView(contentView);
    }

    public View getContent() {
        return contentView;
    }

    /**
     * Inflation failures are caught: the stack trace is printed, and a crash-handler class is
     * looked up by name and its saveAnException method invoked reflectively with the exception. If
     * that lookup or call fails, its exception is printed too, and additionalContent keeps its
     * previous value.
     */
    private void setAdditionalContent(int id) {
        long t = SystemClock.elapsedRealtime();
        try {
            LayoutInflater lif = LayoutInflater.from(getContext());
            View content = lif.inflate(id, null);
            setAdditionalContent(content);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Class<?> clss = Class.forName("com.zaltatro.framework.statistics.utils.CrashHandler");
                Method method = clss.getMethod("saveAnException", Throwable.class);
                method.invoke(clss, e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        DebugLog.logDebug("exit", "MenuCard.setAdditionalContent时长:" + (SystemClock.elapsedRealtime() - t));
    }

    private void setAdditionalContent(View view) {
        if (additionalContent != null) {
            this.removeView(additionalContent);
        }
        additionalContent = view;
        addView(additionalContent);
    }

    public View getAdditionalContent() {
        return additionalContent;
    }

    private void setLeftMenu(int id) {
    	long t = SystemClock.elapsedRealtime();
        LayoutInflater lif = LayoutInflater.from(getContext());
        View left = lif.inflate(id, null);
        setLeftMenu(left);
        DebugLog.logDebug("exit", "MenuCard.setLeftMenu时长:" + (SystemClock.elapsedRealtime() - t));
    }

    /**
     * The menu is inserted GONE, so onMeasure and onLayout skip it until something makes it
     * visible.
     */
    private void setLeftMenu(View view) {

    	if (this.leftMenu != null) {
			this.removeView(this.leftMenu);
		}
		this.leftMenu = view;
		
		this.addView(this.leftMenu);
		
		if (this.leftMenu.getVisibility() != View.GONE) {
			this.leftMenu.setVisibility(View.GONE);
		}
    		 
    }

    public View getLeftMenu() {

        return this.leftMenu;
    }

    private void setRightMenu(int id) {
    	long t = SystemClock.elapsedRealtime();
        LayoutInflater lif = LayoutInflater.from(getContext());
        View right = lif.inflate(id, null);
        setRightMenu(right);
        DebugLog.logDebug("exit", "MenuCard.setRightMenu时长:" + (SystemClock.elapsedRealtime() - t));
    }

    private void setRightMenu(View view) {

    	if (rightMenu != null) {
			this.removeView(rightMenu);
		}
		this.rightMenu = view;

		this.addView(this.rightMenu);
		
		if (this.rightMenu.getVisibility() != View.GONE) {
			this.rightMenu.setVisibility(View.GONE);
		}
    }

    public View getRightMenu() {
        return this.rightMenu;
    }

    private void setContentShadow(View view) {
        if (contentShadow != null) {
            this.removeView(contentShadow);
        }
        contentShadow = view;
        addView(contentShadow);
    }

    private void setMenuIndicator(ImageView imageview) {
        if (menuIndicator != null) {
            this.removeView(menuIndicator);
        }
        menuIndicator = imageview;
        addView(menuIndicator);
    }

    /**
     * Does nothing without an indicator. An OutOfMemoryError while loading the resource is
     * printed, and the indicator keeps its current image.
     */
    public void setIndicatorDrawable(int resId) {
        try {
            if (menuIndicator != null) {
                setIndicatorDrawable(getResources().getDrawable(resId));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace(); //catch this exception, but no process
        }
    }

    /**
     * The drawable is layered over indicatorShape, so the shadowed oval draws behind it.
     */
    public void setIndicatorDrawable(Drawable drawable) {
        if (menuIndicator != null && drawable != null) {
            menuIndicator.setImageDrawable(wrapIndicatorDrawable(drawable));
        }
    }

    /**
     * Takes effect at the next measure and layout. It changes getCardWidth and with it every page
     * position and scroll bound.
     */
    public void setMenuOffset(int offset) {
        menuOffset = offset;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setDisallowIntercept(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    /**
     * True on either menu page. Touch handling then bypasses the disabled and no-intercept checks
     * and can arm quick return.
     */
    public boolean isAtMenuPage() {
        return currentItem == 0 || currentItem == 2;
    }

    /**
     * @return the width of the content view minus the menu offset
     */
    public int getCardWidth() {
        return contentView.getWidth() - menuOffset;
    }

    /**
     * Consulted only in full-screen touch mode while the content page is current.
     */
    public void setIgnoredViews(ArrayList<View> views) {
        ignoredViews = views;
    }

    /**
     * Walks up from the descendant to this view, shifting its hit rectangle by each ancestor's
     * position minus that ancestor's scroll, so the result is expressed in this view's
     * coordinates. A view that is not inside this one is walked up to the root.
     */
    private void getDescendantRect(View descendant, Rect out) {
        descendant.getHitRect(out);
        ViewParent descendantParent = descendant.getParent();
        while (descendantParent != null && descendantParent != this) {
            View vg = (View) descendantParent;
            Rect tmpRect = new Rect();
            vg.getHitRect(tmpRect);
            out.left += tmpRect.left - vg.getScrollX();
            out.right += tmpRect.left - vg.getScrollX();
            out.top += tmpRect.top - vg.getScrollY();
            out.bottom += tmpRect.top - vg.getScrollY();
            descendantParent = descendantParent.getParent();
        }
    }

    /**
     * Every listed view is measured again on each call, and the first hit returns true.
     */
    private boolean isInIgnoredView(MotionEvent ev) {
        if (ignoredViews != null) {
            Rect rect = new Rect();
            for (View v : ignoredViews) {
                getDescendantRect(v, rect);
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isInPassThroughView(MotionEvent ev) {
        if (passThroughViews != null) {
            Rect rect = new Rect();
            for (View v : passThroughViews) {
                getDescendantRect(v, rect);
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests content-relative edge strips touchMargin wide: the left strip in left-only mode, the
     * right strip in right-only mode, and either in both-sided mode. With content 0..1080 and a 96
     * px margin, x 0..96 and 984..1080 qualify.
     */
    private boolean isInEdgeZone(int x) {
        final int left = contentView.getLeft();
        final int right = contentView.getRight();
        if (slidingMode == SLIDINGMODE_LEFT) {
            return (x >= left && x <= left + touchMargin);
        } else if (slidingMode == SLIDINGMODE_RIGHT) {
            return (x <= right && x >= right - touchMargin);
        } else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            return ((x >= left && x <= left + touchMargin) || (x <= right && x >= right
                    - touchMargin));
        } else {
            return false;
        }
    }

    /**
     * Adding lastScrollX puts x in scrolled coordinates. On the content page the touch mode
     * decides. On a menu page every touch is allowed, and one landing on the content area (0 to
     * content width) arms quick return. With the left menu open at scrollX -900, a touch at screen
     * x 950 becomes 50 and arms it, while one at 300 becomes -600 and does not.
     */
    private boolean allowDragStart(MotionEvent ev) {
        boolean allow = true;
        final int x = (int) (ev.getX() + lastScrollX);
        if (!isAtMenuPage()) {
            switch (touchMode) {
            case TOUCHMODE_FULLSCREEN:
                allow = !isInIgnoredView(ev);
                break;
            case TOUCHMODE_MARGIN:
                allow = isInEdgeZone(x);
                break;
            case TOUCHMODE_NONE:
                allow = false;
                break;
            default:
                allow = false;
                break;
            }
        } else {
            if (x >= 0 && x <= getCardWidth() + menuOffset) {
                setQuickReturn(true);
            }
        }
        return allow;
    }

    /**
     * dx is finger movement; a positive dx moves right, which scrolls toward the left menu. On the
     * content page, one-sided modes accept only the direction that opens their menu. On a menu
     * page they accept the closing direction, or any direction when currentItem is the other
     * menu's index.
     */
    private boolean allowDragDirection(float dx) {
        boolean allow = false;
        if (!isAtMenuPage()) {
            if (slidingMode == SLIDINGMODE_LEFT) {
                allow = dx > 0;
            } else if (slidingMode == SLIDINGMODE_RIGHT) {
                allow = dx < 0;
            } else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
                allow = true;
            }
        } else {
            if (slidingMode == SLIDINGMODE_LEFT) {
                allow = dx < 0 || currentItem == 2;
            } else if (slidingMode == SLIDINGMODE_RIGHT) {
                allow = dx > 0 || currentItem == 0;
            } else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
                allow = true;
            }
        }
        return allow;
    }

    /**
     * Scroll limits used to clamp drags: they run from the left menu's position to the right
     * menu's, held at the content position on the side without a menu.
     */
    private int getLeftBound() {
        if (slidingMode == SLIDINGMODE_LEFT) {
            return contentView.getLeft() - getCardWidth();
        } else if (slidingMode == SLIDINGMODE_RIGHT) {
            return contentView.getLeft();
        } else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            return contentView.getLeft() - getCardWidth();
        }
        return 0;
    }

    private int getRightBound() {
        if (slidingMode == SLIDINGMODE_LEFT) {
            return contentView.getLeft();
        } else if (slidingMode == SLIDINGMODE_RIGHT) {
            return contentView.getLeft() + getCardWidth();
        } else if (slidingMode == SLIDINGMODE_LEFT_RIGHT) {
            return contentView.getLeft() + getCardWidth();
        }
        return 0;
    }

    /**
     * Once a real drag starts, quick return is cancelled, so the release snaps by position instead
     * of returning to the content.
     */
    private void startDrag() {
        isBeingDragged = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        setQuickReturn(false);
    }

    /**
     * Resets all per-gesture state and releases the velocity tracker; it runs on release, cancel
     * and rejected gestures.
     */
    private void endDrag() {
        setQuickReturn(false);
        isBeingDragged = false;
        unableToDrag = false;
        activePointerId = INVALID_POINTER;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * lastMotionX stays at the down position until a drag starts, so the slop is compared with the
     * total movement. A drag starts only when horizontal travel exceeds the slop, beats vertical
     * travel and goes in an allowed direction. Any other horizontal travel past the slop marks the
     * gesture undraggable.
     */
    private void performDrag(MotionEvent ev) {
        final int pointerIndex;
        final int activePointerId = this.activePointerId;
        if (activePointerId != INVALID_POINTER) {
            pointerIndex = getPointerIndex(ev, activePointerId);
            final float x = MotionEventCompat.getX(ev, pointerIndex);
            final float dx = x - lastMotionX;
            final float xDiff = Math.abs(dx);
            final float y = MotionEventCompat.getY(ev, pointerIndex);
            final float dy = y - lastMotionY;
            final float yDiff = Math.abs(dy);
            int touchSlop = this.touchSlop;
            if (isAtMenuPage()) {
                touchSlop = this.touchSlop;
            }
            if (xDiff > touchSlop
                    && xDiff > yDiff && allowDragDirection(dx)) {
                startDrag();
                lastMotionX = x;
                lastMotionY = y;
                setScrollingCacheEnabled(true);
            } else {
                if (xDiff > touchSlop) {
                    unableToDrag = true;
                }
            }
        }

    }

    /**
     * A fling needs travel over flingDistance and speed over the minimum fling velocity, both in
     * the same direction: rightward moves one page left, leftward one page right, and mixed signs
     * stay on the current page. Otherwise the nearest page wins: from page 1, an offset of -0.556
     * rounds 0.444 to page 0, and an offset of -0.4 rounds 0.6 back to page 1. The result may fall
     * outside 0..2 and is clamped later.
     */
    private int determineTargetPage(float pageOffset, int velocity, int deltaX) {
        int targetPage = currentItem;
        if (Math.abs(deltaX) > flingDistance
                && Math.abs(velocity) > minimumFlingVelocity) {
            if (velocity > 0 && deltaX > 0) {
                targetPage -= 1;
            } else if (velocity < 0 && deltaX < 0) {
                targetPage += 1;
            }
        } else {
            targetPage = Math
                    .round(currentItem + pageOffset);
        }

        return targetPage;
    }

    /**
     * Children get the key first; only keys they leave unhandled reach handleKeyEvent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * Acts on key down only. Tab moves forward without modifiers and backward with Shift, and only
     * on Honeycomb and later; other keys stay unhandled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = arrowScroll(FOCUS_LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = arrowScroll(FOCUS_RIGHT);
                break;
            case KeyEvent.KEYCODE_TAB:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (KeyEventCompat.hasNoModifiers(event)) {
                        handled = arrowScroll(FOCUS_FORWARD);
                        break;
                    }
                    if (KeyEventCompat.hasModifiers(event, KeyEvent.META_SHIFT_ON)) {
                        handled = arrowScroll(FOCUS_BACKWARD);
                    }
                }
                break;
            default:
                break;
            }
        }
        return handled;
    }

    /**
     * Moves focus with the arrow keys and pages when focus cannot move. Moving right to a view
     * that is not further right than the current one pages right instead. When no next view
     * exists, left and backward page left, while right and forward page right. If a next view is
     * found for forward or backward, the key stays unhandled. A sound plays only when something
     * was handled.
     */
    public boolean arrowScroll(int direction) {
        View currentFocused = findFocus();
        if (currentFocused == this) {
            currentFocused = null;
        }

        boolean handled = false;

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
        if (nextFocused != null && nextFocused != currentFocused) {
            if (direction == FOCUS_LEFT) {
                handled = nextFocused.requestFocus();
            } else if (direction == FOCUS_RIGHT) {
                if (currentFocused != null && nextFocused.getLeft() <= currentFocused.getLeft()) {
                    handled = pageRight();
                } else {
                    handled = nextFocused.requestFocus();
                }
            }
        } else if (direction == FOCUS_LEFT || direction == FOCUS_BACKWARD) {
            handled = pageLeft();
        } else if (direction == FOCUS_RIGHT || direction == FOCUS_FORWARD) {
            handled = pageRight();
        }
        if (handled) {
            playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        }
        return handled;
    }

    /**
     * Animated; it fails on page 0.
     */
    boolean pageLeft() {
        if (currentItem > 0) {
            selectItem(currentItem - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Moves only from page 0 to page 1; on pages 1 and 2 it returns false.
     */
    boolean pageRight() {
        if (currentItem < 1) {
            selectItem(currentItem + 1, true);
            return true;
        }
        return false;
    }

    /**
     * When the tracked finger lifts, tracking switches to another one: index 1 if the lifted
     * finger was at index 0, otherwise index 0. The velocity tracker is cleared so the fling speed
     * does not mix two fingers.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev,
                pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(
                    ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Falls back to index 0 when the id is not in the event, for example INVALID_POINTER, so -1 is
     * never passed on as an index.
     */
    private int getPointerIndex(MotionEvent event, int id) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(
                event, id);
        if (activePointerIndex == -1) {
            activePointerIndex = 0;
        }
        return activePointerIndex;
    }

    private void setQuickReturn(boolean quickReturn) {
        this.quickReturn = quickReturn;
    }

    private boolean isQuickReturn() {
        return this.quickReturn;
    }

    /**
     * Takes the gesture from the children once a drag has started or quick return is armed; quick
     * return lets a tap on the visible content strip close an open menu. Until a drag starts,
     * events also go into the velocity tracker.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */
        if ((disallowIntercept || !slidingEnabled)
                && !(isAtMenuPage())) {
            // While interception is disallowed or sliding is off, events stay with the children
            // unless a menu page is current, so an open menu can still be closed.
            return false;
        }

        // Touches on pass-through views stay with the children; when interception is disallowed,
        // only a menu page reaches this check, and then it is skipped.
        if (!disallowIntercept && isInPassThroughView(ev)) {
            return false;
        }

        /*
         * Cancel, up, or a gesture already judged undraggable ends the drag.
         */
        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP
                || (action != MotionEvent.ACTION_DOWN && unableToDrag)) {
            endDrag();
            return false;
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            performDrag(ev);
            break;

        case MotionEvent.ACTION_DOWN:
            /*
             * Remember location of down touch. ACTION_DOWN always refers to
             * pointer index 0.
             */
            lastMotionX = initialMotionX = ev.getX();
            lastMotionY = ev.getY();
            activePointerId = MotionEventCompat.getPointerId(ev, 0);
            // An allowed start finishes any running animation at once, so the finger takes over
            // from a settled position.
            if (allowDragStart(ev)) {
                completeScroll();
                isBeingDragged = false;
                unableToDrag = false;
            } else {
                unableToDrag = true;
            }
            break;
        case MotionEventCompat.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            break;
        }

        if (!isBeingDragged) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
        }

        return isBeingDragged || isQuickReturn();
    }

    /**
     * Receives events once they are intercepted, or when no child took the touch. Touches that may
     * not start a drag are rejected; otherwise it returns true to keep receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled && !isAtMenuPage()) {
            return false;
        }
        if (!isBeingDragged && !allowDragStart(ev)) {
            endDrag();
            return false;
        }

        final int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (action & MotionEventCompat.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            activePointerId = MotionEventCompat.getPointerId(ev, 0);
            lastMotionX = initialMotionX = ev.getX();
            lastMotionY = ev.getY();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            logDebug("ACTION_MOVE-->mIsBeingDragged=" + isBeingDragged);
            if (!isBeingDragged) {
                performDrag(ev);
                if (unableToDrag) {
                    return false;
                }
            }
            // Scrolls against the finger's movement: a finger moving right by 30 px lowers scrollX
            // by 30 and reveals more of the left menu, clamped between getLeftBound and
            // getRightBound.
            if (isBeingDragged) {
                // Scroll to follow the motion event
                final int activePointerIndex = getPointerIndex(ev,
                        activePointerId);
                final float x = MotionEventCompat.getX(ev,
                        activePointerIndex);
                final float deltaX = lastMotionX - x;
                lastMotionX = x;
                float oldScrollX = getScrollX();
                float scrollX = oldScrollX + deltaX;
                final float leftBound = getLeftBound();
                final float rightBound = getRightBound();
                if (scrollX < leftBound) {
                    scrollX = leftBound;
                } else if (scrollX > rightBound) {
                    scrollX = rightBound;
                }

                // Don't lose the rounded component
                lastMotionX += scrollX - (int) scrollX;
                // The truncated fraction was folded into lastMotionX above: with scrollX -100.6
                // the view goes to -100 and lastMotionX shifts by -0.6, so the next move's delta
                // carries that fraction.
                scrollTo((int) scrollX, getScrollY());
                dispatchOnPageScrolled((int) scrollX);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            logDebug("ACTION_UP-->mIsBeingDragged=" + isBeingDragged);

            // Velocity is in pixels per second, capped at maximumFlingVelocity, and pageOffset is
            // the distance from the current page's position in card widths. Passing always as true
            // makes a release that stays on the same page still animate back to it.
            if (isBeingDragged) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000,
                        maximumFlingVelocity);
                int initialVelocity = (int) VelocityTrackerCompat
                        .getXVelocity(velocityTracker,
                                activePointerId);
                final int scrollX = getScrollX();
                final float pageOffset = (float) (scrollX - getScrollForPage(currentItem))
                        / getCardWidth();

                final int activePointerIndex = getPointerIndex(ev,
                        activePointerId);
                final float x = MotionEventCompat.getX(ev,
                        activePointerIndex);
                final int totalDelta = (int) (x - initialMotionX);
                int nextPage = determineTargetPage(pageOffset,
                        initialVelocity, totalDelta);
                selectItemWithVelocity(nextPage, true, true,
                        initialVelocity);

                activePointerId = INVALID_POINTER;
                endDrag();
            } else {
                // Quick return: a release without a drag, armed on a menu page, selects the
                // content page.
                if (isQuickReturn()) {
                    logDebug("ACTION_UP-->isQuickReturnd=ture");
                    setCurrentItem(1);
                    endDrag();
                }
            }

            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag animates back to the current page.
            if (isBeingDragged) {
                selectItemAlways(currentItem, true, true);
                activePointerId = INVALID_POINTER;
                endDrag();
            }
            break;
        // A new finger takes over, and lastMotionX moves to it so the scroll does not jump by the
        // distance between fingers.
        case MotionEventCompat.ACTION_POINTER_DOWN: {
            final int index = MotionEventCompat.getActionIndex(ev);
            final float x = MotionEventCompat.getX(ev, index);
            lastMotionX = x;
            activePointerId = MotionEventCompat.getPointerId(ev, index);
            break;
        }
        // After the pointer switch, lastMotionX is read again from the now-active pointer; any
        // exception from that lookup is ignored.
        case MotionEventCompat.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            try {
                lastMotionX = MotionEventCompat.getX(ev, getPointerIndex(ev, activePointerId));
            } catch (Exception e) {
                // ignore this exception.
            }
            break;
        }
        return true;
    }

    /**
     * Called by setScrollState. While scrolling, every child except the indicator gets a hardware
     * layer when AppInfoUtils reports support; otherwise, and when idle, those children drop their
     * layers. The indicator keeps the software layer set in the constructor.
     */
    private void enableLayers(boolean enable) {
        final boolean newState = enable && AppInfoUtils.supportsHardwareLayers();
        logDebug("enableLayers-->enable=" + newState);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == menuIndicator) {
                continue;
            }
            if (newState) {
                ViewCompat.setLayerType(child, newState ? ViewCompat.LAYER_TYPE_HARDWARE
                        : ViewCompat.LAYER_TYPE_NONE, null);
            } else {
                ViewCompat.setLayerType(child, ViewCompat.LAYER_TYPE_NONE, null);
            }
        }
    }

    /**
     * An oval with empty padding whose paint casts a shadow of the given radius centred under it
     * in a fixed dark color; its drawn size comes from the ImageView's bounds.
     */
    private static ShapeDrawable createIndicatorDrawable(int radius,
            int shadowRadius, int color) {
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.setPadding(new Rect());
        sd.getPaint().setShadowLayer(shadowRadius, 0.0f, 0.0f,
                Color.parseColor("#90000000"));
        sd.getPaint().setColor(color);
        return sd;
    }

    private Drawable wrapIndicatorDrawable(Drawable drawable) {
        return new LayerDrawable(new Drawable[] { indicatorShape,
            drawable, });
    }

    /**
     * Recolors the indicator oval and leaves the view background alone; without an indicator the
     * call has no effect.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (indicatorShape != null) {
            indicatorShape.getPaint().setColor(color);
            indicatorShape.invalidateSelf();
        }
    }

    /**
     * Stores the drawable for enableBackground, passing it on at once only when a background was
     * stored before and a menu page is current. On the content page the real background changes at
     * the next enableBackground(true).
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (savedBackground != null && currentItem != 1) {
            super.setBackgroundDrawable(background);
        }
        savedBackground = background;
    }

    /**
     * Swaps the real background between savedBackground and null through the superclass method,
     * bypassing the override above. The previously set drawable is then invalidated.
     */
    private void enableBackground(boolean enable) {
        DebugLog.logDebug("MenuCard","enableBackground:" + enable);
        Drawable bgDrawable = getBackground();
        if (enable) {
            if (bgDrawable != savedBackground) {
                super.setBackgroundDrawable(savedBackground);
            }
        } else {
            if (bgDrawable != null) {
                super.setBackgroundDrawable(null);
            }
        }
        if (bgDrawable != null) {
            bgDrawable.invalidateSelf();
        }
    }

    /**
     * Clips each menu so it draws only up to the visible edge of the content, assuming scaling
     * shrinks the content equally on both sides. Content spanning 0..1080 at scale 0.8 loses 108
     * px per side, so the left menu's clip ends at x 108 and the right menu's starts at 972. The
     * rectangles are layout bounds, so translations are not included, and getScaleX needs
     * Honeycomb or later.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean b = false;
        // Clip the menus to the area left uncovered by the (possibly scaled) content view.
        if (child == leftMenu) {
            int index = canvas.save();
            Rect leftRect = getViewRect(leftMenu);
            Rect contentRect = getViewRect(contentView);
            float scaleX = contentView.getScaleX();
            logDebug("drawChild-->mLeftMenu,scale=" + scaleX);
            int adjustValue = (int) ((contentRect.width() - contentRect
                        .width() * scaleX) / 2f);
            int slidingTouchMode = contentRect.left + adjustValue;
            leftRect.right = slidingTouchMode;
            canvas.clipRect(leftRect);
            b = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(index);
        } else if (child == rightMenu) {
            int index = canvas.save();
            Rect rightRect = getViewRect(rightMenu);
            Rect contentRect = getViewRect(contentView);
            float scaleX = contentView.getScaleX();
            logDebug("drawChild-->mRightMenu,scale=" + scaleX);
            int adjustValue = (int) ((contentRect.width() - contentRect
                        .width() * scaleX) / 2f);
            int slidingTouchMode = contentRect.right - adjustValue;
            rightRect.left = slidingTouchMode;
            canvas.clipRect(rightRect);
            b = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(index);
        } else {
            b = super.drawChild(canvas, child, drawingTime);
        }
        return b;
    }

    private Rect getViewRect(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(),
                view.getBottom());
    }

    /**
     * onPageScrolled follows every scroll step from drags, animation frames and jumps.
     * onPageSelected fires when a different page is chosen, before any animation.
     * onPageChangeComplete fires when a pending animation is finalized on a new page, and
     * onPageScrollStateChanged on each change of the SCROLL_STATE_ value.
     */
    public static interface OnPageChangeListener {

        public void onPageScrolled(MenuCard MenuCard, int position,
                float positionOffset, int positionOffsetPixels);

        public void onPageSelected(MenuCard MenuCard,
                int oldPosition, int position);
         
        public void onPageChangeComplete(MenuCard MenuCard,int oldPosition,int position); 
        public void onPageScrollStateChanged(MenuCard MenuCard, int state);
    }
}
