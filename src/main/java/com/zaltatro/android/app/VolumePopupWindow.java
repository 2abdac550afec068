/*
 * Shows a popup with a seek bar tied to the music stream volume and a one-key volume boost toggle.
 * The constructor sizes the window from the screen width, registers a headset plug receiver and
 * sends the activity's hardware volume keys to the music stream. showAsDropDown copies the
 * stream's range and level into the seek bar, shows the window and starts a 3 second auto-dismiss
 * timer. Each seek, click or setVolume call restarts that timer. The settingVolume flag separates
 * programmatic seek bar updates from real volume writes. The receiver stays registered until
 * unregisterHeadsetReceiver is called, and nothing in this class calls it.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zaltatro.android.app.dialog.confirmdialog.OneKeyVolumeDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.common.widget.AbsPopupWindow;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;

public class VolumePopupWindow extends AbsPopupWindow implements View.OnClickListener {
    /**
     * Lets unregisterHeadsetReceiver run more than once: a second call finds this false and does
     * nothing.
     */
    private boolean receiverRegistered = false;
    private AudioManager audioManager;
    private Activity activity;

    private Resources resources;

    private View rootView;
    private KGSeekBar volumeSeekBar;
    private ImageView volumeIcon;
    private ImageButton oneKeyIncreaseButton;
    private ImageView oneKeyDisableView;
    /**
     * True only while syncSeekBarWithStream runs, so progress callbacks fired by that sync neither
     * write the volume back nor run the safe-volume check.
     */
    private boolean settingVolume = false;
    /**
     * Created on the first boost request that needs confirmation, then reused for later requests.
     */
    private OneKeyVolumeDialog confirmDialog;

    /**
     * Makes the secondary progress get set only on the first sync.
     */
    private boolean maxSecondaryInitialized = false;

    public VolumePopupWindow(Activity context) {
        super(context);
        activity = context;
        setContentLayout(R.layout.volumn_popou_window);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        resources = activity.getResources();
        // Screen width minus the header padding on both sides; for example, a 1080 px screen with
        // 24 px padding gives 1032 px.
        setWidth(getScreenWidth() - resources.getDimensionPixelSize(R.dimen.navigation_header_outer_padding) * 2);
        setHeight(resources.getDimensionPixelSize(R.dimen.navigation_search_height) + 10);
        initViews();
        registerHeadsetReceiver();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onBindActionItems(ArrayList<ActionItem> arr) {

    }

    @Override
    protected void onMeasureContent(Rect rect, View content) {
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The width is fixed at screen width minus 100 and the height is UNSPECIFIED, so the
        // content takes its natural height.
        content.measure(
                View.MeasureSpec.makeMeasureSpec(getScreenWidth() - 100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Places the popup's top edge at the bottom of the anchor rect.
        setYPosition(rect.bottom, false);
    }

    @Override
    protected void onPreShow() {

    }

    @Override
    protected void onPostShow() {

    }

    private android.content.BroadcastReceiver headsetReceiver = new android.content.BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    // Headset state 1 means plugged in and 0 means unplugged; the default 2
                    // matches neither, so any other value is ignored.
                    if (intent.getIntExtra("state", 2) == 1) {
                        // Plugging in a headset switches the boost off, with the toast flag set.
                        if (MusicUtils.isVolumeBoostOn()) {
                            MusicUtils.setOneKeyVolumeBoost(activity, false, true);
                        }
                        refreshVolumeState(false);
                    } else if (intent.getIntExtra("state", 2) == 0) {
                        refreshVolumeState(false);
                    }
                }

            }
        }

    };

    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        BroadcastHelper.registerGlobalReceiver(headsetReceiver, filter);
        receiverRegistered = true;
    }

    public void unregisterHeadsetReceiver() {
        if (headsetReceiver != null && receiverRegistered) {
            BroadcastHelper.unregisterGlobalReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onPreDismiss() {

    }

    @Override
    protected void onPostDismiss() {

    }

    private void initViews() {
        rootView = findView(R.id.root_view);
        volumeSeekBar = (KGSeekBar) findView(R.id.volumn_window_volume_seeker);
        SkinBackgrounds.applySkin(getContext(), volumeSeekBar, true);
        volumeIcon = (ImageView) findView(R.id.volumn_window_volume_icon);
        oneKeyIncreaseButton = (ImageButton) findView(R.id.volumn_window_volume_onekeyincrease);
        oneKeyIncreaseButton.setOnClickListener(this);
        oneKeyDisableView = (ImageView) findView(R.id.volumn_window_volume_onekeyincrease_disable);
        oneKeyDisableView.setOnClickListener(this);

        // Sets the boost button state before any seek listener exists, so the first frame matches
        // the current volume.
        refreshVolumeState(false);
        volumeSeekBar.onSkinChanged(
                activity,
                SkinManager.getInstance().getColor( // 获取color
                        "skin_playing_bar_progress",
                        R.color.skin_playing_bar_progress));
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Applies a volume set from outside, such as a key press: it reapplies the progress color,
     * restarts the dismiss timer, resyncs from the stream, then moves the bar to the requested
     * value.
     */
    public void setVolume(int volume) {
        volumeSeekBar.onSkinChanged(activity,
                SkinManager.getInstance().getColor( // 获取color
                        "skin_playing_bar_progress",
                        R.color.skin_playing_bar_progress));
        scheduleAutoDismiss();
        // The max is synced first so volume is clamped against the current stream range.
        // settingVolume is false again by then, so setProgress writes volume to the stream if it
        // differs.
        syncSeekBarWithStream();
        // SeekBar clamps the value to [0, max]: with max 15, a request of 20 becomes 15. The
        // change callback then runs with fromUser false, which refreshes the boost state with a
        // toast.
        volumeSeekBar.setProgress(volume);
        refreshVolumeState(true);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Traces one seek event per finished drag gesture, not per progress step.
            BackgroundServiceUtil.trace(new SourceTask(getContext(), EasyTraceEvents.VOLUME_SEEK).setSource("播放页"));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Read before the write so the result of MusicUtils.setVolume can be compared
            // afterwards.
            int volumeBefore = AppInfoUtils.getMusicVolume(getContext());
            scheduleAutoDismiss();
            if (!settingVolume) {
                DebugLog.log("111", " onProgressChanged : " + progress + " / " + fromUser);
                MusicUtils.setVolume(progress);
            }
            // Drags refresh without a toast; programmatic changes may toast when the boost is
            // switched off.
            if (fromUser) {
                refreshVolumeState(false);
            } else {
                refreshVolumeState(true);
            }
            // During a sync no volume was written, so an unchanged volume would wrongly look like
            // a system limit.
            if (settingVolume) {
                return;
            }
            // 音量未变且未到最大值时，视为系统安全音量限制生效
            int currVolume = AppInfoUtils.getMusicVolume(getContext());
            // Example: before 8, requested 12, stream still 8, max 15 gives true; if the stream
            // becomes 12, or is stuck at max 15, the result is false.
            if(volumeBefore == currVolume && currVolume != MusicUtils.getMaxVolume(getContext())){
                EnvManager.setSafeMediaVolumeEnabled(true);
            }else {
                EnvManager.setSafeMediaVolumeEnabled(false);
            }
        }
    };

    /**
     * The boost is offered only when no headset is connected and the volume is at max. Otherwise
     * the button is hidden behind the disabled view and the boost is turned off twice: once now
     * and once more on the next pass of the main looper.
     */
    public void refreshVolumeState(boolean showToast) {
        // 处理护耳音量图标
        if (AppInfoUtils.isHeadsetMode(getContext())) {
            setOneKeyIcon(false);
            setOneKeyIncreaseVisible(false);
            Handler hander = new Handler(Looper.getMainLooper());
            hander.post(new Runnable() {
                @Override
                public void run() {
                    MusicUtils.setOneKeyVolumeBoost(activity, false, showToast);
                }
            });
            MusicUtils.setOneKeyVolumeBoost(activity, false, showToast);
        } else {
            if (!AppInfoUtils.isVolumeMax(getContext())) {
                setOneKeyIcon(false);
                setOneKeyIncreaseVisible(false);
                Handler hander = new Handler(Looper.getMainLooper());
                hander.post(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.setOneKeyVolumeBoost(activity, false, showToast);
                    }
                });
                MusicUtils.setOneKeyVolumeBoost(activity, false, showToast);
            } else {
                setOneKeyIncreaseVisible(true);
                // At max volume the icon shows whether the boost is currently on.
                if (MusicUtils.isVolumeBoostOn()) {
                    setOneKeyIcon(true);
                } else {
                    setOneKeyIcon(false);
                }
            }

        }
    }

    /**
     * Exactly one of the two views is visible at a time. INVISIBLE keeps each view's layout space.
     */
    public void setOneKeyIncreaseVisible(boolean status) {
        if (status) {
            oneKeyDisableView.setVisibility(View.INVISIBLE);
            oneKeyIncreaseButton.setVisibility(View.VISIBLE);
        } else {
            oneKeyDisableView.setVisibility(View.VISIBLE);
            oneKeyIncreaseButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setOneKeyIcon(boolean select) {
        oneKeyIncreaseButton.setImageResource(select ? R.drawable.btn_onekeyincrease_volumn_checked
                : R.drawable.btn_onekeyincrease_volumn_uncheck);
    }

    /**
     * The max is set before the progress, so the progress is clamped against the stream's current
     * range and not an old max.
     */
    private void syncSeekBarWithStream() {
        settingVolume = true;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        DebugLog.log("111", " setMax : ");
        volumeSeekBar.setMax(max);
        // 只在第一次时初始化
        if (!maxSecondaryInitialized) {
            maxSecondaryInitialized = true;
            // One above max; ProgressBar clamps the secondary progress to max, so the secondary
            // track fills the whole bar.
            int maxSecondaryProgress = max + 1;
            DebugLog.log("111", " setMax end ");
            volumeSeekBar.setSecondaryProgress(maxSecondaryProgress);
            DebugLog.log("111", " setProgress end ");
        }
        int i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        DebugLog.log("111", " setProgress : ");
        // settingVolume is still true here, so the callback this triggers skips the volume write.
        volumeSeekBar.setProgress(i);
        settingVolume = false;
    }

    private static final int HIDE = 0x01;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this popup. Exceptions
     * thrown by dismiss are swallowed so a late HIDE message cannot crash.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE:
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The disabled view explains by toast why the boost is unavailable; if neither condition
        // still holds, the tap does nothing.
        if (id == R.id.volumn_window_volume_onekeyincrease_disable) {
            if (AppInfoUtils.isHeadsetMode(activity)) {
                ToastUtil.showToast(getContext(), false, "耳机模式无法使用一键强音");
            } else if (!AppInfoUtils.isVolumeMax(activity)) {
                ToastUtil.showToast(getContext(), false, "音量未满无法使用一键强音");
            }
        } else if (id == R.id.volumn_window_volume_onekeyincrease) {
            scheduleAutoDismiss();
            // Clicks while a headset is connected or below max volume change nothing.
            if (!AppInfoUtils.isHeadsetMode(activity)) {
                if (AppInfoUtils.isVolumeMax(getContext())) {
                    // Turning the boost off needs no confirmation and updates the icon at once.
                    if (MusicUtils.isVolumeBoostOn()) {
                        setOneKeyIcon(false);
                        MusicUtils.setOneKeyVolumeBoost(activity, false, false);
                    } else {
                        // When the setting asks for confirmation, the dialog decides whether the
                        // boost is enabled, and its dismiss listener sets the icon to the final
                        // state.
                        if(GeneralSetting.getInstance().isShowOnekeyIncreaseVolumnDialog()) {
                            if (confirmDialog == null) {
                                confirmDialog = new OneKeyVolumeDialog(activity);
                                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setOneKeyIcon(MusicUtils.isVolumeBoostOn());
                                    }
                                });
                            }
                            confirmDialog.show();
                        }else {
                            MusicUtils.setOneKeyVolumeBoost(activity, true, false);
                            BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.ONE_KEY_VOLUME_BOOST));
                        }
                        // With the dialog still open the boost may still be off here; the dismiss
                        // listener corrects the icon later.
                        setOneKeyIcon(MusicUtils.isVolumeBoostOn());
                    }
                }
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Syncs before the window is shown so its first frame shows the current stream volume.
        syncSeekBarWithStream();
        super.showAsDropDown(anchor, xoff, yoff);
        scheduleAutoDismiss();
        refreshVolumeState(false);
    }

    /**
     * Removing the pending message first keeps at most one HIDE queued, so each call restarts a
     * 3000 ms countdown. Example: interactions at 0 s and 2 s dismiss the popup at 5 s.
     */
    private void scheduleAutoDismiss() {
        hideHandler.removeMessages(HIDE);
        hideHandler.sendEmptyMessageDelayed(HIDE, 3000);
    }
}
