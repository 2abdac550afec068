/*
 * Shows an update prompt filled from an UpdateInfo and records how the user leaves it. The
 * constructor inflates the layout, fills the title and description, and routes both buttons
 * through onClick. show() builds the dialog once, sets AccountFlags.loginRequested, and displays
 * the dialog only when no login is pending. Install, close and the back key each send a trace and
 * clear loginRequested. Install also marks the cached update info as updated and launches the APK
 * installer. Close also stores a close flag and timestamp in the cache. Close and back also post a
 * CloseEvent.
 */
package com.zaltatro.android.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.update.UpdateInfo;
import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.android.useraccount.AccountFlags;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.DialogTask;
import com.zaltatro.shiqu.R;

import de.greenrobot.event.EventBus;

public class UpdateDialog implements View.OnClickListener {

    private Context context;

    private View contentView;
    private Dialog dialog;

    private TextView titleView;
    private TextView descriptionView;
    private Button installButton;
    private ImageButton closeButton;
    private String version;

    /**
     * Posted on the default EventBus when the dialog is closed by the close button or the back
     * key; it carries no data.
     */
    public static class CloseEvent {}

    public UpdateDialog(Context context, UpdateInfo miracleUpdateResponse) {
        contentView = LayoutInflater.from(context).inflate(R.layout.kg_update_dialog, null);

        titleView = (TextView) contentView.findViewById(R.id.update_title);
        descriptionView = (TextView) contentView.findViewById(R.id.update_content);
        installButton = (Button) contentView.findViewById(R.id.update_installation);
        closeButton = (ImageButton) contentView.findViewById(R.id.update_close);

        this.context = context;
        version = miracleUpdateResponse.getVersion();
        // A null or empty title or content is shown as an empty string.
        titleView.setText(TextUtils.isEmpty(miracleUpdateResponse.getTitle()) ? "" : miracleUpdateResponse.getTitle());
        descriptionView.setText(TextUtils.isEmpty(miracleUpdateResponse.getContent()) ? "" : miracleUpdateResponse.getContent());
        
        installButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void show() {

        // The dialog is built on the first call and reused on later calls.
        if (dialog == null) {
            dialog = createDialog(context, contentView);
        }
        // The flag is set even when the dialog stays hidden because a login is pending.
        AccountFlags.loginRequested = true;
        if (!AccountFlags.loginPending) {
            dialog.show();
        }
    }

    public Dialog createDialog(Context context, View view) {
        Dialog dialog = null;
        try {

            dialog = new BackKeyDialog(context, R.style.fx_custom_dialog_style);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            int screenWidth = com.zaltatro.fanxing.util.ScreenUtil.getScreenWidth(context);
            
            // The dialog is 94% of the screen width, truncated to an int; for example, 1080 px
            // gives 1015.
            params.width = (int) (screenWidth * 0.94);

            dialog.getWindow().setAttributes(params);

        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_close:
                onCloseClicked();
                break;
            case R.id.update_installation:
                onInstallClicked();
                break;
        }
    }

    private void onInstallClicked() {

        // Sent at once through instantTrace with the application context and action value 2; the
        // close and back paths use trace with value 3.
        BackgroundServiceUtil.instantTrace(new DialogTask(context, EasyTraceEvents.UPDATE_DIALOG_EVENT, true, 2, version), KGCommonApplication.getAppContext());
        UpdateInfo cachedInfo = UpdateManager.getInstance().loadCachedMessage();
        // The cached info is marked as updated and saved back before the installer starts.
        cachedInfo.setUpdate(true);
        UpdateManager.getInstance().saveCachedMessage(cachedInfo);
        // 启动安装过程
        AppUtil.installApk(context, UpdateManager.apkFilePath);
        dialog.cancel();
        AccountFlags.loginRequested = false;
    }

    private void onCloseClicked() {

        BackgroundServiceUtil.trace(new DialogTask(context, EasyTraceEvents.UPDATE_DIALOG_EVENT, true, 3, version));
        UpdateInfo cachedInfo = UpdateManager.getInstance().loadCachedMessage();

        cachedInfo.setCloseDialog(true);
        // The close time is saved with the flag so that the cache records when the prompt was
        // dismissed.
        cachedInfo.setCacheTime(System.currentTimeMillis());

        UpdateManager.getInstance().saveCachedMessage(cachedInfo);
        dialog.cancel();
        AccountFlags.loginRequested = false;
        EventBus.getDefault().post(new CloseEvent());
    }

    /**
     * Inner, non-static class, so it can use the outer context and version in its trace.
     */
    public class BackKeyDialog extends Dialog {

        public BackKeyDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key repeats the close path's trace, flag reset and CloseEvent, but
                // leaves the cached update info unchanged.
                BackgroundServiceUtil.trace(new DialogTask(context, EasyTraceEvents.UPDATE_DIALOG_EVENT, true, 3, version));
                AccountFlags.loginRequested = false;
                EventBus.getDefault().post(new CloseEvent());
                dismiss();
            }
            // The key is still passed to Dialog's default handling after the dialog is dismissed.
            return super.onKeyDown(keyCode, event);
        }

    }
}
