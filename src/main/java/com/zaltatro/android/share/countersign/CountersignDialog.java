/*
 * Shows a full-screen dialog that either creates a share code for a track, list, album or
 * collection or, when type is 1000, decodes a code held in params and shows what it points to. The
 * constructor shows a loading layout and asks CountersignManager for work tagged with a fresh id
 * kept in signUniqueId. The manager answers on the main thread through onSuccess/onError or
 * onParsed/onParseError, and each answer swaps the content layout and the DialogDelegate that
 * drives it. Answers carrying another id are ignored, and dismissing unregisters the id. Play
 * actions check the network, run an animation, may fetch a song list under musicUniqueId, then
 * hand songs to the playback service.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.PlaySongAnimator;
import com.zaltatro.android.netmusic.bills.protocol.detail.BillsDetailFetcher;
import com.zaltatro.android.share.countersign.api.CounterSignClient;
import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.android.share.countersign.event.DismissEvent;
import com.zaltatro.android.share.countersign.event.EventPoster;
import com.zaltatro.android.share.countersign.event.KeywordHolder;
import com.zaltatro.android.share.countersign.model.SongCollection;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees.FeesCallback;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shiqu.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CountersignDialog extends Dialog implements ShareFailedDelegate.ShareFailedListener, CountersignResultDelegate.ResultListener, CountersignManager.SignResultCallback, CountersignManager.MusicListCallback, CountersignManager.SignParseCallback {
    /**
     * Passed to showState by the constructor, where 0 selects the loading layout.
     */
    private int currentState = 0;
    /**
     * Drives whichever layout is current; replaced on each layout change, with loadContent called
     * when the dialog shows and initContent when it is dismissed.
     */
    private DialogDelegate delegate = null;

    /**
     * Forwarded to requestSignByType to choose what to sign; the value 1000 instead means params
     * holds a code to decode.
     */
    private int shareType = -2;
    private Object params = null;

    /**
     * Id of the latest sign or decode request; callbacks whose id differs are dropped, so a result
     * from an earlier request cannot replace the current view.
     */
    private String signUniqueId = null;
    /**
     * Id of the latest song-list request from onPlaySongList or onPlayAlbum, checked in
     * onMusicListResult the same way.
     */
    private String musicUniqueId = null;

    /**
     * Handed to the playback service on every play; stays null unless setMusicFeesInterface is
     * called.
     */
    private FeesCallback musicFeesInterface = null;

    public CountersignDialog(final Context context, int type, Object params) {
        super(context, R.style.PopDialogTheme);

        this.shareType = type;
        this.params = params;

        // Any exception from adding the translucent-status flag is swallowed so construction
        // carries on.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {}

        // The loading layout and its delegate are in place before any request is sent.
        showState(currentState, null);
        setFullScreenLayout();
        setDismissAndShowListeners();

        // Type 1000 decodes params as an existing code; every other type creates a new code.
        if (1000 == type) {
            requestSignFromParams();
        } else {
            requestSign();
        }
    }

    /**
     * Maps a state number to a layout: 0 loading, 1 decoded content, 2 failure, 3 created code;
     * any other value changes nothing.
     */
    private void showState(int state, Bundle extras) {
        switch (state) {
            case 0:
                showLoadingView();
                break;

            case 1:
                showParsedView(extras);
                break;

            case 2:
                showFailedView(extras);
                break;

            case 3:
                showCreatedView(extras);
                break;
        }
    }

    private void showLoadingView() {
        setContentView(R.layout.view_counter_sign_loading);

        delegate = new ShareLoadingDelegate(this);
    }

    /**
     * The delegate reads type and data (or sign) from the extras and reports clicks back through
     * the ResultListener methods of this dialog.
     */
    private void showParsedView(Bundle params) {
        setContentView(R.layout.view_counter_sign_parsed);

        CountersignResultDelegate delegate = new CountersignResultDelegate(this);
        delegate.setListener(this);
        delegate.setExtras(params);

        this.delegate = delegate;
    }

    /**
     * A null bundle closes the dialog instead of showing a failure page with nothing to say.
     */
    private void showFailedView(Bundle params) {
        if (params == null) {
            dismiss();
        } else {
            setContentView(R.layout.view_counter_failed_state);

            ShareFailedDelegate delegate = new ShareFailedDelegate(this);
            delegate.setCallback(this);
            this.delegate = delegate;
            this.delegate.setExtras(params);
        }

    }

    /**
     * Shows the created code stored under "sign"; null extras close the dialog.
     */
    private void showCreatedView(Bundle params) {

        if (params == null) {
            dismiss();
        } else {
            setContentView(R.layout.view_counter_sign_created);
            delegate = new ShareCreatedDelegate(this);
            delegate.setExtras(params);
        }
    }

    /**
     * Copies the current window attributes and widens width and height to MATCH_PARENT so the
     * dialog covers the whole screen.
     */
    private void setFullScreenLayout() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Ties the delegate to the dialog lifecycle and cleans up the manager registration on close.
     */
    private void setDismissAndShowListeners() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (delegate != null) {
                    delegate.initContent();
                }

                // Removes the entries stored under signUniqueId, so a late sign or decode result
                // is not delivered to a closed dialog.
                CountersignManager.getInstance().removeCallback(signUniqueId);
                EventPoster.postEvent(new DismissEvent());
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (delegate != null) {
                    delegate.loadContent();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new DismissEvent());
    }

    /**
     * A new id per request makes any result from an earlier request, such as one started before
     * onRecreate, fail the id check.
     */
    private void requestSign() {
        signUniqueId = TextSpanUtil.nextUniqueId();
        CountersignManager.getInstance().requestSignByType(shareType, params, this, signUniqueId);
    }

    /**
     * With null params no request is sent and the loading view stays up.
     */
    private void requestSignFromParams() {
        if (params != null) {
            signUniqueId = TextSpanUtil.nextUniqueId();
            CountersignManager.getInstance().requestSignWithCallback(params.toString(), this, signUniqueId);
        }
    }

    @Override
    public void onSuccess(String uniqueId, String sign) {
        if (signUniqueId != null && signUniqueId.equals(uniqueId)) {
            Bundle bundle = new Bundle();
            bundle.putString("sign", sign);
            showCreatedView(bundle);
        }
    }

    @Override
    public void onError(String uniqueId, Exception e) {
        if (signUniqueId != null && signUniqueId.equals(uniqueId)) {
            Bundle bundle = new Bundle();
            if (e instanceof CounterSignClient.CounterSignResponseException) {
                bundle.putInt("state", 2);

            } else if (e instanceof CounterSignClient.CounterSignRequestException) {
                bundle.putInt("state", 1);

            } else if (e instanceof CounterSignClient.CounterSignServerException) {
                bundle.putInt("state", 2);
                if (((CounterSignClient.CounterSignServerException) e).getErrCode() == 31001) {
                    bundle.putString("msg", getContext().getString(com.zaltatro.android.R.string.ku_music_cannot_be_shared));
                }
            }

            showFailedView(bundle);
        }
    }

    @Override
    public void onParsed(String uniqueId, SongCollection result) {
        if (signUniqueId != null && signUniqueId.equals(uniqueId)) {
            if (result == null) {
                dismiss();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putSerializable("data", result);
                showParsedView(bundle);
            }
        }
    }

    @Override
    public void onParseError(String uniqueId, String sign, Exception e) {
        if (signUniqueId != null && signUniqueId.equals(uniqueId)) {
            Bundle bundle = new Bundle();

            if (e instanceof CounterSignClient.CounterSignResponseException) {
                bundle.putInt("type", 2);

            } else if (e instanceof CounterSignClient.CounterSignRequestException) {
                bundle.putInt("type", 2);

            } else if (e instanceof CounterSignClient.CounterSignServerException) {
                bundle.putInt("type", 3);
                bundle.putString("sign", sign);
            }

            showParsedView(bundle);
        }
    }

    @Override
    public void onPlaylistClick(final ArrayList<KGMusic> songs, String name, String cover, String userName) {
        KGMusic[] musics = new KGMusic[songs.size()];
        songs.toArray(musics);

        Bundle bundle = new Bundle();
        bundle.putSerializable("musics_data", songs);
        bundle.putString("playlist_name", name);
        bundle.putString("list_user_name", userName);
        bundle.putString("img_url", cover);
        bundle.putBoolean("is_counter_sign", true);
        bundle.putBoolean("from_discovery", false);

        dismiss();
    }

    @Override
    public void onSongClick(KGMusic music) {
        dismiss();

        playSong(music);
    }

    @Override
    public void onPlaySong(View view, final KGMusic music) {
        if (!AppInfoUtils.isNetworkConnected(getContext())) {
            ToastUtil.showToast(getContext(), com.zaltatro.android.R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showNetworkErrorDialog(getContext());
        } else {
            playAnimationThen(new PlaySongAnimator.AnimationCallback() {
                @Override
                public void onFinished() {
                    playSong(music);
                }
            });
        }
    }

    @Override
    public void onPlayPlaylist(View view, final ArrayList<KGMusic> songs) {
        if (!com.zaltatro.common.utils.AppInfoUtils.isNetworkConnected(getContext())) {
            ToastUtil.showToast(getContext(), com.zaltatro.android.R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            com.zaltatro.common.utils.AppInfoUtils.showNetworkErrorDialog(getContext());
        } else {
            playAnimationThen(new PlaySongAnimator.AnimationCallback() {
                @Override
                public void onFinished() {
                    confirmAndPlay(songs);
                }
            });
        }
    }

    @Override
    public void onSongListClick(long id) {
        dismiss();
    }

    @Override
    public void onRadioClick(long id, String name) {
        dismiss();
    }

    @Override
    public void onAlbumClick(long id, long userId, String username, String imgUrl, String createtime, int count) {
        dismiss();
    }

    // 审听暗号处的， 播放收藏的专辑或者播放收藏的歌单
    // isAlbum ：标识播放的是歌单还是专辑。 true ----> 专辑  false ------> 歌单
    @Override
    public void onPlaySongList(View view, final long id, final boolean isAlbum) {
        if (!AppInfoUtils.isNetworkConnected(getContext())) {
            ToastUtil.showToast(getContext(), com.zaltatro.android.R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showNetworkErrorDialog(getContext());
        } else {
            playAnimationThen(new PlaySongAnimator.AnimationCallback() {
                @Override
                public void onFinished() {
                    // A fresh id per tap means only the list from the latest tap is played.
                    musicUniqueId = TextSpanUtil.nextUniqueId();
                    CountersignManager.getInstance().requestBillMusicList(getContext(), id, musicUniqueId, isAlbum ? BillsDetailFetcher.BillsType.album : BillsDetailFetcher.BillsType.special, isAlbum ? "4" : "17", CountersignDialog.this);
                }
            });
        }
    }

    // 审听暗号处的， 播放我的 或者播放好友的
    @Override
    public void onPlayAlbum(View view, final long userId, final long id, final int collectionType) {
        if (!AppInfoUtils.isNetworkConnected(getContext())) {
            ToastUtil.showToast(getContext(), com.zaltatro.android.R.string.no_network);
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showNetworkErrorDialog(getContext());
        } else {
            playAnimationThen(new PlaySongAnimator.AnimationCallback() {
                @Override
                public void onFinished() {
                    musicUniqueId = TextSpanUtil.nextUniqueId();
                    CountersignManager.getInstance().requestUserMusicList(userId, id, collectionType, musicUniqueId, CountersignDialog.this);
                }
            });
        }
    }

    @Override
    public void onOverrideClick() {
        showLoadingView();
        requestSignFromParams();
    }

    @Override
    public void onBackToSearch() {
        if (params != null && params instanceof String) {
            KeywordHolder keywordHolder = new KeywordHolder();
            keywordHolder.setKeyword(params.toString());

            // Measures how many milliseconds posting the keyword takes and writes it to the debug
            // log.
            long now = System.currentTimeMillis();
            EventPoster.postEvent(keywordHolder);

            DebugLog.logDebug("log.test", String.valueOf(System.currentTimeMillis() - now) + "-" + "2");
        }

        dismiss();
    }

    @Override
    public void onMusicListResult(String uniqueId, ArrayList<KGMusic> resultSongs) {
        if (musicUniqueId != null && musicUniqueId.equals(uniqueId)) {
            confirmAndPlay(resultSongs);
        }
    }

    @Override
    public void onRecreate() {
        showLoadingView();
        requestSign();
    }

    /**
     * Wraps one song in a list for playAll; a null song or one with an empty hash gets a long
     * toast saying it cannot be played.
     */
    private void playSong(KGMusic song) {
        if (song != null && !TextUtils.isEmpty(song.getHash())) {
            ArrayList<KGMusic> songs = new ArrayList<>();
            songs.add(song);
            playAll(songs);
        } else {
            //如果为空，或文件hash为空
            ToastUtil.showLongToast(getContext(), com.zaltatro.android.R.string.ku_song_which_is_not_in_music_lib_cannot_be_played);
        }
    }

    /**
     * Animates from the cover view to the note view and runs the callback when it ends. If either
     * view is missing from the current layout the callback never runs, so nothing is played.
     */
    private void playAnimationThen(PlaySongAnimator.AnimationCallback listener) {
        View vPlayer = findViewById(R.id.iv_cover_player);
        if (vPlayer != null) {
            View vNote = findViewById(R.id.iv_note);
            if (vNote != null) {
                PlaySongAnimator.animateFromView(getContext(), vPlayer, vNote, listener);
            }
        }
    }

    /**
     * When a data-usage warning applies, Lollipop and later show a dialog whose button plays the
     * songs and nothing plays until it is pressed; older versions show a toast and play at once.
     * Without the warning the songs play directly.
     */
    private void confirmAndPlay(final ArrayList<KGMusic> songs) {
        if (AppInfoUtils.needsFlowWarning(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppInfoUtils.showActionDialog(getContext(), "继续播放", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playAll(songs);
                    }

                });
                return;
            } else {
                KGCommonApplication.showToast(getContext().getString(com.zaltatro.android.R.string.ku_flow_noted));
            }

        }

        playAll(songs);
    }

    /**
     * Copies the list into an array and passes it to the playback service with 0, 0L, an empty
     * string and the fees callback; a null or empty list is ignored.
     */
    private void playAll(ArrayList<KGMusic> songs) {
        if (songs != null) {
            int len = songs.size();

            if (len > 0) {
                KGMusic[] musics = new KGMusic[len];

                for (int i = 0; i < len; i++) {
                    musics[i] = songs.get(i);
                }
                PlaybackServiceUtil.playAll(KGApplication.getAppContext(), musics, 0, 0L, "", musicFeesInterface);
            }
        }
    }

    /**
     * Returns this so the call can be chained after the constructor; only plays started afterwards
     * use the callback.
     */
    public CountersignDialog setMusicFeesInterface(FeesCallback musicFeesInterface) {
        this.musicFeesInterface = musicFeesInterface;
        return this;
    }
}
