package com.zaltatro.android.common.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.musicfees.FeesCallback;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.framework.musicfees.dialog.FeeDialog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Base of the app's activities: keeps the activity context, lets the volume keys adjust music,
 * and offers toasts, hiding the soft keyboard and the skin-changed broadcast.
 */
public abstract class AbsBaseActivity extends AbsFrameworkActivity {

    /**
     * The activity itself, set in onCreate unless a subclass set it before.
     */
    protected Context mContext;

    private FeesCallback musicFeesDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = this;
        }
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        FeeDialog feeDialog = new FeeDialog();
        feeDialog.bindActivity(this);
        musicFeesDelegate = feeDialog;
    }

    public void hideSoftInput() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Callable from any thread (the recognizer's listener calls it from its recording thread). */
    public void showToast(final CharSequence text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AbsBaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int resId) {
        showToast(getText(resId));
    }

    /**
     * The fee handling for songs this screen plays or downloads: the screen's fee dialog (set in
     * onCreate).
     */
    public FeesCallback getMusicFeesDelegate() {
        return musicFeesDelegate;
    }

    /**
     * Downloads song into saveDir (the download folder) through the fee-checked download, as
     * AbsBaseFragment.downloadMusic hands a song on.
     */
    public void downloadMusicWithSelector(KGSong song, String saveDir) {
        KGSong[] songs = new KGSong[]{song};
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("download_songs", songs);
        bundle.putInt("download_type", 0);
        PlaybackServiceUtil.startMusicFeesDownload(songs, bundle, false, getMusicFeesDelegate());
    }

    /**
     * Tells the screens that the skin changed; type says what changed.
     */
    public void sendSkinChangedBroadcast(int type) {
        Intent intent = new Intent(SkinManager.ACTION_SKIN_CHANGED).setPackage(getPackageName());
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }
}
