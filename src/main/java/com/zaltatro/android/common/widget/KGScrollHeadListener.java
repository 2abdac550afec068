/*
 * Moves a scroll container and a header strip to follow the scroll position of a list. Three entry
 * points feed the same logic: the list scroll callback, the RecyclerView scroll callback and the
 * list scroll-state callback. Each reads the first visible item and its child's top. Each then
 * calls applyScrollOffset, which scrolls scrollLayout to a vertical offset between 0 and its limit
 * height. applyScrollOffset also shifts headLayout's top margin against the edit bar's height.
 * That height is measured lazily and kept in cachedBarHeight.
 */
package com.zaltatro.android.common.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zaltatro.android.common.utils.GlideListViewScrollListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.R;

public class KGScrollHeadListener extends GlideListViewScrollListener {

    /**
     * Optional header whose top margin is rewritten on every offset change; when null or not
     * visible, only scrollLayout moves.
     */
    protected LinearLayout headLayout;
    /**
     * Container that is scrolled; every path does nothing when it is null.
     */
    protected KGScrollRelateLayout scrollLayout;

    /**
     * These two flags gate the AbsListView callbacks only; onScrolled does not check them.
     */
    protected boolean headEnabled = true;
    protected boolean scrollEnabled = true;

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public boolean isHeadEnabled() {
        return headEnabled;
    }

    /**
     * 动态获取tab_song_edit_bar高度
     */
    private int getEditBarHeight() {
        int height = 0;
        if (scrollLayout != null) {
            View view = null;
            view = scrollLayout.findViewById(R.id.tab_song_edit_bar);
            if (view != null) {
                height = view.getHeight();
            }
        }

        return height;
    }


    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (view.getVisibility() == View.VISIBLE) {
            if (isHeadEnabled() && isScrollEnabled()) {
                DebugLog.logDebug("Scroll", view.toString() + " onScroll");

                if (scrollLayout != null) {
                    // At the top of the list, the offset follows how far the first child has moved
                    // up: firstTop -30 with limit 100 gives scrollTo(0, 30), firstTop -150 is
                    // clamped to 100, and a positive top resets to 0.
                    if (firstVisibleItem <= 0) {
                        DebugLog.logDebug("Scroll", "onScroll:firstVisibleItem <= 0");
                        View v = view.getChildAt(0);
                        if (v != null) {
                            int firstTop = v.getTop();
                            if (firstTop <= 0) {

                                if ((-firstTop) <= scrollLayout.getLimmitHeight()) {
                                    applyScrollOffset(0, 0 - firstTop);
                                } else {
                                    applyScrollOffset(0, scrollLayout.getLimmitHeight());
                                }
                            } else {
                                applyScrollOffset(0, 0);
                            }
                        }

                    } else if (firstVisibleItem > 0) {
                        DebugLog.logDebug("Scroll", "onScroll:firstVisibleItem > 0 : " + scrollLayout.getLimmitHeight()
                                + " / " + scrollLayout.getScrollY());
                        // Once the first item has scrolled off, snap to the full limit, but only
                        // if not already there; this avoids repeated scrollTo calls.
                        if (scrollLayout.getLimmitHeight() > scrollLayout.getScrollY()) {
                            applyScrollOffset(0, scrollLayout.getLimmitHeight());
                        }

                    }

                }

            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView instanceof com.zaltatro.common.widget.recyclerview.KGRecyclerView) {
            com.zaltatro.common.widget.recyclerview.KGRecyclerView kgRecyclerView = (com.zaltatro.common.widget.recyclerview.KGRecyclerView) recyclerView;
            LinearLayoutManager layoutManager = kgRecyclerView.getLinearLayoutManager();
            // Positions are counted past the RecyclerView's header rows and clamped at 0; for
            // example, position 2 with 2 headers gives 0, so the child-top rule below applies.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                    - kgRecyclerView.headerAreaCount();
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                if (scrollLayout != null) {
                    if (firstVisibleItem <= 0) {
                        DebugLog.logDebug("Scroll", "onScroll:firstVisibleItem <= 0");
                        // Child 0 is the first laid-out child, which can be a header row rather
                        // than the item at the computed position.
                        View v = recyclerView.getChildAt(0);
                        if (v != null) {
                            int firstTop = v.getTop();
                            if (firstTop <= 0) {
                                if ((-firstTop) <= scrollLayout.getLimmitHeight()) {
                                    applyScrollOffset(0, 0 - firstTop);
                                } else {
                                    applyScrollOffset(0, scrollLayout.getLimmitHeight());
                                }
                            } else {
                                applyScrollOffset(0, 0);
                            }
                        }
                    } else if (firstVisibleItem > 0) {
                        DebugLog.logDebug("Scroll", "onScroll:firstVisibleItem > 0 : " + scrollLayout.getLimmitHeight()
                                + " / " + scrollLayout.getScrollY());
                        if (scrollLayout.getLimmitHeight() > scrollLayout.getScrollY()) {
                            applyScrollOffset(0, scrollLayout.getLimmitHeight());
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers pass y in the range 0 to the limit height, and the content is scrolled to exactly
     * that offset.
     */
    private void applyScrollOffset(int x, int y) {
        scrollLayout.scrollTo(x, y);

        if (headLayout != null) {
            if (headLayout.getVisibility() == View.VISIBLE) {

                // The bar height is only cached once it is positive, so measurement is retried
                // until the bar has a real height.
                if (cachedBarHeight <= 0) {
                    cachedBarHeight = getEditBarHeight();
                }

                int deltaDistance = cachedBarHeight;

                if (headLayout != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
                    // While y is within the bar height, the header margin shrinks as the content
                    // moves: bar 48, y 20 gives topMargin 28; y 0 gives 48. For y above the bar
                    // height, neither branch runs and the margin keeps its last value.
                    if (y >= 0 && y <= deltaDistance) {
                        params.topMargin = deltaDistance - y;
                    } else if (y <= 0 && Math.abs(y) >= deltaDistance ) {
                        params.topMargin = Math.abs(y) - deltaDistance;
                    }
                    headLayout.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Measured edit-bar height; 0 means not yet measured.
     */
    private int cachedBarHeight = 0;

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (view.getVisibility() == View.VISIBLE) {
            if (isHeadEnabled() && isScrollEnabled()) {
                DebugLog.logDebug("Scroll", view.toString() + " onScrollStateChanged : " + scrollState);
                if (scrollLayout != null) {
                    switch (scrollState) {
                        // When scrolling stops near the top, the offset is re-synced only if it
                        // lies within the limit; unlike onScroll, it is not clamped, and nothing
                        // happens past the first item.
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                            final int first = view.getFirstVisiblePosition();
                            if (first <= 0) {
                                final View firstview = view.getChildAt(0);
                                if (firstview != null) {
                                    int firstTop = firstview.getTop();
                                    DebugLog.logInfo("Scroll", "onScrollStateChanged : " + firstTop + " / " + first);
                                    if (firstTop <= 0) {
                                        if ((-firstTop) <= scrollLayout.getLimmitHeight()) {
                                            applyScrollOffset(0, 0 - firstTop);
                                        }

                                    }
                                }
                            } else {
                                DebugLog.logInfo("Scroll", "onScrollStateChanged111 : " + first);

                            }
                            break;
                        }
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                            final int first = view.getFirstVisiblePosition();

                            // When a touch drag begins with the first item already scrolled off,
                            // the container is forced straight to the full limit.
                            if (first > 0) {
                                applyScrollOffset(0, scrollLayout.getLimmitHeight());
                            } else {
                                final View firstview = view.getChildAt(0);
                                if (firstview != null) {
                                    int firstTop = firstview.getTop();
                                    if (firstTop <= 0) {
                                        if (-firstTop <= scrollLayout.getLimmitHeight()) {
                                            applyScrollOffset(0, 0 - firstTop);
                                        }
                                    }
                                }
                            }

                            break;
                        }
                    }
                }
            }
        }
    }


}
