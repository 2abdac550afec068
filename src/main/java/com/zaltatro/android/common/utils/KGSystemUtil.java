/*
 * Static helpers used across a music app's screens. Single songs are wrapped into lists and sent
 * to CloudMusicAdder, with a trace event recorded only when the add succeeds. The build channel is
 * checked against comma-separated lists in string resources. LoginActivity is opened with a shared
 * set of extras, either directly or from the OK button of the login dialogs. Other helpers build
 * launcher-shortcut broadcasts, swap the download menu item between its free and fee forms, and
 * work out whether the app is in the foreground. The only shared mutable state is the static
 * dialog field, which isLoginTipsDialogShowing reads.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.zaltatro.android.R;
import com.zaltatro.android.app.DeskLyricActivityCallbacks;
import com.zaltatro.android.app.dialog.base.CloudSongCallback;
import com.zaltatro.android.app.dialog.common.CommonDialog;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.useraccount.app.LoginActivity;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicAdder;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.Ivar4Task;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import java.util.ArrayList;
import java.util.List;

public class KGSystemUtil {
    /**
     * Intent extra key that carries the isReturn flag in every login intent built below.
     */
    public static final String EXTRA_RETURN = "extra_return";

    /**
     * A null song does nothing. Otherwise the song is wrapped in a one-element list and converted
     * with KGMusic.fromKGSongs, because the adder only takes KGMusic lists. The ADD_TO_PLAYLIST
     * trace is sent from onAdded, so it is recorded only after the adder reports success.
     */
    public static void addToPlayList(final AbsBaseActivity context, KGSong kgsong, long addtype, String callBackKey) {
        if (kgsong != null) {
            ArrayList<KGSong> songs = new ArrayList<>();
            songs.add(kgsong);
            CloudMusicAdder.getInstance().addMusicsToPlaylist(context, KGMusic.fromKGSongs(songs), addtype, new CloudSongCallback() {
                @Override
                public void onAdded() {
                    BackgroundServiceUtil.trace(new SourceTask(context, EasyTraceEvents.ADD_TO_PLAYLIST));
                }
            }, callBackKey);
        }
    }

    /**
     * Same flow as the KGSong overload, but the KGMusic is put into the list directly without any
     * conversion.
     */
    public static void addToPlayList(final AbsBaseActivity context, KGMusic kgMusic, long addtype, String callBackKey) {
        if (kgMusic != null) {
            List<KGMusic> musics = new ArrayList<>();
            musics.add(kgMusic);
            CloudMusicAdder.getInstance().addMusicsToPlaylist(context, musics, addtype, new CloudSongCallback() {
                @Override
                public void onAdded() {
                    BackgroundServiceUtil.trace(new SourceTask(context, EasyTraceEvents.ADD_TO_PLAYLIST));
                }
            }, callBackKey);
        }
    }

    /**
     * 判断当前渠道是否在 not_shortcut_channel 配置中
     */
    public static boolean isNotShortCutPackage(Context context) {
        // The channel must not be null, because equals is called on it. Each entry is compared
        // exactly, so spaces around commas in the resource would stop a match.
        String channel = AppInfoUtils.getChannel(context);
        // For example, a resource of "a,b" with channel "b" splits into ["a","b"] and returns true
        // on the second entry.
        String[] channelArr = context.getString(R.string.not_shortcut_channel).split(",");
        for (int i = 0; i < channelArr.length; i++) {
            if (channel.equals(channelArr[i])) {
                return true;
            }
        }

        return false;
    }

    public static void deleteAudio(final Activity context, final KGSong[] kgsongs, int type, final Intent data) {
    }

    public static void deleteAudio(final Activity context, final LocalMusic[] localmusics, int type, final Intent data) {
    }

    public static void deleteAudio(final Activity context, final DownloadTask[] downloadTasks, int type, final Intent data) {
    }

    public static void deleteAudio(final AbsBaseActivity context, final DownloadTask downtask, int type, final Intent data) {
    }

    public static void sendFile(Context context, String filePath) {
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + filePath));
        send.setType("audio/*");
        context.startActivity(Intent.createChooser(send,
                context.getResources().getText(R.string.send_to_title)));
    }

    public static boolean isSupportedKugouDecoder() {
        return PlaybackServiceUtil.isUserDecodePlayer();
    }

    /**
     * Returns the index of the song the playback service reports as current, or -1 when the audio
     * id is 0 or less, the list is null or empty, or no song matches.
     */
    public static int getCurrentSelection(ArrayList<KGSong> songs) {
        DebugLog.logError("test", "getCurrentSelection==songs===" + (songs != null ? songs.size() : 0));
        int selection = -1;
        long songId = PlaybackServiceUtil.getAudioId();
        DebugLog.logError("test", "getCurrentSelection==songId===" + songId);
        if (songId > 0 && songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                KGSong tempSong = songs.get(i);
                // The first match wins, so a duplicate of the playing song later in the list is
                // never chosen.
                boolean isthesong = PlaybackServiceUtil.comparePlaySongAndInputSong(tempSong);
                if (isthesong) {
                    selection = i;
                    break;
                }
            }
        }
        // Indexes of 2 or more are moved back by two, while 0 and 1 stay as they are. For example,
        // a match at index 5 returns 3 and a match at index 1 returns 1.
        if (selection >= 2) {
            selection -= 2;
        }
        return selection;
    }

    /**
     * 判断当前渠道是否在 vip_360handler_channel 配置中
     */
    public static boolean is360vipHandlePackage(Context context) {
        // Same exact-match loop over a comma-split resource as isNotShortCutPackage, here reading
        // vip_360handler_channel.
        String channel = AppInfoUtils.getChannel(context);
        String[] channelArr = context.getString(R.string.vip_360handler_channel).split(",");
        for (int i = 0; i < channelArr.length; i++) {
            if (channel.equals(channelArr[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前渠道是否在 no_game_recommend_channel 配置中
     */
    public static boolean isNoGameRecommendPackage(Context context) {
        // Same exact-match loop, here reading no_game_recommend_channel.
        String channel = AppInfoUtils.getChannel(context);
        String[] channelArr = context.getString(R.string.no_game_recommend_channel).split(",");
        for (int i = 0; i < channelArr.length; i++) {
            if (channel.equals(channelArr[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断当前渠道是否在 google_conversion_tracking_sdk_channel 配置中
     */
    public static boolean isGoogleConversionTrackingSdkPackage(Context context) {
        // Same exact-match loop, here reading google_conversion_tracking_sdk_channel.
        String channel = AppInfoUtils.getChannel(context);
        String[] channelArr = context.getString(R.string.google_conversion_tracking_sdk_channel).split(",");
        for (int i = 0; i < channelArr.length; i++) {
            if (channel.equals(channelArr[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 打开登录界面
     */
    public static void startLoginFragment(Context context, boolean isGoToCloudMusic, boolean isReturn) {

        // The go_to_cloud_key extra is set to false whatever the arguments are, and isReturn is
        // passed through under EXTRA_RETURN.
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a LoginActivity that is already on the stack
        // instead of stacking a second one. NEW_TASK is needed because the context may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RETURN, isReturn);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(R.string.user_login));
        intent.putExtra("go_to_cloud_key", false);
        context.startActivity(intent);
    }

    /**
     * Same intent as the boolean pair overload, plus a "source" extra for the caller's source
     * string.
     */
    public static void startLoginFragment(Context context, boolean isReturn, String source) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RETURN, isReturn);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(R.string.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }


    /**
     * Same intent again, with the source path stored under the "kuqun_bi_fo" key.
     */
    public static void startLoginFragment(Context context, String sourcePath, boolean isReturn) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RETURN, isReturn);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("kuqun_bi_fo", sourcePath);
        intent.putExtra("title_key", context.getString(R.string.user_login));
        intent.putExtra("go_to_cloud_key", false);
        context.startActivity(intent);
    }

    /**
     * 打开登录界面
     */
    public static void startLoginFragment(Context context, boolean isGoToCloudMusic, boolean isReturn, String toastStr) {

        // Same intent, plus a login_toast text that LoginActivity can read.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RETURN, isReturn);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", context.getString(R.string.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("login_toast", toastStr);
        context.startActivity(intent);
    }


    /**
     * 打开登录界面
     */
    public static void startLoginForResult(Activity activity, boolean isGoToCloudMusic, boolean isReturn) {
        // No task flags are set here, so the login screen runs in the caller's task and its result
        // comes back to onActivityResult with request code 256. The from_net_list extra is always
        // true on this path.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_RETURN, isReturn);
        intent.putExtra("activity_index_key", 18);
        intent.putExtra("title_key", activity.getString(R.string.user_login));
        intent.putExtra("go_to_cloud_key", false);
        intent.putExtra("from_net_list", true);
        activity.startActivityForResult(intent, 256);
    }

    /**
     * Cancel only closes the dialog. OK opens login with isReturn false, using the fragment's host
     * context at the moment of the click.
     */
    public static void showLoginDialog(final DelegateFragment fragment, String title, String message) {
        CommonDialog commonDialog = new CommonDialog(fragment.getHostContext());
        commonDialog.setTitleText(title);
        commonDialog.setContentText(message);
        commonDialog.setCancelVisible(true);
        commonDialog.setOkVisible(true);
        commonDialog.setOkText("登录");
        commonDialog.setCancelText("取消");
        commonDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGSystemUtil.startLoginFragment(fragment.getHostContext(), true, false);
            }
        });
        commonDialog.show();
    }

    /**
     * Same dialog as the fragment overload, with the activity itself used as both the dialog
     * context and the login context.
     */
    public static void showLoginDialog(final Activity activity, String title, String message) {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setTitleText(title);
        commonDialog.setContentText(message);
        commonDialog.setCancelVisible(true);
        commonDialog.setOkVisible(true);
        commonDialog.setOkText("登录");
        commonDialog.setCancelText("取消");
        commonDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGSystemUtil.startLoginFragment(activity, true, false);
            }
        });
        commonDialog.show();
    }

    /**
     * Shared across all callers. It is null until assigned, and isLoginTipsDialogShowing treats
     * null as not showing.
     */
    public static PopDialog dialog;

    public static void showLoginTipsDialog(Context context) {
        showLoginTipsDialog(context, null);
    }

    public static boolean isLoginTipsDialogShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public static void showLoginTipsDialog(Context context, final DialogInterface.OnDismissListener onDismissListener) {
        // Uses the token-invalid message and button hint, with isTokenNull false.
        showLoginTipsDialog(context, onDismissListener, R.string.kg_token_invalid_tips,
                R.string.kg_token_invaild_dialog_position_hint, false);
    }

    public static void showLoginDialogWithTokenNull(Context context) {
        // Uses the token-null message and hint, with no dismiss listener and isTokenNull true.
        showLoginTipsDialog(context, null, R.string.kg_token_null_message, R.string.kg_token_null_hint, true);
    }

    public static void showLoginTipsDialog(Context context, final DialogInterface.OnDismissListener onDismissListener,
                                           int message, int positiveHint, boolean isTokenNull) {
    }

    /**
     * Sends the launcher's INSTALL_SHORTCUT broadcast so the shortcut opens the given activity.
     */
    public static void createShortcut(Activity context) {
        String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
        String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

        // 不允许重复创建
        shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

        // 指定当前的Activity为快捷方式启动的对象
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The class name is the package plus the activity's local class name. For example, package
        // "a.b" with local name "ui.Main" gives "a.b.ui.Main", which is the fully qualified name
        // ComponentName needs.
        launcherIntent.setComponent(new ComponentName(
                context.getPackageName(), context.getPackageName()
                + "." + context.getLocalClassName()));
        // NEW_TASK together with RESET_TASK_IF_NEEDED makes a tap from the launcher start or bring
        // up the app's task the way a normal launcher icon does.
        launcherIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 快捷方式启动activity的Intent
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        // 快捷方式的图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                context, com.zaltatro.shiqu.R.drawable.icon);
        // The icon is referenced by resource, so the launcher loads it from this package.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // 发送广播，创建快捷方式
        BroadcastHelper.sendGlobalBroadcast(shortcut);
    }


    /**
     * Same shortcut broadcast, but the target comes from cls.getName(), which already returns the
     * fully qualified name.
     */
    public static void createShortcut(Context context, Class cls) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setComponent(new ComponentName(
                context.getPackageName(), cls.getName()));

        launcherIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                context, com.zaltatro.shiqu.R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
//发送广播
        BroadcastHelper.sendGlobalBroadcast(shortcut);
    }

    /**
     * Same shortcut broadcast, with className passed straight to ComponentName, so it must be
     * fully qualified within this package.
     */
    public static void createShortcut(Context context, String className) {
        String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
        String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

        // 不允许重复创建
        shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

        // 指定传入的类为快捷方式启动的对象
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setComponent(new ComponentName(
                context.getPackageName(), className));
        launcherIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 快捷方式启动activity的Intent
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        // 快捷方式的图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                context, com.zaltatro.shiqu.R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // 发送广播，创建快捷方式
        BroadcastHelper.sendGlobalBroadcast(shortcut);
    }


    public static void showSongInfoInCloudMusicList(final KGMusic musicFile, final int playlistId,
                                                    final DelegateFragment fragment, final boolean isplaylistSong) {
    }

    public static void showSongInfo(KGFile kgFile, final DelegateFragment fragment) {
    }

    public static void showSongInfo(KGFile kgFile, final DelegateFragment fragment, int clickType) {
    }

    public static void showSongInfoFromLocalMusic(LocalMusic localMusic, final DelegateFragment fragment) {
    }

    public static void showSongInfo(KGFile kgFile, final DelegateActivity activity, final String sourcePath) {
    }


    public static void showSongInfo(KGMusic kgMusic, final DelegateActivity activity, final String sourcePath) {
    }


    public static void showSongInfoFromUgc(KGMusic kuqunSong, final DelegateFragment fragment) {
    }

    /**
     * An empty SongQuality array is passed, so MusicUtils.getPlayableFile picks the file with no
     * preferred quality. The result goes to the KGFile and fragment overload.
     */
    public static void showSongInfo(final KGMusic kgMusic, DelegateFragment fragment) {
        KGFile file = MusicUtils.getPlayableFile(kgMusic, new SongQuality[0]);
        showSongInfo(file, fragment);
    }

    //相似歌曲
    public static void showSimilarSong(final KGMusic kgMusic, final DelegateFragment fragment, final String sourcePath) {
    }

    private static void statisticSimalarSong(KGFile kgFile, final DelegateFragment fragment, final String sourcePath) {
        // The hash stays an empty string when the file is null or has no hash, so the trace is
        // still sent with a non-null ivar4.
        String hash = "";
        if (kgFile != null && !TextUtils.isEmpty(kgFile.getHash())) {
            hash = kgFile.getHash();
        }

        // The fragment must not be null, because its host context builds the task. The source path
        // is attached with setSource.
        BackgroundServiceUtil.trace(new Ivar4Task(fragment.getHostContext(), EasyTraceEvents.SIMILAR_SONG).withIvar4
                (hash).setSource(sourcePath));
    }

    /**
     * 判断当前网络是否可用 包括gprs和wifi之类的联网状态
     *
     * @return 当前网络是否可用
     */
    public static boolean isAvalidNetSetting(Context context) {
        // Only the literal type "unknown" is treated as unusable. The check calls endsWith on that
        // literal with the reported type, and any other type counts as available.
        String netType = AppInfoUtils.getNetworkType(context);
        return !"unknown".endsWith(netType);
    }

    /**
     * 按照字母比较String大小：空串排在最后，非a-z开头的排在前面
     */
    public static int compareLetterString(String first, String second) {
        // All ordering rules live in MusicUtils.compareNames; this method only forwards to it.
        return MusicUtils.compareNames(first, second);
    }


    /**
     * 稍后播放的弹窗提示
     *
     * @param context
     */
    public static void showPlayLaterTipDialog(Context context) {
        // The preference is cleared before the dialog is shown, so the tip appears at most once
        // even if showing fails.
        if (PlayerPrefs.getInstance().isShowPlayLaterTip()) {
            //只弹一次
            PlayerPrefs.getInstance().setShowPlayLaterTip(false);
            // This local dialog is not the static dialog field, so isLoginTipsDialogShowing does
            // not see it.
            PopDialog dialog = new PopDialog(context);
            // With auto-dismiss off, the positive button does not close the dialog by itself.
            dialog.setAutoDismiss(false);
            dialog.setPositiveText(context.getResources().getText(R.string.play_later_dialog_btn_text));
            dialog.setMessage(context.getText(R.string.play_later_dialog_content));
            dialog.show();
        }
    }

    /**
     * Makes the menu hold exactly one download entry, in either its free or its fee form, and
     * returns the same menu instance.
     */
    public static Menu changeDownloadIconState(int privilege, final Menu menu) {

        // The free entry is used when the privilege is unrestricted or super quality is disabled.
        // Otherwise the fee entry is used.
        if (MusicFeesUtils.isNotRestricted(privilege) || !MusicFeesUtils.isSuperQualityEnabled()) {
            // Nothing changes if the wanted entry is already there, so repeated calls are
            // harmless. The other entry is removed only when it exists.
            if (menu.findItem(com.zaltatro.shiqu.R.id.pop_rightmenu_download) == null) {
                if (menu.findItem(com.zaltatro.shiqu.R.id.pop_rightmenu_download_fee) != null) {
                    menu.removeItem(com.zaltatro.shiqu.R.id.pop_rightmenu_download_fee);
                }
                // Both forms share group 0, order 1 and the same title, so the swapped entry keeps
                // its position and text and only its id and icon differ.
                menu.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_download, 1,
                        R.string.pop_rightmenu_download).setIcon(
                        com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_down);
            }
        } else {
            if (menu.findItem(com.zaltatro.shiqu.R.id.pop_rightmenu_download_fee) == null) {
                if (menu.findItem(com.zaltatro.shiqu.R.id.pop_rightmenu_download) != null) {
                    menu.removeItem(com.zaltatro.shiqu.R.id.pop_rightmenu_download);
                }
                menu.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_download_fee, 1,
                        R.string.pop_rightmenu_download).setIcon(
                        com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_download_fee);
            }
        }
        return menu;
    }

    public static boolean isAppOnForeground() {
        boolean isStart = false;
        // The application context is used, so this works from any caller without an Activity.
        ActivityManager activityManager = (ActivityManager) KGCommonApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top running task is asked for, and it stays null when the list is null or
        // empty.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = null;
        if (tasksInfo != null && tasksInfo.size() > 0) {
            info = tasksInfo.get(0);

        }

        // Before Ice Cream Sandwich, the app counts as in the foreground when the top activity of
        // that task belongs to this package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (info != null) {
                isStart = KGCommonApplication.getAppContext().getPackageName().equals(
                        info.topActivity.getPackageName());
            }

        } else {
            // When the DeskLyricActivityCallbacks instance exists, the answer comes only from
            // UserSettings.isAppForeground or the callbacks' own isForeground, and the
            // running-task check is skipped.
            if (DeskLyricActivityCallbacks.getInstance() != null) {
                if (UserSettings.isAppForeground() || DeskLyricActivityCallbacks.getInstance()
                        .isForeground()) {
                    isStart = true;
                }
            } else if (info != null) {

                // Fallback when there is no callbacks instance: the same top-activity package
                // comparison used on older versions.
                isStart = KGCommonApplication.getAppContext().getPackageName().equals(
                        info.topActivity.getPackageName());

            }
        }
        return isStart;
    }
}
