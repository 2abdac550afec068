/*
 * Collects a feedback message, a contact and an optional feedback type, then submits them to the
 * server. Tapping submit posts message 6 to a handler on a work looper. If the type is 3, the
 * remote switch is on and the network is wifi, that message first uploads up to five unrecognized
 * records in parallel; otherwise it goes straight on to message 5. Message 5 builds the final
 * text, calls sendFeedback synchronously, and reports success or failure to the main-thread
 * handler. When the server returns a fid, a separate thread zips databases and logs and uploads
 * them with uploadAttachment. The static records, fpidMap and workHandler are shared by the
 * activity and the upload tasks, and each onCreate replaces them.
 */
package com.zaltatro.android.app.userfeedback;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.userfeedback.history.dialog.ContentDialog;
import com.zaltatro.android.app.userfeedback.history.dialog.FeedbackTypeDialog;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.support.patch.PatchUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.ProxyPreferences;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.sdk.cmmusic.facade.CmmusicSdkHelper;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.FileLogWriter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NativeCrashInfo;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.CacheFolderVersion;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedBackFragment extends KGSwipeBackActivity {
    private boolean fromCrash = false;
    /**
     * Holds -1 until a type is chosen from the intent, the picker or the group path. It is later
     * sent as ctype = feedbackType + 1, so 3 is sent as 4 and the unset -1 as 0.
     */
    private int feedbackType = -1;
    /**
     * When true, case 5 appends every stored fpid entry, including those containing the failure
     * marker text; otherwise those entries are skipped.
     */
    public static boolean attachAllFpids = false;
    /**
     * Nothing in this class changes this field, so the delete and network logs are copied into
     * every attachment.
     */
    private boolean uploadLogs = true;
    private boolean fromIdentifyFailure = false;
    /**
     * Static so that FpidUploadTask can read it. onCreate rebuilds it with at most five records
     * whose result type is 0.
     */
    private static ArrayList<RecognizeRecord> records;
    /**
     * Maps a record's position in records to the fpid its task produced. Case 5 reads entries by
     * index 0..size-1, matching those positions.
     */
    private static SparseArray<String> fpidMap;

    /**
     * Serializes the tasks' map writes and completion checks. Only the task whose put brings the
     * map size up to records.size() posts message 5.
     */
    private static final Object fpidLock = new Object();
    /**
     * Set to records.size() in case 6 and used only to choose between starting the uploads and
     * skipping straight to message 5.
     */
    private int pengdingUploadCount;
    /**
     * Static so the upload tasks can post message 5. Each onCreate replaces it, so tasks post to
     * the handler of the newest instance.
     */
    private static FragmentHandler workHandler;
    private EditText feedbackInput;
    private EditText contactInput;
    private ProgressDialog progressDialog;
    private ContentDialog discardDialog;
    private FeedbackTypeDialog typeDialog;
    private RelativeLayout typeLayout;
    /**
     * Five threads, matching the five-record cap applied in onCreate, so all selected uploads can
     * run at once.
     */
    private ExecutorService uploadExecutor;

    /**
     * Indexed by feedbackType. Only indexes 0 to 4 have a label; other types such as 6 leave the
     * label text unchanged.
     */
    private String[] typeNames = new String[] { "听歌问题", "看直播/MV问题", "K歌问题", "听歌识曲", "其他" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the swipe gesture off, the screen can only be left through the back key or the
        // close button, both of which go through handleBackPress and its discard check.
        mSwipeBackLayout.setEnableGesture(false);
        setContentView(com.zaltatro.shiqu.R.layout.feedback_activity);
        this.enableTitleDelegate();
        this.initDelegates();
        getTitleDelegate().setTitleRes(R.string.pop_menu_feedback);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setFeedbackVisible(false);

        fromCrash = getIntent().getBooleanExtra("isFromCrashReported", false);
        // A missing extra yields 0, which is treated the same as no type.
        int type = getIntent().getIntExtra("type", 0);
        fromIdentifyFailure = getIntent().getBooleanExtra("identifyFaile", false);
        DebugLog.logInfo("jdoe_fb", "fromIdentifyFaile: " + fromIdentifyFailure);
        // Only types 1 to 4 are taken from the intent; 0 and out-of-range values keep feedbackType
        // at -1. For example, type=3 sets feedbackType to 3 and shows typeNames[3].
        if (type > 0 && type < typeNames.length) {
            feedbackType = type;
            TextView tvType = (TextView) findViewById(com.zaltatro.shiqu.R.id.feedback_type_unknown);
            tvType.setText(typeNames[feedbackType]);
        }
        typeLayout = (RelativeLayout) findViewById(com.zaltatro.shiqu.R.id.feedback_type_layout);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog(feedbackType);
            }
        });
        feedbackInput = (EditText) findViewById(com.zaltatro.shiqu.R.id.feed_content);
        if (fromCrash) {
            feedbackInput.setHint("抱歉，出现兼容问题，请填写详细信息以便我们联系你解决问题。");
        }
        contactInput = (EditText) findViewById(com.zaltatro.shiqu.R.id.feed_contact);
        // Any editor action on the contact field submits directly. Unlike the submit button, this
        // path skips the offline-mode check and does not save the contact to preferences.
        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitFeedback();
                return true;
            }
        });
        findViewById(com.zaltatro.shiqu.R.id.feed_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The offline dialog appears only when offline mode is on while a network is
                // available. Otherwise the submit runs and the contact is saved, even if
                // validation then rejects the input.
                if (NetworkUtils.isOfflineMode(FeedBackFragment.this) && AppInfoUtils.isNetworkAvailable(FeedBackFragment.this)) {
                    AppInfoUtils.showOfflineModeDialog(FeedBackFragment.this.getActivity());
                } else {
                    submitFeedback();
                    PlayerPrefs.getInstance().setFeedbackContact(contactInput.getText().toString());
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        // Because this handler runs on the work looper, the blocking network call in case 5 stays
        // off the main thread.
        workHandler = new FragmentHandler(getWorkLooper(), this);

        // The contact saved by an earlier submit takes priority; the locally found contact is used
        // only when no saved value exists.
        if (!TextUtils.isEmpty(PlayerPrefs.getInstance().getFeedbackContact())) {
            contactInput.setText(PlayerPrefs.getInstance().getFeedbackContact());
        } else {
            if (!TextUtils.isEmpty(AppInfoUtils.getLocalContact(this))) {
                contactInput.setText(AppInfoUtils.getLocalContact(this));
            }
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null
                && this.getIntent().getExtras().containsKey("feed_back_default_content")) {
            feedbackInput.setText((this.getIntent().getExtras().getString("feed_back_default_content")));
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null
                && this.getIntent().getExtras().containsKey("isFromCoolGroupFeedback")) {
            boolean isFromCoolGroup = FeedBackFragment.this.getIntent().getBooleanExtra("isFromCoolGroupFeedback",
                    false);
            // The group path hides the type picker and forces type 6, which is sent as ctype 7
            // unless fromIdentifyFailure overrides it.
            if (isFromCoolGroup) {
                feedbackInput.setHint("你可以在此提交酷群相关的意见和建议，谢谢！");
                contactInput.setHint("您的手机／QQ／邮箱");
                typeLayout.setVisibility(View.GONE);
                feedbackType = 6;
            }
        }

        uploadExecutor = Executors.newFixedThreadPool(5);
        // Both shared collections are recreated here, so results from a previous instance never
        // leak into this one.
        records = new ArrayList<RecognizeRecord>();
        fpidMap = new SparseArray(5);
        ArrayList<RecognizeRecord> dataList = HunterRecordDao.getRecords();
        // 只取未识别的前5条记录
        for (int i = 0; i < dataList.size(); i++) {
            RecognizeRecord record = dataList.get(i);
            if (record.getResultType() == 0)
                records.add(record);
            if (records.size() > 4)
                break;
        }
        // Cancelling the progress dialog does not stop work already queued; it only sets the flag
        // that case 5 reads before sending.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.refreshState();

    }

    /**
     * A new dialog is built on each tap with the current type preselected; cancelling it drops the
     * reference.
     */
    private void showTypeDialog(int defaultType) {
        typeDialog = new FeedbackTypeDialog(mContext, defaultType);
        typeDialog.setNegativeText("取消");
        typeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (typeDialog != null) {
                    typeDialog.dismiss();
                    typeDialog = null;
                }
            }
        });
        typeDialog.setCallback(new FeedbackTypeDialog.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int index) {
                // The index is stored even when it is outside 0 to 4; only the label update is
                // limited to that range. Unlike the intent path, index 0 is accepted here.
                setFeedbackType(index);
                if (index >= 0 && index < 5) {
                    TextView tvType = (TextView) findViewById(com.zaltatro.shiqu.R.id.feedback_type_unknown);
                    tvType.setText(typeNames[index]);
                }
            }
        });
        typeDialog.show();
    }

    private void setFeedbackType(int index) {
        feedbackType = index;
    }

    @Override
    protected void initBackBtn() {
        // Replaces the default back action so the close button also goes through the discard
        // check.
        getTitleDelegate().setBackIcon(com.zaltatro.shiqu.R.drawable.comm_titlebar_close_selector);
        getTitleDelegate().setBackListener(backListener);
    }

    private TitleBarDelegate.BackClickListener backListener = new TitleBarDelegate.BackClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.logDebug("jdoe_fb", "feedback content:" + feedbackInput.getText().toString());
            handleBackPress();
        }
    };

    public void refreshState() {

    }

    protected void handleBackPress() {
        // Compares the untrimmed text, so input made only of whitespace still triggers the discard
        // dialog rather than closing at once.
        if ("".equals(feedbackInput.getText().toString())) {
            finish();
            AppInfoUtils.hideSoftInput(this);
        } else {
            showDiscardDialog();
        }
    }

    /**
     * The positive button keeps the user editing; only the negative button closes the screen,
     * after hiding the keyboard.
     */
    private void showDiscardDialog() {
        discardDialog = new ContentDialog(this);
        discardDialog.setTitleVisible(false);
        discardDialog.setContent("放弃本次意见反馈？");
        discardDialog.setButtonMode(2);
        discardDialog.setPositiveText("继续编写");
        discardDialog.setNegativeText("放弃");
        com.zaltatro.common.dialog8.PopDialogListener listener = new com.zaltatro.common.dialog8.PopDialogListener() {
            @Override
            public void onOptionClick(OptionRow clickOption) {

            }

            @Override
            public void onNegativeClick() {
                if (discardDialog != null) {
                    discardDialog.dismiss();
                    discardDialog = null;
                }
                hideSoftInput();
                finish();
            }

            @Override
            public void onPositiveClick() {
                if (discardDialog != null) {
                    discardDialog.dismiss();
                    discardDialog = null;
                }
            }

        };
        discardDialog.setListener(listener);
        discardDialog.show();
    }

    /**
     * Written on the main thread by the progress-dialog cancel listener and read on the work
     * looper in case 5. Each submit resets it.
     */
    private boolean cancelled = false;

    private void submitFeedback() {
        // Both fields are checked after trimming, so whitespace-only content or contact is
        // rejected before anything is queued.
        if (TextUtils.isEmpty(feedbackInput.getText().toString().trim())) {
            showToast(R.string.feedback_empty);
        } else if (TextUtils.isEmpty(contactInput.getText().toString().trim())) {
            contactInput.requestFocus();
            AppInfoUtils.showSoftInput(mContext, contactInput);
            showToast(R.string.feedback_contact_empty);
        } else {
            hideSoftInput();
            cancelled = false;
            progressDialog.show();
            // 批量上传数据
            workHandler.removeMessages(6);
            workHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Created during construction on the main thread, so it shows toasts and finishes the screen
     * there. Case 1 closes the screen after success, while case 2 keeps it open so the user can
     * retry.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                progressDialog.dismiss();
                showToast(R.string.feedback_success);
                finish();
                break;
            case 2:
                progressDialog.dismiss();
                showToast(R.string.feedback_failure);
                break;
            }
        }
    };

    /**
     * Produces the fpid for one record, records it under the record's position, and sends that
     * record's audio request.
     */
    private static class FpidUploadTask implements Runnable {
        RecognizeRecord record;
        int position;

        public FpidUploadTask(RecognizeRecord record, int position) {
            this.record = record;
            this.position = position;
        }

        @Override
        public void run() {
            AudioFeedbackRequest requestPackage;
            // Building the request, which yields the fpid, happens under the lock and after a 100
            // ms pause. The network request happens outside the lock, so uploads can overlap. With
            // three records, the third put makes the size 3 and posts message 5, which may be
            // before all uploads finish.
            synchronized (fpidLock) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestPackage = new AudioFeedbackRequest(record);
                fpidMap.put(position, requestPackage.getFpid());
                if (fpidMap.size() == records.size()) {
                    workHandler.sendEmptyMessage(5);
                }
            }
            // An upload failure is only logged; it does not change the fpid already stored or stop
            // the feedback from being sent.
            try {
                RequestHelper.create().request(requestPackage, null);
            } catch (Exception e) {
                DebugLog.logInfo("FeedBackFragment", "用户上传录音失败，失败原因：" + e.getMessage());
            }
            DebugLog.logInfoDefault("FeedBackFragment 上传未记录歌曲 fpid:" + requestPackage.getFpid());
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Once it has been
     * collected, messages are dropped.
     */
    private static class FragmentHandler extends Handler {

        private final WeakReference<FeedBackFragment> fragmentRef;

        public FragmentHandler(Looper looper, FeedBackFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<FeedBackFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final FeedBackFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            super.handleMessage(msg);
            switch (msg.what) {
            case 6:
                // Only type 3 can attach recordings. Every other type goes straight to message 5.
                if (fragment.feedbackType == 3) {
                    DebugLog.logInfoDefault("FeedBackFragment 当前开关:"
                            + ConfigManager.getInstance().getValue(ConfigKeys.FEEDBACK_UPLOAD_RECORDING));
                    //判断开关
                    if (ConfigManager.getInstance().getBoolean(ConfigKeys.FEEDBACK_UPLOAD_RECORDING)
                            && "wifi".equals(AppInfoUtils.getNetworkType(fragment))) {
                        DebugLog.logInfoDefault("FeedBackFragment 上传未识别录音");
                        fragment.pengdingUploadCount = records.size();
                        if (fragment.pengdingUploadCount > 0) {
                            for (int i = 0; i < records.size(); i++) {
                                fragment.uploadExecutor.execute(new FpidUploadTask(records.get(i), i));
                            }
                        } else {
                            DebugLog.logInfoDefault("FeedBackFragment 没有未识别录音");
                            // With no unrecognized records there is nothing to wait for, so the
                            // send step starts at once.
                            workHandler.sendEmptyMessage(5);
                        }

                    } else {
                        DebugLog.logInfoDefault("FeedBackFragment 不上传传未识别录音");
                        workHandler.sendEmptyMessage(5);
                    }
                } else {
                    workHandler.sendEmptyMessage(5);
                }
                break;

            case 5:
                // A cancelled submission sends nothing and only clears the fpids, so a retry
                // starts from an empty map.
                if (fragment.cancelled) {
                    fpidMap.clear();
                } else {
                    String content = fragment.feedbackInput.getText().toString();
                    if (fragment.fromCrash) {
                        // Crash-originated feedback is prefixed and gets the native crash details
                        // appended after a newline.
                        content = "So crash : " + content + "\n" + NativeCrashInfo.getInfo();
                    }
                    if (fragment.feedbackType == 3) {
                        StringBuilder attachFpid = new StringBuilder();
                        // The wifi and switch checks run again at send time, so fpids are attached
                        // only if the conditions still hold.
                        if ("wifi".equals(AppInfoUtils.getNetworkType(fragment)) && fpidMap.size() > 0
                                && ConfigManager.getInstance().getBoolean(ConfigKeys.FEEDBACK_UPLOAD_RECORDING)) {
                            attachFpid.append(" ");
                            attachFpid.append("失败录音fpid:");
                            for (int i = 0; i < fpidMap.size(); i++) {
                                String tmp = fpidMap.get(i);
                                if (attachAllFpids) {
                                    attachFpid.append(fpidMap.get(i));
                                    attachFpid.append("\n\r");
                                } else {
                                    if (!tmp.contains("失败")) {
                                        attachFpid.append(tmp);
                                        attachFpid.append("\n\r");
                                    }
                                }
                            }
                        }
                        // The map is cleared after each type-3 send so a later submit does not
                        // reuse old entries. A space and the fpid text are appended even when that
                        // text is empty.
                        fpidMap.clear();
                        content = content + " " + attachFpid;
                    }
                    DebugLog.logInfoDefault("FeedBackFragment " + content);
                    // ctype is feedbackType + 1, except that identify-failure feedback always
                    // sends 6. For example, type 2 sends 3 and the group type 6 sends 7.
                    final FeedbackId response = sendFeedback(content, fragment.contactInput.getText().toString(),
                            (fragment.fromIdentifyFailure ? 5 : fragment.feedbackType) + 1);
                    DebugLog.logDebug("jdoe_fb", "fb type:" + fragment.feedbackType);
                    if (response == null) {
                        fragment.mainHandler.removeMessages(2);
                        fragment.mainHandler.sendEmptyMessage(2);
                    } else {
                        // Success is reported right away; the attachment upload runs in the
                        // background and its outcome is only logged.
                        if (response.getFid() != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.uploadAttachment(response.getFid());
                                }
                            }).start();
                        }
                        fragment.mainHandler.removeMessages(1);
                        fragment.mainHandler.sendEmptyMessage(1);
                        DebugLog.logInfo("jdoe_fb", "反馈提交成功");
                        BackgroundServiceUtil.trace(new SourceTask(fragment.getApplicationContext(),
                                EasyTraceEvents.FEEDBACK_SUBMITTED));
                    }
                }
                break;
            }
        }
    }

    /**
     * 提交反馈
     *
     * @param content
     *            反馈内容
     * @param contact
     *            联系方式
     */
    public static FeedbackId sendFeedback(String content, String contact, int ctype) {
        // Builds a form of device, app, user and plugin details and posts it synchronously. Any
        // exception, including the NullPointerException Hashtable throws for a null value, returns
        // null, which the caller reports as failure. A non-null result can still carry a null fid.
        FeedbackId feedbackId = null;
        try {
            feedbackId = new FeedbackId();
            Hashtable<String, String> table = new Hashtable<String, String>(8);
            table.put("iscrash", "2");
            table.put("content", content); // 内容
            table.put("plat", AppInfoUtils.getPlatform(KGApplication.getContext()));
            table.put("contact", contact); // 联系方式
            table.put("mode", AppInfoUtils.getDeviceModel());
            String version = String.valueOf(AppInfoUtils.getVersionCode(KGApplication.getContext()));
            table.put("version", version); // 版本号
            String imei = AppInfoUtils.getImei(KGApplication.getContext());
            table.put("imsikey", CmmusicSdkHelper.getImsi(KGApplication.getContext()));
            table.put("imeicrypt", StringUtils.encrypt(imei).toString());
            table.put("nettype", AppInfoUtils.getNetworkType(KGApplication.getContext()));
            table.put("sys", AppInfoUtils.getSystemVersion());
            table.put("preversion", String.valueOf(GeneralSetting.getInstance().getCoverInstallDateTemp()));
            table.put("uid", String.valueOf(UserSettings.getCurrentUserId()));
            table.put("deviceid", SettingPrefs.getInstance().getAppUuid());
            // 添加viptype字段
            table.put("viptype", getVipType());
            // 添加flowtype字段
            table.put("flowtype", getFlowType());
            // 添加ctype字段
            table.put("ctype", String.valueOf(ctype));
            // Each plugin's version is sent under that plugin's name as the form key.
            table.put("patchid", PatchUtils.getPatchId());
            table.put(net.jaltador.small.PluginApp.MODULEGAME.getPluginName(), "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEGAME));
            table.put(net.jaltador.small.PluginApp.ANDROIDFANXING.getPluginName(),
                    "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDFANXING));
            table.put(net.jaltador.small.PluginApp.ANDROIDKTV.getPluginName(), "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDKTV));
            table.put(net.jaltador.small.PluginApp.MODULEFM.getPluginName(), "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEFM));
            table.put(net.jaltador.small.PluginApp.MODULEDLNA.getPluginName(), "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEDLNA));
            table.put(net.jaltador.small.PluginApp.MODULENETWORKTEST.getPluginName(),
                    "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULENETWORKTEST));
            table.put(net.jaltador.small.PluginApp.MODULERINGTONE.getPluginName(),
                    "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULERINGTONE));
            table.put(net.jaltador.small.PluginApp.MODULETRANSFER.getPluginName(),
                    "" + net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULETRANSFER));
            DebugLog.logDebug("rroe_fb", "commit feedback params: " + table.toString());

            RequestPackage requestPackage = new FormFeedbackRequest(table);
            ResponseHandler responsePackage = new FeedbackSubmitResponse();
            RequestHelper.create().request(requestPackage, responsePackage);
            // Fills feedbackId from the parsed response; case 5 then checks its fid to decide
            // whether to upload the attachment.
            responsePackage.getResponseData(feedbackId);
        } catch (Exception e) {
            e.printStackTrace();
            feedbackId = null;
        }
        return feedbackId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            return true;
        case KeyEvent.KEYCODE_BACK:
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        uploadExecutor.shutdown();
        if (fromCrash)
            KGCommonApplication.exitApp();
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    /**
     * 上传压缩包给反馈，注意，此方法不在主线程里面调用
     */
    public void uploadAttachment(String fid) {
        CacheFolderVersion.prepareFolder(this, StoragePaths.FeedbackAttachmentDirAlias,
                com.zaltatro.shiqu.R.integer.feedback);
        // 备份数据库
        backupDatabases();
        // 备份anr.trace
        backupAnrTraces();
        // 写歌词播放器日志
        writeDeskLyricLog();
        if (uploadLogs) {
            backupDeleteLog();
            backupNetworkLog();
        }
        ZipHelper helper = new ZipHelper();
        PathFile oldzipFile = new PathFile(StoragePaths.FeedbackAttachmentZipAlias);
        if (oldzipFile.exists()) {
            FileUtils.deleteFileWithLog(oldzipFile);
        }
        helper.zipFolder(StoragePaths.FeedbackAttachmentDirAlias, StoragePaths.FeedbackAttachmentZipAlias);
        PathFile attachmentFile = new PathFile(StoragePaths.FeedbackAttachmentZipAlias);
        if (!attachmentFile.exists()) {
            // 附件文件不存在，上传失败
            DebugLog.logInfo("feedback", "附件文件不存在，上传用户反馈附件失败");
        } else {
            // The size and offline limits apply only on a non-wifi connection. With no network at
            // all, both checks are skipped and the request is attempted, with any failure logged.
            if (AppInfoUtils.isNetworkAvailable(this) && !"wifi".equals(AppInfoUtils.getNetworkType(getActivity()))) {
                if (NetworkUtils.isOfflineMode(this)) {
                    DebugLog.logInfo("feedback", "离线模式");
                    return;
                }
                // The limit is 2 * 1024 * 1024 = 2097152 bytes; a larger zip is not sent over a
                // cellular connection.
                if (attachmentFile.length() > 2 * 1024 * 1024) {
                    // 2M以上不自动上传
                    DebugLog.logInfo("feedback", "在运营商网络下，附件文件超过2M，不会自动上传");
                    return;
                }
            }
            Hashtable<String, String> table = new Hashtable<String, String>(2);
            table.put("fid", fid);
            Encryption enc = new Encryption();
            // The key is the MD5 of the fid followed by a fixed suffix.
            String key = enc.getMd5(fid + "mobileservice", "UTF-8");
            table.put("key", key);
            RequestPackage requestPackage = new AttachmentFeedbackRequest(table);
            try {
                RequestHelper.create().request(requestPackage, null);
            } catch (Exception e) {
                DebugLog.logInfo("feedback", "用户反馈上传失败，失败原因：" + e.getMessage());
                return;
            }
            DebugLog.logInfo("feedback", "用户反馈上传附件成功");
        }
    }

    private void backupDatabases() {
        // The package name locates the app's private databases. Which set is copied depends on
        // whether audio identify is enabled.
        ApkInfoReader.ApkInfo apkInfo = new ApkInfoReader(this).getApkInfo();
        String packName = apkInfo.packageName;
        if (AudioIdentifySwitch.isEnabled()) {
            copyDatabase(packName, "kugou_shiqu_phone_v1.db");
        } else {
            copyDatabase(packName, "filemgrdatabase.db");// 文件缓存数据库
            copyDatabase(packName, "kugou_music_phone_v6.db");// 听歌数据库
            copyDatabase(packName, "kugou_music_phone_v7.db");// 听歌数据库
            copyDatabase(packName, "kgringtone.db");// 彩铃数据库
            copyDatabase(packName, "kugoufm.db");// 电台数据库
            copyDatabase(packName, "kugou_game.db");// 游戏数据库
        }
    }

    @SuppressLint("SdCardPath")
    private void copyDatabase(String packName, String dbName) {
        // Source is /data/data/<package>/databases/<db>. The target is deleted first, so a failed
        // copy leaves no stale file from an earlier round.
        String app_path = "/data/data/" + packName;
        String dbPath = app_path + "/databases/" + dbName;
        String copyDbTo = StoragePaths.FeedbackAttachmentDirAlias + dbName;
        // 先删除目标路径中的文件
        FileUtils.deletePathRecursively(copyDbTo);
        // 再重新复制文件
        FileUtils.copyFile(dbPath, copyDbTo);
    }

    private void backupAnrTraces() {
        String copyTraceTo = StoragePaths.FeedbackAttachmentDirAlias + "traces.txt";
        // Copies the system ANR trace file into the attachment folder, deleting the previous copy
        // first.
        String dbPath = "/data/anr/traces.txt";
        // 先删除目标路径中的文件
        FileUtils.deletePathRecursively(copyTraceTo);
        // 再重新复制文件
        FileUtils.copyFile(dbPath, copyTraceTo);
    }

    private void backupDeleteLog() {
        String copyDbTo = StoragePaths.FeedbackAttachmentDirAlias + "delete.log";
        // Copied from the app's log directory; the target is removed first so each attachment gets
        // a fresh copy.
        String dbPathFrom = StoragePaths.ShiquLogDir + "delete.log";
        // 先删除目标路径中的文件
        FileUtils.deletePathRecursively(copyDbTo);
        // 再重新复制文件
        FileUtils.copyFile(dbPathFrom, copyDbTo);
    }

    private void backupNetworkLog() {
        String copyDbTo = StoragePaths.FeedbackAttachmentDirAlias + "network.log";
        // Same delete-then-copy step as the delete log, applied to the network log.
        String dbPathFrom = StoragePaths.ShiquLogDir + "network.log";
        // 先删除目标路径中的文件
        FileUtils.deletePathRecursively(copyDbTo);
        // 再重新复制文件
        FileUtils.copyFile(dbPathFrom, copyDbTo);
    }

    /**
     * 写歌词播放器日志
     */
    private void writeDeskLyricLog() {
        // An empty stored log writes nothing, so no desk lyric file is added to the attachment.
        String log = PlayerPrefs.getInstance().getDeskLyricLog();
        if (TextUtils.isEmpty(log)) {
            return;
        }

        String logPath = StoragePaths.FeedbackAttachmentDirAlias;
        String fileName = "desklyric.log";

        // The old file is removed before writing, so the file holds only the log read on this
        // call.
        if (FileUtils.pathExists(logPath + fileName)) {
            FileUtils.deletePathRecursively(logPath + fileName);
        }

        FileLogWriter fileLog = new FileLogWriter(logPath, fileName, null);
        fileLog.log(log);
        fileLog.destroy();
    }


    /**
     * Sent as "1" only when the proxy status is 1; every other status sends "0".
     */
    private static String getFlowType() {
        String flowtype = "0";
        if (ProxyPreferences.getInstance().getProxyStatus() == 1) {
            flowtype = "1";
        }
        return flowtype;
    }

    /**
     * Maps the user's VIP value to a form code: 65530 gives "1", 0 gives "2", 1 to 4 give "3", and
     * any other value gives "0".
     */
    private static String getVipType() {
        String vipType = "0";
        int type = UserSettings.getVipType();
        if (type == 65530) {
            vipType = "1";
        } else if (type == 0) {
            vipType = "2";
        } else if (type == 1 || type == 2 || type == 3 || type == 4) {
            vipType = "3";
        }
        return vipType;
    }
}
