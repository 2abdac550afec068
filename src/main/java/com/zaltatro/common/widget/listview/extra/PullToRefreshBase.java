/*
 * Children are stacked vertically: header label, then the content with the remaining height, then
 * the footer label, both labels hidden until used. onInterceptTouchEvent records the down position
 * and claims the gesture once a move passes the touch slop at an edge that both the mode and the
 * subclass's readiness check allow. onTouchEvent then swaps the pull and release texts and starts
 * the refresh on release. The refreshing flag blocks new gestures and setRefreshing until
 * onRefreshComplete clears it.
 */
package com.zaltatro.common.widget.listview.extra;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shiqu.R;

/**
 * A view that can be pulled past its start (or end) to refresh. The content view (T) sits
 * between a header and a footer label; a pull further than the touch slop and 48dp, or
 * setRefreshing, starts a refresh from the side the mode allows, shows the refreshing label
 * there and calls the listener; onRefreshComplete hides it again. The mode comes from the
 * ptrMode attribute (pull from start by default) or setMode.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The constructor uses the ptrMode value as an index into values(), so value n selects the nth
     * constant counting from 0. A value outside 0 to 3 makes that lookup throw.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnFirstItemVisibleListener {
        void onFirstItemVisible();
    }

    /**
     * The texts the labels show while pulling.
     */
    public class LoadingLayoutProxy {
        /**
         * These setters write the outer view's fields. A new text appears at the next move or
         * refresh, not on a label already showing.
         */
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    /**
     * 48dp in pixels, e.g. 144 px at density 3. A release past this distance refreshes.
     */
    private final int pullDistance;
    private final int touchSlop;

    private Mode mode;
    private boolean refreshing;
    private OnRefreshListener2<T> refreshListener;
    private CharSequence pullLabel = "下拉刷新";
    private CharSequence releaseLabel = "松开刷新";
    private CharSequence refreshingLabel = "加载中...";

    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures the pull from
     * it.
     */
    private float downY;
    /** The side being pulled: 1 start, -1 end, 0 none. */
    private int pullSide;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
        a.recycle();
        pullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLabel = createLabel(context);
        footerLabel = createLabel(context);
        // Called from this constructor, before any subclass field initialisers run.
        // Implementations must not rely on their own fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 gives the content all the height the two wrap-content labels
        // leave.
        addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        label.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
        label.setVisibility(View.GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content is scrolled to its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the content is scrolled to its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh from the start, or from the end when only the end may be pulled.
     */
    public void setRefreshing(boolean doScroll) {
        if (mode == Mode.DISABLED || refreshing) {
            return;
        }
        // Only PULL_FROM_END picks the footer; BOTH uses the header.
        startRefresh(!mode.allowsStart());
    }

    /**
     * Hides both labels, whichever side refreshed, and calls no listener.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerLabel.setVisibility(View.GONE);
        footerLabel.setVisibility(View.GONE);
    }

    private void startRefresh(boolean fromEnd) {
        // Set before the listener runs, so touches and setRefreshing calls made during the
        // callback are ignored.
        refreshing = true;
        TextView label = fromEnd ? footerLabel : headerLabel;
        label.setText(refreshingLabel);
        label.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            if (fromEnd) {
                refreshListener.onPullUpToRefresh(this);
            } else {
                refreshListener.onPullDownToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing no gesture is claimed, so touches reach the content
        // unchanged.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Reset on every down, so a previous gesture's side never carries over.
                pullSide = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // A downward drag gives a positive dy and is tested first. With BOTH and a list at
                // both ends, dragging down pulls the header and dragging up pulls the footer.
                if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                    pullSide = 1;
                } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                    pullSide = -1;
                }
                // Returning true takes the rest of the gesture from the content and sends it to
                // onTouchEvent. Until then the content scrolls normally.
                return pullSide != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no claimed pull this behaves as a plain LinearLayout.
        if (pullSide == 0) {
            return super.onTouchEvent(event);
        }
        TextView label = pullSide > 0 ? headerLabel : footerLabel;
        // Measured from the down point in either direction. Example: at density 2 pullDistance is
        // 96, so a 100 px pull shows the release text.
        boolean farEnough = Math.abs(event.getY() - downY) >= pullDistance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                label.setText(farEnough ? releaseLabel : pullLabel);
                label.setVisibility(View.VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean fromEnd = pullSide < 0;
                // Cleared before startRefresh, so the next gesture starts clean.
                pullSide = 0;
                label.setVisibility(View.GONE);
                // A cancel only hides the label, even when the pull went far enough.
                if (farEnough && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(fromEnd);
                }
                return true;
            default:
                // Other actions are consumed, so they do not reach the content while a pull is
                // under way.
                return true;
        }
    }
}
