/*
 * Shows the reply thread for one feedback item, keyed by the EXTRA_FID intent extra, pages in
 * older replies and lets the user post new text. requestData posts what 0 to FeedbackDetailHandler
 * on the work looper, which fetches up to 10 replies around refId and returns them to uiHandler as
 * 101; addFetchedMessages then prepends them to messages and refreshViews redraws. Sending follows
 * submitInput, then what 1, then sendMessageRequest, then 102 and 105 on success. messages,
 * hasMore and the restore fields are changed on the main thread, while fid and fetchDirection are
 * read on the worker; refId is written on the main thread and read on the worker.
 */
package com.zaltatro.android.app.userfeedback.history;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.history.adapter.FeedbackDetailAdapter;
import com.zaltatro.android.app.userfeedback.history.protocol.Direction;
import com.zaltatro.android.app.userfeedback.history.protocol.FeedbackChatRequest;
import com.zaltatro.android.app.userfeedback.history.protocol.FeedbackChatResponse;
import com.zaltatro.android.app.userfeedback.history.protocol.FeedbackReplyRequest;
import com.zaltatro.android.app.userfeedback.history.protocol.FeedbackReplyResponse;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackDetail;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackReply;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackStatus;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ListViewUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StatusBarUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.shiqu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Chat thread for one feedback item. Network calls run on the work looper, and results come back
 * to uiHandler as what-codes 101 to 107.
 */
public class FeedbackDetailFragment extends KGSwipeBackActivity {
    private PullToRefreshListView listView;
    private RelativeLayout contactLayout;  //底部输入框上级布局
    private EditText contactInput;  //底部输入框
    private View emptyView;
    private ImageView emptyImage;
    private TextView tipsView;
    private View loadingView;
    private View mainLayout;

    private FeedbackDetailAdapter adapter;
    private FeedbackDetailHandler requestHandler;
    private String fid;
    /**
     * Sent as the vector parameter of every page request; nothing in this class reassigns it.
     */
    private Direction fetchDirection = Direction.Backward;
    /**
     * Is -1 for the first page. After each non-empty page it becomes the rid of the first reply in
     * the server's order, and the next request sends it as refid.
     */
    private int refId = -1;
    /**
     * Starts true so the first refreshViews jumps to the end of the list; it is cleared there and
     * never set again.
     */
    private boolean scrollToBottomPending = true;
    /**
     * Cleared when a page returns fewer than 10 replies; after that, pulls only show a toast and
     * the pull mode is disabled.
     */
    private boolean hasMore = true;
    /**
     * Set when an older page is prepended to a non-empty list. restorePosition then holds the new
     * index of the row that was first before, so the view stays on it.
     */
    private boolean restorePending = false;
    private int restorePosition = 0;
    private List<FeedbackDetail> messages = new ArrayList<FeedbackDetail>();

    /**
     * Runs on the main thread. 101 = fetched page, 102 = sent text, 104 = show loading, 105 = hide
     * loading and clear the input, 103/106 = hide loading, 107 = page fetch failed for lack of
     * network, stop the pull spinner.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // The list comes from requestDetailList and is filled by FeedbackChatResponse
                    // on the worker; it is only read here.
                    List<FeedbackReply> netFbDetailListItem = (List<FeedbackReply>)
                            msg.obj;
                    DebugLog.logDebug("dev_fb", "add data to list, size: " + netFbDetailListItem
                            .size());
                    addFetchedMessages(netFbDetailListItem);
                    refreshViews();
                    break;
                case 102:
                    appendSentMessage((String) msg.obj);
                    refreshViews();
                    break;
                case 103:
                    dismissProgress();
                    break;
                case 104:
                    showProgress("发送中...");
                    break;
                case 105:
                    dismissProgress();
                    contactInput.setText("");
                    break;
                case 106:
                    dismissProgress();
                    break;
                case 107:
                    listView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    private void showProgress(String text) {
        DebugLog.logDebug("dev_fb", "--------------->showProgress");
        loadingView.setVisibility(View.VISIBLE);
    }

    private void dismissProgress() {
        DebugLog.logDebug("dev_fb", "--------------->dismissProgress");
        loadingView.setVisibility(View.GONE);
    }

    /***************************************************************************
     * control lifecycle
     **************************************************************************
     */

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_fb_detail_layout);
        initTitleBar();
        findViews();
        initAdapter();
        setupListeners();
        // The first fetch is delayed by 200 ms on the main looper; setupListeners has already
        // created requestHandler, which requestData needs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued on uiHandler so they do not touch views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /***************************************************************************
     * update
     **************************************************************************
     */
    private void refreshViews() {
        listView.onRefreshComplete();
        updateEmptyState();
        // The adapter is notified before any setSelection call, so the selection indices refer to
        // the updated messages.
        adapter.notifyDataSetChanged();
        if (scrollToBottomPending) {
            scrollToBottomPending = false;
            listView.getRefreshableView().setSelection(listView.getBottom());
        }
        // In the prepend path, addInitialMessage runs its own refreshViews before restorePending
        // is set. The restore therefore happens in the second refreshViews, made by the 101 case.
        if (restorePending) {
            restorePending = false;
            listView.getRefreshableView().setSelection(restorePosition);
        }
        // Nothing turns the mode back on, so once the oldest page has arrived the list can no
        // longer be pulled.
        if (!hasMore) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /***************************************************************************
     * de/initialize
     **************************************************************************
     */
    private void updateEmptyState() {
        if (messages.size() == 0) {
            // false picks the plain empty icon rather than the no-network one.
            showEmptyView(false);
        } else {
            hideEmptyView();
        }
    }

    private void setupListeners() {
        // The handler is bound to the work looper, so network calls run off the main thread.
        requestHandler = new FeedbackDetailHandler(getWorkLooper());
        listView.setOnRefreshListener(refreshListener);
        // Reaching the top row enters the refreshing state only while more pages remain.
        listView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                if (hasMore) {
                    listView.setRefreshing(true);
                }
            }
        });
        //点击listView，输入框消失
        AppInfoUtils.hideSoftInput(this);
        ListViewUtils.setup(listView.getRefreshableView());
        ViewCompat.setOverScrollMode(listView.getRefreshableView(), ViewCompat.OVER_SCROLL_NEVER);
        // Called on the root layout, so every view under it gets the keyboard-hiding touch
        // listener.
        registeHideImm(mainLayout);
    }

    private void requestData() {
        hideEmptyView();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DebugLog.logDebug("dev_fb", "requestData...");
            // The loading view appears only for the first fetch; fetching older pages relies on
            // the pull spinner.
            if (messages.size() == 0) {
                showProgress("正在拉取数据...");
            }
            requestHandler.sendEmptyMessage(0);
        } else {
            ToastUtil.show(getActivity(), "请检查网络连接...");
            // Without network, messages is left as it is and the empty view shows the no-network
            // icon over the list.
            showEmptyView(true);
        }
    }

    private void initAdapter() {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText("还没有任何反馈...");
        adapter = new FeedbackDetailAdapter(messages);
        listView.setAdapter(adapter);
        listView.getLoadingLayoutProxy().setPullLabel("下拉加载");
        listView.getLoadingLayoutProxy().setReleaseLabel("放开以加载");
        // fid is read here and used by every request; the assertion requires a non-empty value
        // before any fetch.
        fid = getIntent().getStringExtra("EXTRA_FID");
        Assertions.check(!TextUtils.isEmpty(fid));
    }

    /**
     * Builds the item from EXTRA_INIT_CONTENT and EXTRA_INIT_TIME and puts it at index 0, above
     * every fetched reply. It is reached only from addFetchedMessages when the latest page is
     * empty or shorter than 10. If the time fails to parse, the item is not added and
     * Assertions.fail runs.
     */
    private void addInitialMessage() {
        try {
            FeedbackDetail item = new FeedbackDetail();
            item.setContent(getIntent().getStringExtra("EXTRA_INIT_CONTENT"));
            item.setTime(DateUtils2.parseDateTime(getIntent().getStringExtra("EXTRA_INIT_TIME")));
            messages.add(0, item);
        } catch (Exception e) {
            DebugLog.logError("dev_fb", "parseDateTime fail");
            Assertions.fail();
        }
        refreshViews();
    }

    private void findViews() {
        contactLayout = (RelativeLayout) findViewById(R.id.kg_fb_detail_feed_contract_ly);

        listView = (PullToRefreshListView) findViewById(R.id.kg_fb_detail_list);
        contactInput = (EditText) findViewById(R.id.kg_fb_detail_feed_contact);
        emptyView = findViewById(R.id.kg_fb_detail_empty);
        tipsView = (TextView) findViewById(R.id.kg_fb_detail_show_tips);
        emptyImage = (ImageView) findViewById(R.id.kg_fb_detail_img);
        loadingView = findViewById(R.id.kg_fb_detail_loading);
        mainLayout = findViewById(R.id.kg_fb_detail_main_layout);
        // The deep skin gets the darker mask background color.
        if (SkinSettings.isDeepSkin()) {
            findViewById(R.id
                    .kg_fb_detail_mask_layer).setBackgroundColor(getResources().getColor(R.color
                    .feedback_detail_bg_deep));
        } else {
            findViewById(R.id
                    .kg_fb_detail_mask_layer).setBackgroundColor(getResources().getColor(R.color
                    .feedback_detail_bg));
        }
    }

    private void showEmptyView(boolean isNetInvalid) {
        DebugLog.logDebug("dev_fb", "show empty view");
        emptyImage.setImageResource(isNetInvalid ? R.drawable.fm_no_network_icon_black :
                R.drawable.empty_icon);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        DebugLog.logDebug("dev_fb", "hide empty view");
        emptyView.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("反馈回复");
        if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.applyStatusBar(getActivity(), AppInfoUtils.getStatusBarMode(getActivity()));
        }
    }


    /***************************************************************************
     * send msg
     **************************************************************************
     */

    public void sendMsg(View v) {
        if (v.getId() == R.id.kg_fb_detail_feed_send) {
            submitInput();
        }
    }

    private void submitInput() {
        // Requires both a network that is available and one that is known; otherwise the user only
        // sees a toast.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && NetworkUtils.isNetworkKnown
                (getActivity())) {
            String content = contactInput.getText().toString().trim();

            // Input is trimmed first, so whitespace-only text is rejected as empty.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(getActivity(), "不能发送空的消息");
            } else {
                // The text travels as msg.obj with what 1, which the worker's case 1 asserts is
                // non-null.
                Message msg = requestHandler.obtainMessage();
                msg.obj = content;
                msg.what = 1;
                requestHandler.sendMessage(msg);
            }
        } else {
            ToastUtil.show(getActivity(), "请检查网络连接...");
        }
    }

    /***************************************************************************
     * append message to list
     **************************************************************************
     */
    private void appendSentMessage(String msg) {
        DebugLog.logDebug("dev_fb", "add msg to list: " + msg);
        FeedbackDetail item = new FeedbackDetail();
        item.setContent(msg);
        // A local copy stamped with the current time and not custom, matching replies this screen
        // sends with from 1.
        item.setTime(System.currentTimeMillis());
        item.setCustom(false);
        // contains uses FeedbackDetail equality, so an equal item already in the list is not added
        // again.
        if (!messages.contains(item)) {
            messages.add(item);
        }
    }

    private void addFetchedMessages(List<FeedbackReply> netDetailListItemList) {
        int size = netDetailListItemList.size();
        int originalSize = messages.size();
        // 10 matches the pagesize sent in requestDetailList, so a short page means the oldest
        // reply has been reached.
        if (size < 10) { //拉取到数据没有一页，就不可以在拉了
            hasMore = false;
        }
        if (size == 0) {
            addInitialMessage();
        } else {
            // Example: the server sends [a,b,c]. Reversing gives [c,b,a], so refId becomes a's
            // rid, and inserting each item at 0 rebuilds [a,b,c].
            Collections.reverse(netDetailListItemList);
            refId = netDetailListItemList.get(netDetailListItemList.size() - 1).getRid();
            List<FeedbackDetail> newMessages = new ArrayList<FeedbackDetail>(netDetailListItemList
                    .size());
            for (FeedbackReply netFbDetailListItem : netDetailListItemList) {
                FeedbackDetail item = new FeedbackDetail();
                item.setContent(netFbDetailListItem.getContent());
                item.setTime(DateUtils2.parseDateTime(netFbDetailListItem.getAddTime()));
                // from equal to 2 marks an item as custom; this screen sends its own replies with
                // from 1.
                item.setCustom(netFbDetailListItem.getFrom() == 2);
                // Duplicates are checked only within this page, not against messages already in
                // the list.
                if (!newMessages.contains(item)) {
                    // Inserting at 0 undoes the reversal, so newMessages keeps the order the server
                    // sent.
                    newMessages.add(0, item);
                }
            }
            // The page goes above the existing rows because it holds older replies.
            messages.addAll(0, newMessages);
            if (!hasMore) {
                addInitialMessage();
            }
            if (originalSize == 0) {
                restorePending = false;
            } else {
                restorePending = true;
                // Example: with 10 rows shown and a 3-item last page, the list becomes initial
                // item plus a,b,c plus 10, so 14 rows. 14 - 10 = 4 is the index of the row that
                // was first before.
                restorePosition = messages.size() - originalSize;
            }
        }
    }

    /**
     * Runs on the work looper, so each request blocks that thread rather than the UI. what 0
     * fetches a page; what 1 sends the text in msg.obj.
     */
    private class FeedbackDetailHandler extends Handler {

        public FeedbackDetailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestDetailList();
                    break;
                case 1:
                    Assertions.checkNotNull(msg.obj);
                    // The loading view is requested before the blocking call, so it shows while
                    // the reply is sent.
                    uiHandler.sendEmptyMessage(104);
                    sendMessageRequest((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

        /*** send message ***/
        private void sendMessageRequest(String msg) {
            DebugLog.logDebug("dev_fb", "fb detail requestSendMsg");
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("fid", fid);
            params.put("content", msg);
            params.put("from", 1);
            // sign is computed from the entries already in the table, so it has to be added after
            // all other params.
            params.put("sign", RequestSigner.sign(params, "FEEDBACK_SIGN_KEY"));
            DebugLog.logDebug("dev_fb", "fb detail send msg params: " + params.toString());
            RequestPackage requestPkg = new FeedbackReplyRequest(params);
            ResponseHandler responsePkg = new FeedbackReplyResponse();
            try {
                RequestHelper.getInstance().request(requestPkg, responsePkg);
            } catch (IOException e) {
                FeedbackDetailFragment.this.showToast("未找到可用网络..");
            } catch (Exception e) {
                DebugLog.logError("dev_fb", "fb detail list request failed: " +
                        e.getMessage());
                uiHandler.sendEmptyMessage(103);
                return;
            }
            FeedbackStatus netFbReplyItem = new FeedbackStatus();
            responsePkg.getResponseData(netFbReplyItem);
            DebugLog.logDebug("dev_fb", "status: " + netFbReplyItem.getStatus());
            // Status 0 only hides the loading view and leaves the typed text in place. Any other
            // status posts 102, then 105, in that order, so the sent text is appended before the
            // input is cleared.
            if (netFbReplyItem.getStatus() == 0) {
                uiHandler.sendEmptyMessage(103);
            } else {
                Message message = uiHandler.obtainMessage();
                message.what = 102;
                message.obj = msg;
                uiHandler.sendMessage(message);
                uiHandler.sendEmptyMessage(105);
            }
        }

        /*** get msg list ***/
        private void requestDetailList() {
            DebugLog.logDebug("dev_fb", "fb detail requestFbDetailList");
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("fid", fid);
            params.put("vector", fetchDirection.getValue());
            params.put("refid", refId);
            // The page size here is the same 10 that addFetchedMessages uses to decide hasMore.
            params.put("pagesize", 10);
            // Like the send path, the signature covers the params added above and must come last.
            params.put("sign", RequestSigner.sign(params, "FEEDBACK_SIGN_KEY"));
            DebugLog.logDebug("dev_fb", "fb detail params: " + params.toString());
            RequestPackage requestPkg = new FeedbackChatRequest(params);
            ResponseHandler responsePkg = new FeedbackChatResponse();
            try {
                RequestHelper.getInstance().request(requestPkg, responsePkg);
            } catch (IOException e) {
                // 107 stops the pull spinner before the toast; the finally block below still sends
                // 106.
                uiHandler.sendEmptyMessage(107);
                FeedbackDetailFragment.this.showToast("未找到可用网络..");
                return;
            } catch (Exception e) {
                DebugLog.logError("dev_fb", "fb detail list request failed: " +
                        e.getMessage());
                return;
            } finally {
                // Runs on every path, including both early returns, so the loading view is hidden
                // after each fetch attempt. On success it is queued before 101.
                uiHandler.sendEmptyMessage(106);
            }
            List<FeedbackReply> netFbDetailListItem = new ArrayList<>();
            // FeedbackChatResponse fills this list; an empty result still reaches
            // addFetchedMessages, which then adds the initial message.
            responsePkg.getResponseData(netFbDetailListItem);
            Message msg = uiHandler.obtainMessage();
            msg.obj = netFbDetailListItem;
            msg.what = 101;
            uiHandler.sendMessage(msg);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new
            PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (hasMore) {
                        requestData();
                    } else {
                        listView.onRefreshComplete();
                        showToast("没有更多数据...");
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            };

    public void registeHideImm(final View view) {
        // 触摸输入框和发送按钮以外的区域时收起键盘
        if (!(view instanceof EditText) && (view.getId() != R.id.kg_fb_detail_feed_send)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppInfoUtils.hideSoftInput(getActivity());
                    // Returning false leaves the touch event to the view's own handling.
                    // setOnTouchListener replaces any touch listener the view already had.
                    return false;
                }
            });
        }
        // Recursion walks the whole subtree, so views nested at any depth are covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                registeHideImm(innerView);
            }
        }

    }
}
