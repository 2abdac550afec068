/*
 * Binds a delegate to the host's ListView and routes the list's item events to a
 * ListDelegateListener. initListView finds the list (android.R.id.list in the host, then in
 * contentView), attaches the empty view and installs click and long-click listeners that hold the
 * delegate only weakly and call handleItemClick or handleLongClick. handleItemClick can hold the
 * listener call behind an offline tip or a network confirmation dialog. setListAdapter stores the
 * adapter, rebuilds the playing-bar footer, attaches the adapter and notifies it. releaseListeners
 * detaches the two click listeners again.
 */
package com.zaltatro.android.common.delegate;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.callback.MenuItemListener;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.shiqu.R;

import java.lang.ref.WeakReference;

/**
 * ListView 相关Delegate
 * <p/>
 */
public class ListDelegate extends BaseDelegate {

    private ListView listView;
    private BaseAdapter adapter;

    /**
     * Receives every selection, click and menu event; each call site checks it for null, so a null
     * listener drops events without error.
     */
    private ListDelegateListener listener = null;

    /**
     * When true, setListAdapter moves the selection to the first item after the headers each time
     * an adapter is set.
     */
    private boolean selectOnAdapterSet = true;
    private boolean isSingleSelect = false; // 单选

    private Handler handler = null;
    /**
     * Set by the first initListView call; a later call uses it to reattach the stored adapter to
     * the list view it has just looked up.
     */
    private boolean initialized = false;
    private View contentView;

    public ListDelegate(DelegateActivity dActivity, ListDelegateListener listener) {
        super(dActivity);
        this.listener = listener;
    }

    /**
     * Posted rather than run directly, so the focus hint reaches the list on a later pass of the
     * main looper, after initListView has returned.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    /**
     * onPositionSelected gets a header-adjusted position when it comes from a long click, while
     * onListItemClick and shouldConfirmPlay get the raw ListView position, headers included.
     */
    public interface ListDelegateListener {
        void onPositionSelected(int position);

        void onMenuItemSelected(MenuItem item, int position, View view);

        void onListItemClick(ListView listView, View view, int position, long id);

        boolean shouldConfirmPlay(int position);
    }

    /**
     * Must run on a thread with a Looper, because the Handler is created here; throws when neither
     * the host nor contentView holds a list with id android.R.id.list.
     */
    public void initListView() {
        handler = new Handler();
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        if (listView == null) { // try another way
            if (contentView == null) {
                throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
            } else {
                listView = (ListView) contentView.findViewById(android.R.id.list);
                if (listView == null) throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
            }
        }

        if (null != emptyView) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(new WeakItemClickListener(this));
        listView.setOnItemLongClickListener(new WeakLongClickListener(this));
        // On a repeat call the list view may be a new one, so the stored adapter and its footer
        // are applied to it again.
        if (initialized) {
            setListAdapter(adapter);
        }
        handler.post(focusRunnable);
        initialized = true;
    }

    /**
     * Holds the delegate through a WeakReference so the ListView's listener does not keep it
     * alive; once the delegate is collected, clicks are ignored.
     */
    private static class WeakItemClickListener implements AdapterView.OnItemClickListener {
        private WeakReference<ListDelegate> delegateRef;

        public WeakItemClickListener(ListDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (delegateRef != null && delegateRef.get() != null) {
                delegateRef.get().handleItemClick((ListView) parent, view, position, id);
            }
        }
    }

    /**
     * Returns false when the delegate is gone or has no listener, so the ListView treats the long
     * click as unhandled.
     */
    private static class WeakLongClickListener implements AdapterView.OnItemLongClickListener {
        private WeakReference<ListDelegate> delegateRef;

        public WeakLongClickListener(ListDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (delegateRef != null && delegateRef.get() != null && delegateRef.get().listener != null) {
                return delegateRef.get().handleLongClick(parent, view, position, id);
            }
            return false;
        }
    }

    /**
     * Returns true on every path, which consumes the long click. In single-select mode the
     * position is shifted past the headers: with 2 headers, a long click at position 5 reports 3.
     * In multi-select mode a long click on a header is consumed and nothing else happens.
     */
    public boolean handleLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSingleSelect) {
            if (listener != null) {
                listener.onPositionSelected(position - getListView().getHeaderViewsCount());
            }
        } else { // 多选情况下
            if (position < getListView().getHeaderViewsCount()) {
                return true;
            }
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        }
        return true;
    }

    /**
     * The confirmation path runs only when the listener asks for it. Offline, a tip is shown and
     * the click is dropped. When a network confirmation is needed, the click reaches the listener
     * only from the dialog's button. In every other case the listener is called at once.
     */
    protected void handleItemClick(final ListView listView, final View itemView, final int position, final long id) {
        if (listener != null && listener.shouldConfirmPlay(position)) {
            if (!EnvManager.isOnline()) {
                AppInfoUtils.showOfflineTip(getActivity());
                return;
            }
            if (AppInfoUtils.needsNetworkConfirm(getActivity())) {
                AppInfoUtils.showNetworkConfirmDialog(getActivity(), "继续播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onListItemClick(listView, itemView, position, id);
                        }
                    }
                });
                return;
            }
        }
        if (listener != null) {
            listener.onListItemClick(listView, itemView, position, id);
        }
    }

    /**
     * The footer refresh runs before setAdapter, so with no adapter attached yet the footer is
     * added once. On a later adapter swap the existing footer is removed and added back. The
     * notify call runs outside the lock.
     */
    public void setListAdapter(BaseAdapter adapter) {
        synchronized (this) {
            ensureListView();
            this.adapter = adapter;
            refreshFooter();
            listView.setAdapter(adapter);
            if (selectOnAdapterSet) listView.setSelectionAfterHeaderView();
        }
        notifyAdapterChanged(adapter);
    }

    public ListView getListView() {
        ensureListView();
        return listView;
    }

    /**
     * 更新底部bar
     */
    public void refreshFooter() {
        // Uses the listView field as it stands; while it is still null, addPlayingBarFooter
        // returns without doing anything.
        addPlayingBarFooter(listView);
    }

    /**
     * 添加底部播放栏
     */
    public void addPlayingBarFooter(ListView lv) {
        // Works only when there is a host with a playing bar. With an adapter attached, a
        // playing-bar footer that is already present is removed and re-added; if removal throws
        // NullPointerException, a freshly inflated footer is added instead. Without an adapter, a
        // footer is added only if none is found, which avoids duplicates. Footers are always added
        // as non-selectable.
        if (host == null)
            return;
        if (host.hasPlayingBar() && lv != null) {
            if (lv.getAdapter() != null) {
                int count = lv.getFooterViewsCount();
                View footerView = null;
                if (count > 0) {
                    View existingFooter = lv.findViewById(R.id.playing_bar_list_footer);
                    if (existingFooter != null) {
                        try {
                            lv.removeFooterView(existingFooter);
                            footerView = existingFooter;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (footerView == null) {
                    footerView = createPlayingBarFooter();
                }
                lv.addFooterView(footerView, null, false);
            } else {
                View footerView = lv.findViewById(R.id.playing_bar_list_footer);
                if (footerView == null) {
                    if (footerView == null) {
                        footerView = createPlayingBarFooter();
                    }
                    lv.addFooterView(footerView, null, false);
                }
            }
        }
    }

    /**
     * Inflates a new footer view on each call, with no parent.
     */
    private View createPlayingBarFooter() {
        return host.getInflater().inflate(R.layout.playing_bar_list_footer, null);
    }

    /**
     * Looks the list up lazily for callers that run before initListView; listView stays null if
     * the host has no such view.
     */
    private void ensureListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
    }

    /**
     * 列表项点击事件
     *
     * @param v
     * @param position item position
     */
    public void onItemViewClick(View v, int position) {
        if (listener != null) {
            listener.onPositionSelected(position);
        }
    }

    public void notifyAdapterChanged(BaseAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Notifies only when an adapter has already been set through setListAdapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            notifyAdapterChanged(adapter);
        }
    }

    private static class WeakMenuItemListener implements MenuItemListener {
        private WeakReference<ListDelegate> delegateRef;

        public WeakMenuItemListener(ListDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void onMenuItemSelected(MenuItem menuItem, int flag, View v) {
            if (delegateRef != null && delegateRef.get() != null && delegateRef.get().listener != null) {
                delegateRef.get().listener.onMenuItemSelected(menuItem, flag, v);
            }
        }
    }

    /**
     * Each clicked item view must carry its position as an Integer tag; a missing or non-Integer
     * tag makes the cast or the unboxing throw.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            onItemViewClick(v, position);
        }
    };

    /**
     * Forwards menu selections to the listener while holding the delegate weakly, and drops them
     * once the delegate or the listener is gone.
     */
    private MenuItemListener menuListener = new WeakMenuItemListener(this);

    public void releaseListeners() {
        // Clears only the two listeners that initListView installed; does nothing before a list
        // has been found.
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
        }
    }
}
