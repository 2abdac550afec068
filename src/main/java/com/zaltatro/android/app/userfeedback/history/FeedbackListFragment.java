/*
 * Shows the user's feedback history as a pull-to-refresh list that pages older entries in from the
 * server and opens a detail screen when a row is tapped. On creation it shows a spinner and calls
 * requestData. On the first call, requestData fills the list from a file cache, and it always
 * queues a page request on a handler bound to a worker looper. That handler signs the query, runs
 * the request off the UI thread and posts the parsed page back to uiHandler as either a reset or
 * an append. The fields items, lastRefId, hasMore, initialLoad and direction are shared between
 * the UI thread and that worker handler.
 */
package com.zaltatro.android.app.userfeedback.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.history.adapter.FeedbackListAdapter;
import com.zaltatro.android.app.userfeedback.history.cache.FileCache;
import com.zaltatro.android.app.userfeedback.history.cache.RedDotManager;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackItem;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackSummary;
import com.zaltatro.android.app.userfeedback.history.protocol.Direction;
import com.zaltatro.android.app.userfeedback.history.protocol.FeedbackListRequest;
import com.zaltatro.android.app.userfeedback.history.protocol.FeedbackListResponse;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.shiqu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class FeedbackListFragment extends KGSwipeBackActivity {

    private static final String LOG_TAG = "abc_fb";
    private static final String FB_LIST_LOG_TAG = "fb list ";
    /**
     * Key under which the raw JSON of the first network page is stored in FileCache and read back
     * on the first load.
     */
    private static final String CACHE_KEY = "FeedbackListFragment_CACHE_KEY";

    /**
     * What-codes handled by uiHandler, which is created during activity construction and so runs
     * its list and view changes on the main thread.
     */
    private static final int MSG_REFRESH_LIST = 0;
    private static final int MSG_FAIL_NOTICE = 1;
    private static final int MSG_ADD_DATA = 2;
    private static final int MSG_RESET_DATA = 3;
    private static final int MSG_CONNECTION_NOTICE = 4;
    private static final int MSG_DISABLE_REFRESH = 5;

    /**
     * The only what-code used on requestHandler, so hasMessages on it tells whether a page request
     * is still waiting in the queue.
     */
    private static final int WHAT_HISTORY_REQUEST = 10;
    /**
     * Rows asked for per request; a reply with fewer rows than this ends paging.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView historyList;
    private FeedbackListAdapter adapter;
    private View emptyView;
    /**
     * The adapter is given this same instance in initList, so the list is only changed in place
     * and never replaced.
     */
    private List<FeedbackItem> items = new ArrayList<>();
    private TextView tipsView;
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    DebugLog.logDebug(LOG_TAG, "MSG_REFRESH_LIST");
                    historyList.onRefreshComplete();
                    dismissProgress();
                    refreshList();
                    break;
                case MSG_FAIL_NOTICE:
                    historyList.onRefreshComplete();
                    dismissProgress();
                    updateEmptyState();
                    break;
                // MSG_ADD_DATA appends a page, while MSG_RESET_DATA below clears the list first;
                // the reset is used for the cached page and the first network page.
                case MSG_ADD_DATA:
                    Assertions.assertTrue(msg.obj instanceof List);
                    addItems((List<FeedbackSummary>) msg.obj);
                    break;
                case MSG_RESET_DATA:
                    items.clear();
                    Assertions.assertTrue(msg.obj instanceof List);
                    addItems((List<FeedbackSummary>) msg.obj);
                    break;
                case MSG_CONNECTION_NOTICE:
                    showToast("请检查网络连接...");
                    break;
                // Posted when a page came back short, so pull-up paging is switched off for the
                // rest of the screen's life.
                case MSG_DISABLE_REFRESH:
                    DebugLog.logDebug(LOG_TAG, "disable refresh");
                    historyList.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
            }
        }

        // Runs on the UI thread; it turns server summaries into list rows and posts
        // MSG_REFRESH_LIST after every batch, even an empty one.
        private void addItems(List<FeedbackSummary> netFbItemList) {
            for (FeedbackSummary netFbitem : netFbItemList) {
                FeedbackItem item;
                // With content "aMb" (M the marker), the parts are [a, b] and only "a" is kept.
                // With "aMbMc", the parts [a, b] are rejoined as "aMb". With "aM", split drops the
                // trailing empty part, so the one remaining part keeps the whole content
                // unchanged.
                String[] tmp = netFbitem.getContent().split("\u672a\u8bc6\u522b\u5f55\u97f3fpid");
                StringBuilder tmpStringBuilder = new StringBuilder();
                if (tmp.length == 2) {
                    item = new FeedbackItem(tmp[0], netFbitem.getAddTime());
                } else if (tmp.length > 2) {
                    for (int i = 0; i < tmp.length - 1; i++) {
                        if (i > 0) {
                            tmpStringBuilder.append("未识别录音fpid");
                        }
                        tmpStringBuilder.append(tmp[i]);
                    }
                    item = new FeedbackItem(tmpStringBuilder.toString(), netFbitem.getAddTime());
                } else {
                    item = new FeedbackItem(netFbitem.getContent(), netFbitem.getAddTime());
                }
                item.setFid(netFbitem.getFid());
                // Deduplication relies on FeedbackItem equality, so a row matching one already
                // present (for example one loaded from cache and then from the network) is
                // dropped.
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
            uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> view, View itemView, int pos, long id) {
            DebugLog.logDebug(LOG_TAG, "click pos: " + pos);
            // Network reachability is checked before offline mode, so with no network the toast
            // wins over the offline dialog.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast("请检查网络连接...");
            } else if (!EnvManager.isOnline()) {
                AppInfoUtils.showOfflineModeDialog(getActivity());
            } else {
                FeedbackItem fbItem = items.get(pos);
                Assertions.assertNotNull(fbItem);
                Intent intent = new Intent();
                // The fid is sent as a string, and the same string is the key used below to clear
                // that item's red-dot count.
                intent.putExtra("EXTRA_FID", String.valueOf(fbItem.getFid()));
                intent.putExtra("EXTRA_INIT_CONTENT", fbItem.content);
                intent.putExtra("EXTRA_INIT_TIME", fbItem.time);
                intent.setClass(view.getContext(), FeedbackDetailFragment.class);
                view.getContext().startActivity(intent);
                RedDotManager.getInstance(FeedbackListFragment.this.getActivity())
                        .clearCount(String.valueOf(fbItem.getFid()));
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView>
            refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            DebugLog.logDebug(LOG_TAG, "onPullUpToRefresh");
            direction = Direction.Backward;
            // Once a short page has set hasMore to false, no more requests are made and the
            // refresh indicator is just closed.
            if (!hasMore) {
                historyList.onRefreshComplete();
                showToast("没有更多数据...");
            } else if (!requestHandler.hasMessages(WHAT_HISTORY_REQUEST)) {
                requestData();
            } else {
                // A request is already queued, so none is added.
                historyList.onRefreshComplete();
            }
        }
    };

    private PullToRefreshBase.OnLastItemVisibleListener
            lastItemListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            DebugLog.logDebug(LOG_TAG, "onLastItemVisible");
            // Puts the list into its refreshing state as soon as the last row comes into view.
            historyList.setRefreshing(true);
        }
    };

    //fields
    private View loadingView;
    private Direction direction = Direction.Backward;
    private FeedbackListFragment.ListLoadHandler requestHandler;
    /**
     * A value of -1 means no non-empty network page has arrived yet. After each such page it holds
     * the fid of the reply's first row, and that value is sent as refid with the next request.
     */
    private int lastRefId = -1;
    /**
     * Stays true until a cache load completes without throwing, so a failed cache read is retried
     * on the next request.
     */
    private boolean firstLoad = true;
    private boolean hasMore = true;
    /**
     * Cleared once the first network attempt ends in any way, so the empty view cannot appear
     * before that.
     */
    private boolean initialLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_fb_list_layout);
        initTitle();
        bindViews();
        initList();
        setupListeners();
        // The order matters: setupListeners creates requestHandler, and loadInitialData queues a
        // message on it, so reversing them would leave requestHandler null.
        loadInitialData();
    }

    private void loadInitialData() {
        showProgress();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the empty-state check and redraws rows on each return to the screen, for example
        // coming back from the detail screen.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending list updates so none reach the views after the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void requestData() {
        DebugLog.logDebug(LOG_TAG, "requestData...");
        List<FeedbackSummary> netFbListItemList = new ArrayList<>();
        // The cache is consulted only on the first call, and any parse error is swallowed; in both
        // cases the network request below is still queued.
        if (firstLoad) {
            try {
                ResponseHandler<List<FeedbackSummary>> responsePkg = new FeedbackListResponse();
                loadFromCache(netFbListItemList, responsePkg);
                firstLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        requestHandler.sendEmptyMessage(WHAT_HISTORY_REQUEST);
    }

    private void loadFromCache(List<FeedbackSummary> netFbListItemList,
                               ResponseHandler responsePkg) throws Exception {
        FileCache fileCache = FileCache.getInstance(FeedbackListFragment.this.getActivity
                ());
        // A missing or malformed cache entry makes the JSONObject constructor throw, which ends
        // this method and leaves firstLoad true.
        JSONObject jsonContent = new JSONObject(fileCache
                .get(CACHE_KEY));
        if (jsonContent != null) {
            Assertions.assertNotNull(responsePkg);
            DebugLog.logDebug(LOG_TAG, "cache string: " + jsonContent.toString());
            FeedbackListResponse fbRespPkg = (FeedbackListResponse) responsePkg;
            DebugLog.logDebug(LOG_TAG, "fbRespPkg hasData: " + fbRespPkg.hasItems(jsonContent));
            // Cached rows are posted as a reset and shown first; the first network page later
            // resets the list again.
            if (fbRespPkg.hasItems(jsonContent)) {
                fbRespPkg.parseInfo(jsonContent, netFbListItemList);
                sendListMessage(MSG_RESET_DATA, netFbListItemList);
            }
        }
    }

    private void initTitle() {
        this.enableTitleDelegate();
        this.initDelegates();
        this.getTitleDelegate().setMenuVisible(false);
        this.getTitleDelegate().setTitle("反馈历史");
    }

    private void bindViews() {
        historyList = (PullToRefreshListView) findViewById(R.id.kg_fb_history_list);
        emptyView = findViewById(R.id.common_empty);
        tipsView = (TextView) findViewById(R.id.show_tips);
        loadingView = findViewById(R.id.kg_fb_list_loading);
    }

    private void initList() {
        adapter = new FeedbackListAdapter(items);
        historyList.setAdapter(adapter);
        // Tips text is shown from the start; the empty view is toggled separately by
        // updateEmptyState.
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText("还没有任何反馈");
    }

    private void setupListeners() {
        historyList.setOnItemClickListener(itemClickListener);
        requestHandler = new FeedbackListFragment.ListLoadHandler(getWorkLooper());
        historyList.setOnRefreshListener(refreshListener);
        historyList.setOnLastItemVisibleListener(lastItemListener);
        ListViewUtils.configure(historyList.getRefreshableView());
        ViewCompat.setOverScrollMode(historyList.getRefreshableView(), ViewCompat.OVER_SCROLL_NEVER);
    }

    private void showEmptyView() {
        DebugLog.logDebug(LOG_TAG, "show empty view");
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        DebugLog.logDebug(LOG_TAG, "hide empty view");
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Used after every data change: the empty state is decided from items and initialLoad, then
     * the adapter redraws.
     */
    private void refreshList() {
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    /*
    * 如果是已经完成首次加载，并且当前反馈为空的情况下
    * 展示空页面，其余情况均隐藏空页面
    */
    private void updateEmptyState()
    {
        if(items.size() == 0 && !initialLoad){
            showEmptyView();
            if (initialLoad) {
                initialLoad = false;
            }
        } else {
            hideEmptyView();
        }
    }

    private void showProgress() {
        DebugLog.logDebug(LOG_TAG, "--------------->showProgress");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void dismissProgress() {
        DebugLog.logDebug(LOG_TAG, "--------------->dismissProgress");
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private class ListLoadHandler extends Handler {

        public ListLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.logDebug(LOG_TAG, "fb list handleMessage");
            // Decided before the request, since lastRefId may change below; it picks between a
            // reset and an append when posting the page.
            boolean isExcFirstload = lastRefId == -1;
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("plat", AppInfoUtils.getPlatform(getActivity()));
            params.put("version", String.valueOf(AppInfoUtils.getVersionCode(getActivity())));
            params.put("deviceid", SettingPrefs.getInstance().getAppUuid());
            params.put("uid", String.valueOf(UserSettings.getCurrentUserId()));
            params.put("vector", direction.getValue());
            params.put("refid", lastRefId);
            params.put("pagesize", PAGE_SIZE);
            // The signature is computed over all the entries above and then added, so it never
            // covers itself.
            params.put("sign", RequestSigner.sign(params, "YOUR_FEEDBACK_SIGN_KEY"));
            DebugLog.logDebug(LOG_TAG, FB_LIST_LOG_TAG + "params" + params.toString());
            RequestPackage requestPkg = new FeedbackListRequest(params);
            ResponseHandler responsePkg = new FeedbackListResponse();
            List<FeedbackSummary> netFbListItemList = new ArrayList<>();
            // Each failure branch clears initialLoad and posts MSG_FAIL_NOTICE, which closes the
            // refresh indicator and spinner and updates the empty view.
            if (!EnvManager.isOnline()) {
                AppInfoUtils.showOfflineModeDialog(getActivity());
                initialLoad = false;
                uiHandler.sendEmptyMessage(MSG_FAIL_NOTICE);
            } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                uiHandler.sendEmptyMessage(MSG_CONNECTION_NOTICE);
                uiHandler.sendEmptyMessage(MSG_FAIL_NOTICE);
                initialLoad = false;
            } else {
                try {
                    RequestHelper.create().request(requestPkg, responsePkg);
                } catch (IOException e){
                    showToast("未找到可用网络..");
                    uiHandler.sendEmptyMessage(MSG_FAIL_NOTICE);
                    initialLoad = false;
                    return;
                } catch (Exception e) {
                    DebugLog.logError(LOG_TAG, FB_LIST_LOG_TAG + "request failed: " + e.getMessage());
                    showToast("获取最新数据失败..");
                    uiHandler.sendEmptyMessage(MSG_FAIL_NOTICE);
                    initialLoad = false;
                    return;
                }
                // Reached only after a completed request; the response may still be empty.
                initialLoad = false;
                // Fills the list from the completed response that was parsed into responsePkg.
                responsePkg.getResponseData(netFbListItemList);
                int size = netFbListItemList.size();
                DebugLog.logDebug(LOG_TAG, "size: " + size);
                // A reply of 7 rows sets hasMore to false and disables paging; a reply of 10 keeps
                // it true.
                hasMore = size >= PAGE_SIZE;
                if (!hasMore) {
                    uiHandler.sendEmptyMessage(MSG_DISABLE_REFRESH);
                }
                if (size > 0) {
                    DebugLog.logDebug(LOG_TAG, "content: " + netFbListItemList.get(0).getContent());
                    // This must run before lastRefId is updated, because saveCache writes only
                    // while lastRefId is still -1, which is true only for the first non-empty
                    // page.
                    saveCache(responsePkg);
                    lastRefId = netFbListItemList.get(0).getFid();
                    sendListMessage(isExcFirstload ? MSG_RESET_DATA : MSG_ADD_DATA, netFbListItemList);
                } else {
                    // An empty reply posts no data, only the failure message, so the indicator
                    // closes and the empty view can show.
                    uiHandler.sendEmptyMessage(MSG_FAIL_NOTICE);
                }
            }
        }

        /**
         * Stores the response's raw JSON so the next screen opening can show the first page before
         * the network replies.
         */
        private void saveCache(ResponseHandler responsePkg) {
            if (lastRefId == -1) {
                DebugLog.logDebug(LOG_TAG, "cache data");
                FileCache.getInstance(FeedbackListFragment.this.getActivity
                        ()).put(CACHE_KEY, ((FeedbackListResponse) responsePkg).jsonContent);
            }
        }
    }

    /**
     * Reverses the caller's list in place, then posts that same list object. The reply's first
     * row, whose fid became lastRefId, therefore ends up last in the batch added to items.
     */
    private void sendListMessage(int msgWhat, List<FeedbackSummary> netFbItemList) {
        Collections.reverse(netFbItemList);
        DebugLog.logDebug(LOG_TAG, "msg what: " + msgWhat);
        Message msg = uiHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = netFbItemList;
        msg.sendToTarget();
    }
}
