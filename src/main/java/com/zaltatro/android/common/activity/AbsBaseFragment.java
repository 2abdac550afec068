/*
 * Base fragment for the app's screens that routes song-download requests through network, storage
 * and source checks before handing them to the playback service. A download starts in
 * downloadMusic or downloadMusicsWithSelector on the calling thread. Songs whose source needs
 * completing are first sent to a serial work thread and then back to the UI handler for a second
 * pass. The quality choice returned by onActivityResult goes to the work thread, which filters out
 * copies already stored and asks DownloadController to split the songs. Static fields carry the
 * selected songs, quality and save folder between these steps, and all instances share them. The
 * class also clears input-method references to views when the view is destroyed.
 */
package com.zaltatro.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.android.R;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.download.DownloadHelper;
import com.zaltatro.android.useraccount.dialog.VipDialogHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.database.HashMappingStore;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.common.utils.DownloadController;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclasses must be hosted by an AbsBaseActivity; onAttach rejects any other activity, and the
 * toast, progress and fee-delegate calls go through that activity.
 */
public abstract class AbsBaseFragment extends AbsFrameworkFragment {
    /**
     * Used as the log tag and as the name of the work thread.
     */
    private static final String TAG = AbsBaseFragment.class.getName();

    /**
     * Songs for the current download flow; it is written by downloadMusic,
     * downloadMusicsWithSelector and filterCachedSongs, and read by the result handlers and the
     * work thread, so the latest request replaces earlier ones.
     */
    private static KGSong[] selectedSongs;
    /**
     * Quality chosen in downloadWithQuality; filterCachedSongs and the MSG_DOWNLOAD case read it
     * afterwards, so it must be set before either of them runs.
     */
    private static SongQuality songQuality;
    /**
     * Folder taken from the selector result in handleDownloadResult and passed to startDownload
     * from the work thread.
     */
    private static String saveDir;
    /**
     * Songs that can already be downloaded, held back while unknown-source songs are being
     * completed; the UI handler appends them to the completed list for the second pass.
     */
    private static List<KGMusic> deferredMusics;

    /**
     * Set in onAttach and never cleared, so it stays non-null after detach once the fragment has
     * been attached.
     */
    private AbsBaseActivity activity;
    /**
     * Root view kept from onViewCreated so getView can still return it when the framework reports
     * none.
     */
    private View rootView;
    private Context appContext;
    /**
     * Lazily started by getWorkLooper and quit in onDestroyView; it backs workHandler.
     */
    private HandlerThread looperThread;
    /**
     * Handler on looperThread, created by getWorkHandler; it is cleared together with the thread
     * so the two are always recreated as a pair.
     */
    private Handler workHandler;
    /**
     * Only quit here in onDestroyView; subclasses create and use it.
     */
    protected HandlerThread backgroundThread;
    /**
     * Subclasses can set this to false to skip fixInputMethodLeak in onDestroyView.
     */
    protected boolean shouldFixLeak = true;

    /**
     * Message codes shared by workHandler and uiHandler; only MSG_PROMPT is handled by both, once
     * on each thread.
     */
    private final int MSG_VALIDATE = 0;
    private final int MSG_DOWNLOAD = 1;
    private final int MSG_PROMPT = 2;

    /**
     * Zero means the next request containing unknown-source songs goes through the completion
     * pass; it becomes 1 while that pass runs, and is reset to 0 as soon as a call reaches the
     * download step, so each request is completed at most once.
     */
    private int pendingRetries;

    /**
     * Handler() with no looper binds to the looper of the thread that constructs the fragment; it
     * receives the completed songs from the work thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only MSG_PROMPT is handled here; it is the second half of the completion pass
            // started by downloadMusic or downloadMusicsWithSelector.
            switch (msg.what) {

                case MSG_PROMPT: {
                    // The list comes from the work thread after FixMusicManager.completeMusicInfos
                    // has run on it.
                    ArrayList<KGMusic> kgMusics = msg.getData().getParcelableArrayList("songs");
                    if (kgMusics == null) {
                        kgMusics = new ArrayList<KGMusic>();
                    }

                    // Whatever deferredMusics holds at this point is appended; for a batch request
                    // it holds the songs that were already downloadable.
                    if (deferredMusics != null) {
                        kgMusics.addAll(deferredMusics);
                    }

                    // This local path shadows the static saveDir, and both download calls below
                    // receive it.
                    String saveDir = SdcardManager.getAbsolutePath("/kugou/down_c/default/");

                    // Because pendingRetries is now 1, these calls skip the completion branch and
                    // go on to the download step. For example, one completed song plus two
                    // deferred ones makes three entries and takes the array path.
                    if (kgMusics.size() > 1) {
                        KGMusic[] musicArray = new KGMusic[kgMusics.size()];
                        for (int i = 0; i < musicArray.length; i++) {
                            musicArray[i] = kgMusics.get(i);
                        }
                        downloadMusics(musicArray, saveDir);
                    } else if (kgMusics.size() == 1) {
                        downloadMusic(kgMusics.get(0), saveDir);
                    }
                    // The progress dialog is dismissed even when the list is empty and nothing is
                    // downloaded.
                    dismissProgress();
                    break;
                }
            }
        }
    };
    /**
     * Set to true by showErrorAndRefresh after a download error dialog is shown; subclasses read
     * it through isExistUnstage.
     */
    private boolean existUnstage = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is re-thrown with a message naming the activity, so hosting this
            // fragment elsewhere fails at attach time.
            this.activity = (AbsBaseActivity) activity;
            appContext = this.activity.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be AbsBaseActivity");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touch events, so touches on empty areas do not reach views
        // underneath the fragment.
        view.setClickable(true);
        rootView = view;
        DebugLog.logDebug("Fragment_Name", getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 防止InputMethodManager内存泄漏
        if (shouldFixLeak) {
            fixInputMethodLeak();
        }
        // Both threads are quit here. The work thread and workHandler are cleared, so the next
        // use starts a new work thread.
        if (this.backgroundThread != null) {
            // This thread is quit but the field keeps its reference, so a subclass that reuses it
            // must check whether it is still running.
            backgroundThread.quit();
        }

        // Quitting the looper drops any MSG_VALIDATE, MSG_DOWNLOAD or MSG_PROMPT still waiting in
        // the queue.
        if (looperThread != null) {
            looperThread.quit();
            looperThread = null;
            workHandler = null;
        }

        DebugLog.logDebug("TEST", getClass().getName() + ":onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View getView() {
        // Falls back to rootView, so findView keeps working whenever onViewCreated has run once.
        return super.getView() == null ? rootView : super.getView();
    }

    // getActivity() and getResources() are final in the support Fragment; once attached they
    // return the host activity and its resources.

    /**
     * 获取父ACTIVITY
     */
    public AbsBaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * 获取appContext
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 查找Fragment的子view
     */
    public final View findView(int id) {
        // Throws a NullPointerException if no view has been created yet, because getView then
        // returns null.
        return getView().findViewById(id);
    }

    public LayoutInflater getInflater() {
        // Passes a null saved state to the support fragment's inflater getter.
        return getLayoutInflater(null);
    }

    protected void hideKeyboard() {
        if (activity != null) {
            activity.hideSoftInput();
        }
    }

    /**
     * 解决InputMethodManager引起的内存泄露
     */
    private void fixInputMethodLeak() {
        // Nothing is done before onAttach has set the activity.
        if (activity == null)
            return;

        // When the cached vendor version name is not set yet, it is read on an io thread and the
        // fix runs on the main thread after the read; otherwise the fix runs at once with the
        // cached value.
        if (AppInfoUtils.flymeVersionName == null) {//缓存没获取成功时
            DebugLog.logDebug(TAG, "SystemUtils.flymeVersionName is empty");
            Observable.just((Object) null).map(new Func1<Object, String>() {
                @Override
                public String call(Object o) {
                    return AppInfoUtils.getFlymeVersionName();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    fixFlymeInputLeak(s);
                }
            });
        } else {//缓存获取成功时
            DebugLog.logDebug(TAG, "SystemUtils.flymeVersionName is getted");
            fixFlymeInputLeak(AppInfoUtils.flymeVersionName);
        }
    }

    /**
     * 解决flyme5.x Input内存泄露
     *
     * @param flymeVersionName flyme版本名称
     */
    private void fixFlymeInputLeak(String flymeVersionName) {
        // Without an input method manager there are no view references to clear.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        String flyme501Name = "Flyme OS 5";
        String flyme601Name = "Flyme 6";
        String flyme500Name = "Flyme 5";

        // Only version names containing one of the three markers above are handled; a null name or
        // any other name leaves the manager untouched.
        if (flymeVersionName != null &&
                (flymeVersionName.contains(flyme501Name) || flymeVersionName.contains(flyme601Name) || flymeVersionName.contains(flyme500Name))) {
            DebugLog.logDebug(TAG, "Flyme OS 5X version try to fix the InputMethodManagerLeak");
            Field servedViewField = null;
            Field nextServedViewField = null;
            try {
                // Both fields are looked up by reflection; on a system where either field is
                // absent, getDeclaredField throws, the catch below logs it, and nothing is
                // changed.
                servedViewField = imm.getClass().getDeclaredField("mServedView");
                nextServedViewField = imm.getClass().getDeclaredField("mNextServedView");

                if (!servedViewField.isAccessible()) {
                    servedViewField.setAccessible(true);
                }

                // Clearing the served view and the next served view removes the manager's
                // references to views in this window, so the destroyed view hierarchy is no longer
                // held by them.
                if (servedViewField.get(imm) != null) {
                    servedViewField.set(imm, null);
                    DebugLog.logDebug(TAG, "Flyme OS 5X version set mServedView null");
                }

                if (!nextServedViewField.isAccessible()) {
                    nextServedViewField.setAccessible(true);
                }

                if (nextServedViewField.get(imm) != null) {
                    nextServedViewField.set(imm, null);
                    DebugLog.logDebug(TAG, "Flyme OS 5X version set mNextServedView null");
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Starts the thread when there is none (onDestroyView quits and clears it, so a later call
     * starts a new one), with the priority from getThreadPriority. Subclasses can override that
     * method to change it.
     */
    private Looper getWorkLooper() {
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // looper returned below is ready for a Handler.
        if (looperThread == null) {
            looperThread = new HandlerThread(TAG, getThreadPriority());
            looperThread.start();
        }
        return looperThread.getLooper();
    }

    /**
     * Read only when getWorkLooper creates the thread, so an override takes effect for the next
     * thread created.
     */
    protected int getThreadPriority() {
        return android.os.Process.THREAD_PRIORITY_BACKGROUND;
    }

    /**
     * Whether the fragment is still attached and not going away.
     */
    public boolean isAlive() {
        // All four conditions must hold; a fragment being removed or detached counts as not alive
        // even while getActivity is still set.
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null;
    }

    public void showToastRes(int strResId) {
        activity.showToast(strResId);
    }

    public void showToast(CharSequence str) {
        activity.showToast(str);
    }

    public void dismissProgress() {
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with request code 256 carries the quality selection; any other OK result
        // does nothing here.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 256) {
                handleDownloadResult(data);
            }

        } else if (resultCode == 20) {
            // Result code 20 re-runs the download of selectedSongs into the default folder and
            // skips the quality selector result.
            String saveDir = SdcardManager.getAbsolutePath("/kugou/down_c/default/");

            // More than one song goes through the batch path; otherwise the first entry goes
            // through the single-song path.
            if (selectedSongs != null) {
                if (selectedSongs.length > 1) {
                    downloadSongs(selectedSongs, saveDir);
                } else {
                    downloadSong(selectedSongs[0], saveDir);
                }
                // songQuality is cleared only after the songs have been handed to the download
                // calls.
                songQuality = null;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 对下载的请求进行反馈
     */
    protected void handleDownloadResult(Intent intent) {
        // The result is ignored when there is no intent or when no songs were selected earlier.
        if (intent != null && selectedSongs != null && selectedSongs.length > 0) {
            // Stored in the static field so that startDownload on the work thread can use the
            // folder later.
            saveDir = intent.getStringExtra("save_dir_key");
            // Quality defaults to 1 when the extra is missing; this local int shadows the static
            // songQuality, which downloadWithQuality sets from it.
            int songQuality = intent.getIntExtra("quality_key", 1);
            boolean isCover = intent.getBooleanExtra("is_cover_download", false);

            // Quality travels in arg1 and the cover flag in arg2 as 1 or 0, which the MSG_VALIDATE
            // case decodes.
            Message message = new Message();
            message.what = MSG_VALIDATE;
            message.arg1 = songQuality;
            message.arg2 = isCover ? 1 : 0;

            Handler handler = getWorkHandler();
            // An earlier validate request still waiting in the queue is dropped, so only the
            // latest selection is processed.
            handler.removeMessages(MSG_VALIDATE);
            handler.sendMessage(message);
        }
    }

    /**
     * Converts the song with toMusic and hands it to the single-song flow, so the same checks
     * apply.
     */
    public void downloadSong(KGSong kgSong, String saveDir) {
        KGMusic kgMusic = kgSong.toMusic();
        downloadMusic(kgMusic, saveDir);
    }

    /**
     * Null entries are skipped; if every entry is null, or after conversion nothing remains, no
     * download is started and no toast is shown.
     */
    public void downloadSongs(KGSong[] kgSongs, String saveDir) {
        if (kgSongs != null) {
            ArrayList<KGMusic> temp = new ArrayList<KGMusic>();
            for (int i = 0; i < kgSongs.length; i++) {
                if (kgSongs[i] != null) {
                    temp.add(kgSongs[i].toMusic());
                }
            }
            if (temp.size() == 0) {
                return;
            }
            int count = temp.size();
            KGMusic[] kgMusics = new KGMusic[count];
            temp.toArray(kgMusics);
            downloadMusics(kgMusics, saveDir);
        }
    }

    //获取下载歌曲音质
    public int getDownloadQuality(String musicHash) {
        // Returns -1 when no download task exists for the hash, which never equals a quality value
        // in the comparison in downloadMusic.
        int qualityRes = -1;
        DownloadTask downloadTask = DownloadTaskDao.getDownloadTaskByHash(musicHash);
        if (downloadTask != null) {
            qualityRes = downloadTask.getQuality();
        }
        return qualityRes;
    }

    /**
     * 下载单首歌曲
     */
    public void downloadMusic(final KGMusic kgMusic, final String saveDir) {
        // Only the start and end times of this method are logged; nothing else uses them.
        long time = System.currentTimeMillis();
        DebugLog.logError("musicfees", "downloadMusicWithSelector  : " + time);

        // 网络不可用进行提示。
        if (!AppInfoUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.no_network);
            return;
        } else {
            // The network must be available and the environment online; each failure shows its own
            // prompt and stops the flow.
            if (!EnvManager.isOnline()) {
                AppInfoUtils.showOfflineDialog(getActivity());
                return;
            }
        }

        // On a metered network the flow stops here, and the dialog's continue button calls this
        // method again with the same arguments.
        if (AppInfoUtils.needMobileNetworkConfirm(getActivity())) {

            AppInfoUtils.showMobileNetworkDialog(getActivity(), "继续下载", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadMusic(kgMusic, saveDir);
                }
            });
            return;
        }

        // Downloads need external storage, so without an SD card only a toast is shown.
        if (!AppInfoUtils.isSdcardAvailable()) {

            showToast("没有SD卡，暂时不能下载哦");
            return;
        }

        if (kgMusic != null) {

            // A song of source type "0" is first sent to the work thread to complete its
            // information; the UI handler then calls this method again, and with pendingRetries at
            // 1 this branch is skipped the second time.
            if ("0".equals(kgMusic.getSourceType()) && pendingRetries == 0) {
                Message msg = getWorkHandler().obtainMessage();
                ArrayList<KGMusic> kgMusics = new ArrayList<KGMusic>();
                kgMusics.add(kgMusic);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("songs", kgMusics);
                msg.setData(bundle);
                msg.what = MSG_PROMPT;
                getWorkHandler().sendMessage(msg);
                pendingRetries++;
                return;
            }

            // Reaching this point ends any completion pass, so the next request may start one
            // again.
            pendingRetries = 0;

            // Source type "2" songs with no mapped new hash and no mapped name cannot be resolved,
            // so only the toast is shown.
            if (("2".equals(kgMusic.getSourceType())
                    && TextUtils.isEmpty(HashMappingStore.getNewHash(kgMusic.getHash()))
                    && TextUtils.isEmpty(HashMappingStore.getMappedName(kgMusic.getHash())))) {
                if ("2".equals(kgMusic.getSourceType())) {
                    showToast("第三方歌源，无法下载");
                } else {

                    String title = kgMusic.getDisplayName();

                    showToast(title == null ?
                            getString(R.string.download_yet) :
                            getString(R.string.download_exist, title));
                }
            } else {

                if ("0".equals(kgMusic.getSourceType())) {
                    DebugLog.logError("BLUE", "get other music quality failed, " + kgMusic.getDisplayName());
                }

                // A mapped display name replaces the song's own name before the selector data is
                // built.
                if (!TextUtils.isEmpty(HashMappingStore.getMappedName(kgMusic.getHash()))) {
                    kgMusic.setDisplayName(HashMappingStore.getMappedName(kgMusic.getHash()));
                }

                // selectedSongs becomes this single song, which the quality selector result later
                // acts on.
                KGSong kgSong = KGSong.fromKGMusic(kgMusic);
                selectedSongs = new KGSong[]{kgSong};
                Bundle bundle = new Bundle();
                if (kgSong.getDisplayName() != null) {
                    bundle.putString("title_name_key", kgSong.getDisplayName());
                }

                // Size strings go into the bundle only for the qualities this song offers; the
                // highest and super entries depend on whether their hashes are present.
                if (kgSong.getM4aSize() >= 0) {
                    String lowSize = kgSong.getM4aSizeString();
                    bundle.putString("low_size_key", lowSize);
                }

                if (kgSong.getSize() > 0) {
                    String highSize = kgSong.getSizeString();
                    bundle.putString("high_size_key", highSize);
                }

                if (!TextUtils.isEmpty(kgSong.getHash_320())) {
                    bundle.putString("highest_size_key", kgSong.getHighSizeString());
                }

                if (!TextUtils.isEmpty(kgSong.getSqHash())) {
                    bundle.putString("super_size_key", kgSong.getSqSizeString());
                }

                // On wifi the selector's preselected index is set to 1; otherwise the key is left
                // out.
                String networkType = AppInfoUtils.getNetworkType(getActivity());
                if ("wifi".equals(networkType)) {
                    bundle.putInt("select_index_key", 1);
                }

                // Gives the quality of a task already queued for this hash, so that quality can be
                // marked as in progress below.
                int downloadingQualityValue = getDownloadQuality(kgSong.getHashValue());
                // Download info for the listen holder and the local holder are fetched once and
                // then indexed by the same position as the qualities array.
                KGFileDownloadInfo[] listenInfoes = FileServiceFacade.getDownloadInfosByHash(kgSong.getHashValue(), ServiceConstants.LISTEN_TYPE);
                KGFileDownloadInfo[] localInfoes = FileServiceFacade.getDownloadInfosByHash(
                        kgSong.getHashValue(), new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode(),
                                FileHolderType.FILE_HOLDER_TYPE_LOCAL.getLabel()));

                boolean isLocalExist;

                // The qualities array and the bundle keys below are parallel, so entry i of one
                // describes entry i of the other.
                SongQuality[] qualities = new SongQuality[]{
                        SongQuality.QUALITY_LOW, SongQuality.QUALITY_HIGH,
                        SongQuality.QUALITY_HIGHEST, SongQuality.QUALITY_SUPER
                };

                String[] MUSIC_SELECT_DLG_QUALITIES = new String[]{
                        "low_quality_song_cached_type",
                        "high_quality_song_cached_type",
                        "highest_quality_song_cached_type",
                        "super_quality_song_cached_type"

                };

                // Each quality gets a cache state: 2 when a stored local file exists, otherwise
                // the getCacheType result, changed to 2 when a scanned file matches or to 3 when
                // that quality is already being downloaded.
                for (int i = 0; i < qualities.length; i++) {
                    isLocalExist = false;

                    // A null info array leaves both infos null, so getCacheType returns -1 for
                    // this quality.
                    KGFileDownloadInfo listenInfo = listenInfoes == null ? null : listenInfoes[i];
                    KGFileDownloadInfo localInfo = localInfoes == null ? null : localInfoes[i];

                    // A holder counts only when it is of local type and its file path is still
                    // valid, so stale database rows do not mark a quality as downloaded.
                    List<FileHolder> holderlist = FileHolderDao.getByMusicHashAndQuality(kgSong.getHashValue(), qualities[i].getValue());
                    if (holderlist != null) {
                        for (FileHolder holder : holderlist) {
                            if (holder.getType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode()) {
                                KGFile file = FileServiceFacade.getFileById(holder.getId());
                                if (file != null && FileUtils.isValidFilePath(file.getFilePath())) {
                                    isLocalExist = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isLocalExist) {
                        bundle.putInt(MUSIC_SELECT_DLG_QUALITIES[i], 2);  //已下载
                        continue;
                    }

                    // Passes null for the middle argument, so only the local and listen infos
                    // decide the result.
                    int cacheType = getCacheType(listenInfo, null, localInfo);   //查看缓存状态

                    // The fallbacks apply only when no cache was found. For example, -1 with a
                    // matching scanned file becomes 2, and -1 with a queued task of the same
                    // quality becomes 3.
                    if (cacheType <= 0) {
                        if (ScanUtil.isFileLocalByMusicNameAndQuality(kgMusic.getDisplayName(), qualities[i].getValue())) {
                            cacheType = 2;
                        } else if (downloadingQualityValue == qualities[i].getValue()) {
                            cacheType = 3;
                        }
                    }

                    bundle.putInt(MUSIC_SELECT_DLG_QUALITIES[i], cacheType);
                }

                // Download type 0 marks a single-song request; the batch path sets 1.
                bundle.putParcelableArray("download_songs", selectedSongs);
                bundle.putInt("download_type", 0);

                // Runs on the work thread, with the songs selected here.
                final KGSong[] songsToDownload = selectedSongs;
                // The copy taken above keeps this task on the songs selected now even if
                // selectedSongs changes before it runs; getBaseActivity is read when the task
                // runs.
                getWorkHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.startMusicFeesDownload(songsToDownload, bundle, isFeesEnabled(),
                                getBaseActivity().getMusicFeesDelegate());
                    }
                });
            }

        }
        DebugLog.logError("musicfees", "downloadMusicWithSelector  : " + System.currentTimeMillis() + " | " + (System.currentTimeMillis() - time));
    }

    /**
     * Passed to startMusicFeesDownload; subclasses override it to return true.
     */
    protected boolean isFeesEnabled() {
        return false;
    }

    /**
     * 获取当前歌曲的缓存状态: 2 已下载, 1 试听已缓存, -1 无
     */
    public static int getCacheType(KGFileDownloadInfo listenInfo, KGFileDownloadInfo info, KGFileDownloadInfo localInfo) {
        // Without a local or listen info whose status is 1, the result stays -1.
        int type = -1;

        // Local status 1 wins over listen status 1; for example, both at status 1 give 2, listen
        // alone gives 1, and info is never consulted beyond the null check.
        if (listenInfo != null || info != null || localInfo != null) {
            if (localInfo != null && localInfo.getStatus() == 1) {        //正式下载
                type = 2;
            } else if (listenInfo != null && listenInfo.getStatus() == 1) {  //试听缓存
                type = 1;
            }
        }

        return type;
    }

    /**
     * Batch entry point with no fix mode, the selector shown and no preset quality.
     */
    public void downloadMusics(final KGMusic[] musics, final String saveDir) {
        downloadMusicsWithFix(musics, saveDir, false);
    }

    /**
     * A quality of -1 leaves out the preset quality key, so the selector picks the quality.
     */
    public void downloadMusicsWithFix(final KGMusic[] musics, final String saveDir, boolean isFix) {
        downloadMusicsWithSelector(musics, isFix, true, -1);
    }

    /**
     * Sorts the songs by source type, runs one completion pass for unknown sources, then posts the
     * remaining songs to startMusicFeesDownload on the work thread.
     */
    public void downloadMusicsWithSelector(final KGMusic[] musics, boolean isFix, boolean showSelectDlg, int downloadQualityType) {

        long time = System.currentTimeMillis();
        DebugLog.logError("musicfees", "downloadMusicWithSelector  : " + time);

        // 网络不可用进行提示。
        if (!AppInfoUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.no_network);
            return;
        } else {
            if (!EnvManager.isOnline()) {
                AppInfoUtils.showOfflineDialog(getActivity());
                return;
            }
        }

        if (AppInfoUtils.needMobileNetworkConfirm(getActivity())) {

            AppInfoUtils.showMobileNetworkDialog(getActivity(), "继续下载", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadMusicsWithSelector(musics, isFix, showSelectDlg, downloadQualityType);
                }
            });
            return;
        }

        if (!AppInfoUtils.isSdcardAvailable()) {

            showToast("没有SD卡，暂时不能下载哦");
            return;
        }

        //可下载的歌曲
        List<KGMusic> musicsCanDownload = new ArrayList<KGMusic>();
        //无法下载的第三方歌曲
        List<KGMusic> musicsCantDownload = new ArrayList<KGMusic>();
        //来源未知、需补全信息的歌曲
        ArrayList<KGMusic> musicsUnknownDownload = new ArrayList<KGMusic>();
        // Reset on every call; it holds the downloadable songs only while a completion pass is
        // pending, and is cleared again when the download step runs.
        deferredMusics = new ArrayList<KGMusic>();

        // Null entries are skipped but still count toward musics.length in the final toast check.
        for (int i = 0; musics != null && i < musics.length; i++) {
            KGMusic song = musics[i];
            if (song != null) {
                if ("1".equals(song.getSourceType())) {
                    musicsCanDownload.add(song);
                } else if ("2".equals(song.getSourceType())) {
                    if (!TextUtils.isEmpty(HashMappingStore.getMappedName(song.getHash()))) {
                        song.setDisplayName(HashMappingStore.getMappedName(song.getHash()));
                        musicsCanDownload.add(song);
                    } else if (!TextUtils.isEmpty(HashMappingStore.getNewHash(song.getHash()))) {
                        musicsCanDownload.add(song);
                    } else {
                        musicsCantDownload.add(song);
                    }
                } else {
                    // In fix mode, songs of unknown source are downloaded as they are instead of
                    // being completed first.
                    if (isFix) {
                        musicsCanDownload.add(song);//修复下载
                    } else {
                        musicsUnknownDownload.add(song);
                    }
                }
            }
        }

        // The downloadable songs wait in deferredMusics while the unknown ones are completed; the
        // UI handler later joins both lists and calls back into this flow.
        if (musicsUnknownDownload.size() > 0 && pendingRetries == 0) {
            deferredMusics = musicsCanDownload;
            Message msg = getWorkHandler().obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("songs", musicsUnknownDownload);
            msg.setData(bundle);
            msg.what = MSG_PROMPT;
            getWorkHandler().sendMessage(msg);
            pendingRetries++;
        } else {

            // Second pass or no unknown songs: the download step runs and the completion state is
            // cleared.
            pendingRetries = 0;
            deferredMusics = null;

            KGSong[] songsNotLocal = new KGSong[musicsCanDownload.size()];

            // Converts the downloadable music to songs; when none remain, the toast branch below
            // runs.
            songsNotLocal = KGMusic.toSongList(musicsCanDownload).toArray(songsNotLocal);

            // selectedSongs is replaced with the batch so that the later quality result acts on
            // it.
            if (songsNotLocal != null && songsNotLocal.length > 0) {
                selectedSongs = songsNotLocal;
                final Bundle bundle = new Bundle();
                String networkType = AppInfoUtils.getNetworkType(getActivity().getApplicationContext());
                if ("wifi".equals(networkType)) {
                    bundle.putInt("select_index_key", 1);
                }

                // The counts of songs that have the two higher-quality hashes let the selector
                // show how many songs each of those qualities covers.
                bundle.putInt("highest_music_num", countHash320(selectedSongs));
                bundle.putInt("super_music_num", countSqHash(selectedSongs));
                bundle.putParcelableArray("download_songs", songsNotLocal);
                bundle.putInt("download_type", 1);
                bundle.putBoolean("is_show_select_dlg", showSelectDlg);
                // A negative quality type is the "not preset" value used by downloadMusicsWithFix.
                if (downloadQualityType >= 0) {
                    bundle.putInt("download_quelity_type", downloadQualityType);
                }
                if (isFix) {//修复下载
                    bundle.putBoolean("download_histroy", true);
                }
                final KGSong[] songsToDownload = songsNotLocal;
                getWorkHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.startMusicFeesDownload(songsToDownload, bundle, isFeesEnabled(),
                                getBaseActivity().getMusicFeesDelegate());
                    }
                });

                // Songs left unknown after the completion pass, or third-party songs, trigger a
                // partial-failure toast 500 ms later on the UI handler.
                if (musicsUnknownDownload.size() > 0 || musicsCantDownload.size() > 0) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast("部分为第三方歌源，无法下载");
                        }
                    }, 500);

                }

            } else {
                // For example, three entries with one still unknown and two third-party give 1 + 2
                // == 3, so the third-party toast is shown; a null entry makes the sum fall short,
                // and the generic message is shown instead.
                if (musics != null && musicsUnknownDownload.size() + musicsCantDownload.size() == musics.length) {
                    showToast("第三方歌源，无法下载");
                } else {
                    showToast("没有可下载的歌曲");
                }
            }
            DebugLog.logError("musicfees", "downloadMusicWithSelector  : " + System.currentTimeMillis() + " | " + (System.currentTimeMillis() - time));

        }
    }

    /**
     * 开始下载
     */
    private void startDownload(KGSong[] songs, SongQuality songQuality, String saveDir, boolean iscover) {
        // A null or empty array adds nothing.
        if (songs != null && songs.length > 0) {
            long t1 = System.currentTimeMillis();
            // Lowers the priority of whatever thread is running this, which is the work thread or
            // the thread that calls DownloadController's onSongs.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            if (songs.length == 1) {
                KGSong song = songs[0];
                DownloadHelper.getInstance().addSongDownload(song, songQuality, iscover);
            } else {
                DownloadHelper.getInstance().addSongsDownload(songs, songQuality, iscover);
            }

            long t2 = System.currentTimeMillis();
            DebugLog.logDebug("Download", "add download time:" + (t2 - t1) + "/song size:" + songs.length);
        }
    }

    /**
     * Shows the dialog on the UI thread and then sets existUnstage, so subclasses can tell that an
     * error interrupted the download.
     */
    protected void showErrorAndRefresh(final String errorMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VipDialogHelper.showVipDialog(activity, errorMsg);
                setExistUnstage(true);
            }
        });
    }

    /**
     * Counts the non-null songs that have a non-empty 320 hash; null entries are ignored.
     */
    private int countHash320(KGSong[] songs) {
        int count = 0;
        for (KGSong song : songs) {
            if (song != null && !TextUtils.isEmpty(song.getHash_320())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same count for the super-quality hash.
     */
    private int countSqHash(KGSong[] songs) {
        int count = 0;
        for (KGSong song : songs) {
            if (song != null && !TextUtils.isEmpty(song.getSqHash())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 顺序执行线程
     */
    private Handler getWorkHandler() {
        // Created on first use after the thread is started, and recreated after onDestroyView
        // clears it, so all its messages run one at a time on that thread.
        if (workHandler == null) {
            workHandler = new Handler(getWorkLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        // Runs the filtering and DownloadController step off the UI thread; arg1
                        // is the quality and arg2 the cover flag from handleDownloadResult.
                        case MSG_VALIDATE:
                            boolean uiDelay = msg.arg2 == 1;
                            DebugLog.logDebug("czfdownload", "downloadMusicWithSelector7.5:" + System.currentTimeMillis());

                            long t1 = System.currentTimeMillis();
                            downloadWithQuality(msg.arg1, uiDelay);
                            long t2 = System.currentTimeMillis();
                            DebugLog.logDebug("czfdownload", "downloadValidate time:" + (t2 - t1));


                            break;

                        // Sent after the VIP dialog closes; it downloads only the free songs,
                        // using the static songQuality and saveDir set earlier.
                        case MSG_DOWNLOAD:
                            Parcelable[] parcelables = msg.getData().getParcelableArray("downloadMessage");

                            KGSong[] songs = (KGSong[]) parcelables;
                            boolean isCover = msg.arg2 == 1;
                            // The static songQuality is used here, so it must still hold the value
                            // set by downloadWithQuality.
                            startDownload(songs, songQuality, saveDir, isCover);
                            break;

                        // First half of the completion pass: the information is completed here on
                        // the work thread and the list is sent on to uiHandler, which restarts the
                        // download.
                        case MSG_PROMPT:

                            ArrayList<KGMusic> kgMusics = msg.getData().getParcelableArrayList("songs");
                            // completeMusicInfos is called on the list taken from the message, and
                            // that same list is then passed to the UI handler.
                            FixMusicManager.completeMusicInfos(kgMusics);

                            Message uiMsg = uiHandler.obtainMessage();
                            uiMsg.what = MSG_PROMPT;
                            Bundle data = new Bundle();
                            data.putParcelableArrayList("songs", kgMusics);
                            uiMsg.setData(data);
                            uiHandler.sendMessage(uiMsg);
                            break;
                    }
                }
            };
        }
        return workHandler;
    }

    /**
     * 过滤已下载的歌曲
     */
    private void filterCachedSongs() {
        // There is nothing to filter before any song has been selected.
        if (selectedSongs == null) {
            return;
        }
        //使用LinkedHashMap是为了简单的去重和保持原来的顺序
        LinkedHashMap<String, KGSong> map = new LinkedHashMap<String, KGSong>();
        // A later song with the same hash replaces the earlier value but keeps the first position;
        // for example, hashes A, B, A give A then B, with A holding the third song.
        for (KGSong thisSong : selectedSongs) {

            map.put(thisSong.getHashValue(), thisSong);    //根据歌曲的hash值进行去重
        }

        ArrayList<KGSong> songsNoDuplicate;
        Collection<KGSong> songCollections = map.values();        //返回hash值去重后的歌曲集合
        // toArray returns an array that holds every value in map order.
        KGSong[] tempKGSong = new KGSong[songCollections.size() - 1];
        KGSong[] tempKGSong1 = songCollections.toArray(tempKGSong);
        songsNoDuplicate = new ArrayList<KGSong>(Arrays.asList(tempKGSong1));

        // Only local copies whose quality is at least the chosen songQuality count as cached, so a
        // low-quality copy does not block a high-quality download.
        ArrayList<LocalMusic> localSongs = LocalMusicDao.getSameMusicListInSongs(songsNoDuplicate);    //查找本地相同的歌曲
        ArrayList<LocalMusic> cachedSongs = new ArrayList<LocalMusic>();
        // Local songs without a local file are skipped.
        for (int i = 0; i < localSongs.size(); i++) {

            if (localSongs.get(i).getLocalFile() != null) {

                if (localSongs.get(i).getLocalFile().getQuality() >= songQuality.getValue()) { //音质判断
                    cachedSongs.add(localSongs.get(i));
                }
            }
        }

        // Removes every song whose hash matches a cached local song; songs with a null hash are
        // kept.
        for (int i = 0; i < songsNoDuplicate.size(); i++) {
            for (int j = 0; j < cachedSongs.size(); j++) {
                if (songsNoDuplicate.get(i).getHashValue() != null && songsNoDuplicate.get(i).getHashValue().equals(cachedSongs.get(j).getHash())) {
                    songsNoDuplicate.remove(i);
                    // Stepping the index back after a removal makes the next loop pass check the
                    // element that moved into this slot.
                    i--;
                    break;
                }
            }
        }
        songsNoDuplicate.trimToSize();

        if (songsNoDuplicate.size() > 0) {
            // An empty result sets selectedSongs to null, which downloadWithQuality treats as all
            // songs already stored.
            selectedSongs = new KGSong[songsNoDuplicate.size() - 1];
            selectedSongs = songsNoDuplicate.toArray(selectedSongs);
        } else {
            selectedSongs = null;
        }
    }

    /**
     * 执行下载前的分拆及验证
     */
    public void downloadWithQuality(int quality, final boolean isCover) {

        // The int from the selector is mapped to a quality; any value matching none of the first
        // three becomes QUALITY_SUPER.
        if (quality == SongQuality.QUALITY_LOW.getValue()) {
            songQuality = SongQuality.QUALITY_LOW;
        } else if (quality == SongQuality.QUALITY_HIGH.getValue()) {
            songQuality = SongQuality.QUALITY_HIGH;
        } else if (quality == SongQuality.QUALITY_HIGHEST.getValue()) {
            songQuality = SongQuality.QUALITY_HIGHEST;
        } else {
            songQuality = SongQuality.QUALITY_SUPER;
        }

        // Must run after songQuality is set, because the filter compares local copies with it.
        filterCachedSongs();

        // Nothing is left to download, so a broadcast ends edit mode instead.
        if (selectedSongs == null) {//如果所有歌曲都已经下载完成
            BroadcastHelper.sendBroadcast2(new Intent("android.intent.action.ACION_EXIT_EDITMODE"));
        } else {
            // DownloadController decides the outcome: onSongs starts the download, onMessage shows
            // an error, and onSplitSongs asks about the VIP-only songs first.
            DownloadController.getInstance().downloadSongs(selectedSongs, songQuality, new DownloadController.DownloadCallback() {

                @Override
                public void onSongs(KGSong[] songs, SongQuality songQuality) {

                    long t1 = System.currentTimeMillis();
                    startDownload(songs, songQuality, saveDir, isCover);
                    long t2 = System.currentTimeMillis();
                    DebugLog.logDebug("czfdownload", "onSuccess download time:" + (t2 - t1));
                }

                // Errors are shown on the UI thread through showErrorAndRefresh, which also sets
                // existUnstage.
                @Override
                public void onMessage(String errorMsg) {
                    showErrorAndRefresh(errorMsg);

                }

                // Only the free songs are downloaded, and only after the dialog finishes; the VIP
                // songs are counted in the message and not downloaded.
                @Override
                public void onSplitSongs(final KGSong[] freeSongs, final KGSong[] vipSongs, SongQuality songQuality) {

                    // The dialog needs the UI thread, while this callback may arrive on the work
                    // thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String message = "您选择的歌曲有" + vipSongs.length + "首需要VIP用户才可以下载";

                            // VIP type 0 and types 3 or 4 get extended messages; every other type
                            // keeps the base message.
                            if (UserSettings.getVipType() == 0) {
                                message = "您选择的歌曲有" + vipSongs.length + "首需要VIP用户才可以下载\n请在电脑打开members.example开通VIP服务";
                            } else if (UserSettings.getVipType() == 3 || UserSettings.getVipType() == 4) {
                                message = "您选择的歌曲有" + vipSongs.length + "首需要钻石VIP用户才可以下载\n请在电脑打开members.example升级为钻石VIP";
                            }
                            // The finish listener posts MSG_DOWNLOAD to the work thread, which
                            // downloads the free songs with the stored quality, folder and cover
                            // flag.
                            VipDialogHelper.showVipDialogWithCallback(
                                    getActivity(), message, new DownloadController.FinishListener() {

                                        @Override
                                        public void onFinished() {
                                            // The free songs go in the bundle under the key the
                                            // MSG_DOWNLOAD case reads, and the cover flag goes in
                                            // arg2.
                                            Message msg = new Message();
                                            Bundle data = new Bundle();
                                            data.putParcelableArray("downloadMessage", freeSongs);
                                            msg.setData(data);
                                            msg.what = MSG_DOWNLOAD;
                                            msg.arg2 = isCover ? 1 : 0;
                                            getWorkHandler().sendMessage(msg);
                                        }
                                    });
                        }
                    });
                }
            });
        }

    }

    /**
     * Does nothing when the fragment has no activity, so the action is dropped after detach.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Uses the activity stored in onAttach rather than getActivity.
     */
    public PackageManager getAppPackageManager() {
        return getBaseActivity().getPackageManager();
    }

    public boolean isExistUnstage() {
        return existUnstage;
    }

    /**
     * Set to true by showErrorAndRefresh; nothing in this class resets it, so subclasses clear it
     * when they want.
     */
    public void setExistUnstage(boolean existUnstage) {
        this.existUnstage = existUnstage;
    }
}
