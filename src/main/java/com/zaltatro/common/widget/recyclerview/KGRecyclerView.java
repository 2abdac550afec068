/*
 * setAdapter wraps the given adapter in a Wrapper. The Wrapper forwards the inner adapter's change
 * notifications, appends one row per footer and sets click handlers on inner rows. Each footer row
 * gets its own FrameLayout holder, and the footer view moves into whichever frame binds it.
 * headerAreaCount stays zero, so inner and wrapper positions agree for items. Footers added before
 * setAdapter show once an adapter is set.
 */
package com.zaltatro.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A RecyclerView with footer views after the adapter's items and item click / long-click
 * listeners. The adapter set is shown through a wrapper that adds the footers; positions given
 * to the listeners are the adapter's own.
 */
public class KGRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(KGRecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id);
    }

    /**
     * The adapter type a KGRecyclerView shows.
     */
    public static abstract class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
    }

    /**
     * Footer i uses view type MIN_VALUE + i. Inner adapters must keep their view types out of
     * MIN_VALUE up to MIN_VALUE plus the footer count, or they are taken for footers.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final ArrayList<View> footerViews = new ArrayList<View>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Null until setAdapter is given a non-null adapter; addFooterView checks this before
     * notifying.
     */
    private Wrapper wrapper;

    public KGRecyclerView(Context context) {
        super(context);
    }

    public KGRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        LayoutManager manager = getLayoutManager();
        // Null when no layout manager is set or it is not a LinearLayoutManager; GridLayoutManager
        // extends it, so it counts.
        return manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null;
    }

    /**
     * Rows shown before the adapter's items; this view has none.
     */
    public int headerAreaCount() {
        return 0;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapper != null) {
            // A full refresh, since each footer's position depends on the inner count.
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * The view with this id inside one of the footers, or null.
     */
    public View findViewInFooterArea(int id) {
        // Footers are searched in the order added and the first match wins; a footer whose own id
        // matches is returned itself.
        for (View footer : footerViews) {
            View found = footer.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // With null the list shows nothing, footers included, until another adapter is set.
        wrapper = adapter == null ? null : new Wrapper(adapter);
        super.setAdapter(wrapper);
    }

    private static class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The items of the adapter, then one row per footer.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class Wrapper extends RecyclerView.Adapter<ViewHolder> {
        private final RecyclerView.Adapter inner;

        Wrapper(RecyclerView.Adapter inner) {
            this.inner = inner;
            // Called before super.setAdapter registers the RecyclerView's observer, because
            // setHasStableIds throws once an adapter has observers. Footers answer NO_ID.
            setHasStableIds(inner.hasStableIds());
            // No rows come before the items, so inner ranges pass through to the wrapper
            // unchanged.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // The public notifyItemMoved always reports an itemCount of 1, so one
                    // forwarded move covers it.
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int count = inner.getItemCount();
            // Example: 5 items and 2 footers give the inner types at positions 0 to 4, MIN_VALUE
            // at 5 and MIN_VALUE + 1 at 6.
            return position < count ? inner.getItemViewType(position) : TYPE_FOOTER + (position - count);
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getItemCount() ? inner.getItemId(position) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
                // The holder is a bare frame; the footer view is attached at bind time.
                FrameLayout holder = new FrameLayout(parent.getContext());
                holder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterHolder(holder);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            int count = inner.getItemCount();
            if (position >= count) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                View footer = footerViews.get(position - count);
                // A view can have only one parent, so the footer is taken from any frame that held
                // it before being added here.
                frame.removeAllViews();
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                frame.addView(footer);
                return;
            }
            // This holder came from the inner adapter's onCreateViewHolder, since item view types
            // are routed there.
            inner.onBindViewHolder(holder, position);
            // Set after the inner bind, so these replace any click listeners the inner adapter put
            // on itemView itself.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, since items
                    // may have moved. NO_POSITION, returned while a change awaits layout, is
                    // skipped.
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != NO_POSITION) {
                        itemClickListener.onItemClick(KGRecyclerView.this, v, pos, holder.getItemId());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // Returns false, leaving the long press unconsumed, when there is no listener
                    // or no position.
                    return itemLongClickListener != null && pos != NO_POSITION
                            && itemLongClickListener.onItemLongClick(KGRecyclerView.this, v, pos, holder.getItemId());
                }
            });
        }
    }
}
