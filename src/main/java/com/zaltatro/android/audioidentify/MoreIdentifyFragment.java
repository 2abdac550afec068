/*
 * Shows the extra candidate songs of an identification result as a list, reading them from the
 * fragment arguments. onActivityCreated builds the adapter, whose own data list becomes musicList.
 * It then fills that list on a worker thread and posts msgUpdateList, so that uiHandler attaches
 * the adapter and the item click listener. musicList is shared by the worker, the handler and the
 * click listeners; the loader and the scan refresh lock on it. Local broadcasts about playback,
 * downloads and the cache re-run the local-file marking through uiHandler. A row's menu sends
 * play-later, download, add-to-playlist, share and info either to in-app services or to
 * ShiquLauncher, depending on AudioIdentifySwitch.
 */
package com.zaltatro.android.audioidentify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audioidentify.adapter.MusicListMenuAdapter;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.menu.MenuItemListener;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.PlaySongAnimator;
import com.zaltatro.common.constant.PathConstants;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.app.BaseIdentifyFragment;
import com.zaltatro.shiqu.app.ShiquLauncher;

import java.util.ArrayList;
import java.util.List;

public class MoreIdentifyFragment extends BaseIdentifyFragment {
    private ListView listView;

    private View emptyView;

    private TextView tipsView;

    private KGSong[] songArray;

    private MusicListMenuAdapter resultAdapter;

    /**
     * A per-instance tag built from this object's hash code, passed as the source when a song is
     * added to a playlist.
     */
    private final String sourceTag = String.valueOf(hashCode());

    /**
     * This is not a separate copy: initListViews points it at the adapter's own data list, so
     * filling it fills the list view.
     */
    private ArrayList<KGMusic> musicList;

    /**
     * Stays -1 until the worker thread has loaded the songs. After that it holds the number
     * loaded, which the click handler compares with the current list size.
     */
    private int loadedCount = -1;

    /**
     * Checked together with loadedCount before songArray is reused for playback.
     */
    private boolean dataLoaded = false;

    private final int msgUpdateList = 1;

    private final int msgRemoveItem = 2;

    private final int msgRefreshScan = 3;

    /**
     * Read from the MORE_IDENTIFY_TYPE argument. The values 1 and 0 choose which one-time trace
     * event a click sends, and the value also goes to the adapter and into shared songs.
     */
    private int identifyType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.shiqu.R.layout.audio_identify_more_fragment, null);
    }

    /**
     * Creates resultAdapter and binds musicList to it, so it must run before anything else touches
     * them. onActivityCreated calls it before starting the loader thread.
     */
    private void initListViews() {
        listView = (ListView) findView(com.zaltatro.shiqu.R.id.more_identify_list);

        emptyView = findView(com.zaltatro.shiqu.R.id.common_empty);
        tipsView = (TextView) findView(com.zaltatro.shiqu.R.id.show_tips);
        tipsView.setText(getString(com.zaltatro.android.R.string.audio_identify_no_more_result));

        // The adapter receives the row menu from buildRightMenu and a RightMenuListener that
        // handles its entries.
        resultAdapter = new MusicListMenuAdapter(this, new RightMenuListener(), buildRightMenu());
        musicList = resultAdapter.getDatas();
    }

    @Override
    public boolean isShowingBottomBar() {
        return true;
    }

    /**
     * The empty placeholder and the tip text share one visibility: both are shown for an empty
     * list and both are gone otherwise.
     */
    private void showEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);

        tipsView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListViews();
        enableTitleDelegate();

        initDelegates();
        getTitleDelegate().setBackVisibility(View.GONE);
        getTitleDelegate().setCustomVisible(false);
        getTitleDelegate().setTitleRes(com.zaltatro.android.R.string.audio_identify_more);
        getTitleDelegate().setMenuVisible(false);
        registerMetaReceiver();

        // Loading and local marking run off the calling thread while holding the musicList lock.
        // The worker posts msgUpdateList only after releasing the lock, so the adapter is attached
        // only once the data is in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (musicList) {
                    loadSongs(musicList);
                    ScanUtil.setupLocalMark(toUiList(musicList), -1, false);
                    // Recorded inside the lock, so it matches the list exactly as it was loaded.
                    loadedCount = musicList.size();
                }
                uiHandler.obtainMessage(msgUpdateList, 0, 0).sendToTarget();
            }
        }).start();

        identifyType = getArguments().getInt("MORE_IDENTIFY_TYPE");
        resultAdapter.setSourceType(identifyType);
    }

    // The first song of the argument list is skipped
    @SuppressWarnings("static-access")
    private void loadSongs(final ArrayList<KGMusic> container) {
        // The songs come from the MORE_IDENTIFY_SONGS parcelable list in the arguments.
        List<KGSong> songs = getArguments().getParcelableArrayList(
                "MORE_IDENTIFY_SONGS");
        ArrayList<KGMusic> source = null;
        // At least two songs are needed, since index 0 is dropped. Example: three songs give a
        // container holding the songs at indexes 1 and 2. A null list or a single song leaves
        // source null.
        if (songs != null && songs.size() > 1) {
            List<KGSong> songList = new ArrayList<KGSong>();
            for (int i = 1; i < songs.size(); i++) {
                songList.add(songs.get(i));
            }
            source = (ArrayList<KGMusic>) KGMusic.fromKGSongs(songList);
        }
        // When nothing qualifies, the container is left as it was rather than cleared.
        if (source != null) {
            container.clear();
            container.addAll(source);
        }
    }

    private void registerMetaReceiver() {
        IntentFilter filter = new IntentFilter();
        // metaChangedReceiver checks these same four actions again, so adding an action here also
        // needs a matching check there.
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        // Registered as a local receiver and released again in onDestroy.
        BroadcastHelper.registerLocalReceiver(metaChangedReceiver, filter);
    }

    /**
     * Wraps each non-null entry in a KGMusicForUI for ScanUtil.setupLocalMark. Null entries are
     * dropped and a null list gives an empty result. Example: [a, null, b] gives two wrapped
     * items.
     */
    private ArrayList<KGMusicForUI> toUiList(ArrayList<KGMusic> tempList) {
        ArrayList<KGMusicForUI> musics = new ArrayList<KGMusicForUI>();
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i) != null) {
                    KGMusicForUI music = new KGMusicForUI(tempList.get(i));
                    musics.add(music);
                }
            }
        }
        return musics;
    }

    /**
     * The order values 0 to 4 set the menu order: play later, download, add to, share, info.
     * RightMenuListener matches each of these ids.
     */
    public Menu buildRightMenu() {
        Menu right = AppInfoUtils.createMenu(getActivity());
        right.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_playlater, 0,
                com.zaltatro.android.R.string.pop_rightmenu_item_playlater)
                .setIcon(com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_playlater);
        right.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_download, 1,
                com.zaltatro.android.R.string.pop_rightmenu_download).setIcon(
                com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_down);
        right.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_addto, 2,
                com.zaltatro.android.R.string.pop_rightmenu_addto).setIcon(
                com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_addto);
        right.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_shareto, 3,
                com.zaltatro.android.R.string.pop_rightmenu_share)
                .setIcon(com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_share);
        right.add(0, com.zaltatro.shiqu.R.id.pop_rightmenu_info, 4,
                com.zaltatro.android.R.string.pop_rightmenu_info).setIcon(
                com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_info);

        return right;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMetaReceiver, called in onActivityCreated.
        BroadcastHelper.unregisterLocalReceiver(metaChangedReceiver);
    }

    class RightMenuListener implements MenuItemListener {
        @SuppressWarnings("static-access")
        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            int id = item.getItemId();
            // A row with no song at this position is ignored before anything is traced or
            // launched.
            if (resultAdapter.getMusic(position) == null)
                return;
            // The row's song is converted once to a KGSong here, and each branch below uses that
            // object.
            KGSong addsong = resultAdapter.getMusic(position).toKGSong();

            if (MusicFeesUtils.isSuperQualityEnabled()) {
                addsong.setCharge(2730);
            }
            addsong.setSongSource(3);

            // Each identify type is traced only once
            if (identifyType == 1
                    && !NewAudioIdentifyFragment.hasTracedNewSearch) {
                NewAudioIdentifyFragment.hasTracedNewSearch = true;
                BackgroundServiceUtil.trace(new SourceTask(getActivity(),
                        EasyTraceEvents.CLIENT_AUDIO_IDENTIFY_QUALITY_FEE_NEWSEARCH));
            }
            if (identifyType == 0
                    && !NewAudioIdentifyFragment.hasTracedNewSearchHum) {
                NewAudioIdentifyFragment.hasTracedNewSearchHum = true;
                BackgroundServiceUtil.trace(new SourceTask(getActivity(),
                        EasyTraceEvents.CLIENT_AUDIO_IDENTIFY_QUALITY_FEE_NEWSEARCH_HUM));
            }

            // Add-to-playlist needs the service online; otherwise the offline dialog is shown and
            // nothing is added.
            if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_addto) {
                if (!UserSettings.isServiceOnline()) {
                    AppInfoUtils.showOfflineModeDialog(getActivity());
                } else {
                    if (AudioIdentifySwitch.isDisabled()) {
                        KGSystemUtil.addToPlayList(getHostActivity(), addsong, -1,
                                sourceTag);
                    } else {
                        ShiquLauncher.startAddToPlaylist(getActivity(), addsong, -1,
                                sourceTag);
                    }
                }
            } else if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_shareto) {
                // Sharing checks network availability first, showing a toast if it fails, and then
                // online mode, showing the offline dialog. Only when both pass is a ShareSong
                // built that carries identifyType as its recognise type.
                if (!AppInfoUtils.isNetworkAvailable(getFragmentContext())) {
                    showToast(com.zaltatro.android.R.string.no_network);
                } else if (!EnvManager.isOnline()) {
                    AppInfoUtils.showOfflineModeDialog(getActivity());
                } else {
                    ShareSong shareSong = ShareSong.fromKGSong(addsong);
                    shareSong.shareSource = 25;
                    shareSong.recognizeType = identifyType;
                    ShareUtils.share(getActivity(), shareSong);
                }
            } else if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_download
                    || id == com.zaltatro.shiqu.R.id.pop_rightmenu_download_fee) {
                // Download also requires the service online. With the switch disabled the song is
                // saved through downloadSong into the resolved default download folder; otherwise
                // ShiquLauncher starts the download.
                if (!UserSettings.isServiceOnline()) {
                    AppInfoUtils.showOfflineModeDialog(getActivity());
                } else {
                    addsong.setSize_320(addsong.getSize_320());
                    addsong.setSqSize(addsong.getSqSize());
                    if (addsong != null && AudioIdentifySwitch.isDisabled()) {
                        addsong.setQualityFeeSource(10012);
                        String saveDir = PathConstants
                                .resolveCurrentPath("/kugou/down_c/default/");
                        downloadSong(addsong,
                                saveDir);
                    } else {
                        ShiquLauncher.startDownload(
                                getActivity(), addsong);
                    }
                }
            } else if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_info) {
                // With the switch disabled, the info view converts the adapter row again instead
                // of using addsong and its changed fields.
                if (AudioIdentifySwitch.isDisabled()) {
                    KGSystemUtil.showSongInfo(resultAdapter.getMusic(position)
                            .toKGSong().toMusic(), MoreIdentifyFragment.this);
                } else {
                    ShiquLauncher.openSongInfo(getActivity(), addsong);
                }
            } else if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_delete) {

            } else if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_playlater) {
                // The play-later trace is sent before playback, whichever route is taken below.
                BackgroundServiceUtil.trace(new ItemTraceEvent(getHostActivity(),
                        EasyTraceEvents.SONG_LIST_MORE_PLAY_LATER)
                        .setSource("歌曲列表更多菜单-下一首播放").setFt("歌曲列表更多-下一首播放"));

                // With the switch disabled, the song is animated from its row and inserted into
                // the play queue in the app; otherwise ShiquLauncher handles it.
                if (AudioIdentifySwitch.isDisabled()) {
                    PlaySongAnimator.animateInsertSong(getHostActivity(), view);
                    PlaybackServiceUtil.insertPlay(getHostActivity().getApplicationContext(),
                            addsong, false, getPagePath(), getHostActivity().getMusicFeesDelegate());
                } else {
                    ShiquLauncher.startPlayLater(getActivity(), addsong);
                }
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row clicks need the service online. Offline, the dialog is shown and the click goes
            // no further.
            if (!UserSettings.isServiceOnline()) {
                AppInfoUtils.showOfflineModeDialog(getActivity());
                return;
            } else {
                KGMusic music = resultAdapter.getMusic(position);

                if (music != null) {
                    if (identifyType == 1
                            && !NewAudioIdentifyFragment.hasTracedNewSearch) {
                        NewAudioIdentifyFragment.hasTracedNewSearch = true;
                        BackgroundServiceUtil.trace(new SourceTask(getActivity(),
                                EasyTraceEvents.CLIENT_AUDIO_IDENTIFY_QUALITY_FEE_NEWSEARCH));
                    }
                    if (identifyType == 0
                            && !NewAudioIdentifyFragment.hasTracedNewSearchHum) {
                        NewAudioIdentifyFragment.hasTracedNewSearchHum = true;
                        BackgroundServiceUtil.trace(new SourceTask(getActivity(),
                                EasyTraceEvents.CLIENT_AUDIO_IDENTIFY_QUALITY_FEE_NEWSEARCH_HUM));
                    }
                    music.setSongSource(3);

                    // Clicking the song that is already loaded toggles playback
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                    } else {
                        final int pos = position;

                        // songArray is reused only when the loaded count still equals the list
                        // size and dataLoaded is set. Otherwise it is rebuilt from every row of
                        // musicList before playing, keeping pos aligned with the row that was
                        // clicked.
                        if (loadedCount == musicList.size() && dataLoaded) {
                            if (AudioIdentifySwitch.isDisabled()) {
                                PlaySongAnimator.animateFromListItem(getHostActivity(),
                                        view, new PlaySongAnimator.AnimationCallback() {
                                            @Override
                                            public void onFinished() {
                                                // Playback of the whole list, starting at pos,
                                                // begins only after the row animation finishes.
                                                PlaybackServiceUtil.playAll(getFragmentContext(),
                                                        songArray, pos, -3,
                                                        getPagePath(), getHostActivity().getMusicFeesDelegate());
                                            }
                                        });
                            } else {
                                ShiquLauncher.startWithSongList(getActivity(), songArray, pos, -3, getPagePath());
                            }
                        } else {
                            // Each entry gets source type "12" and this page's source name. Song
                            // source 3 is set only when super quality is enabled.
                            songArray = new KGSong[musicList.size()];
                            for (int i = 0; i < musicList.size(); i++) {
                                songArray[i] = musicList.get(i).toKGSong();
                                songArray[i].setSourceType("12");
                                if (MusicFeesUtils.isSuperQualityEnabled()) {
                                    songArray[i].setSongSource(3);
                                }
                                songArray[i].setSource(getSourceName());
                            }
                            if (AudioIdentifySwitch.isDisabled()) {
                                PlaySongAnimator.animateFromListItem(getHostActivity(),
                                        view, new PlaySongAnimator.AnimationCallback() {
                                            @Override
                                            public void onFinished() {
                                                PlaybackServiceUtil.playAll(getFragmentContext(),
                                                        songArray, pos, -3,
                                                        getPagePath(), getHostActivity().getMusicFeesDelegate());
                                            }
                                        });
                            } else {
                                ShiquLauncher.startWithSongList(getActivity(), songArray, pos, -3, getPagePath());
                            }
                        }
                    }
                }
            }
        }
    }

    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again here, even though the filter only lets these four
            // through.
            if (action.equals("com.zaltatro.android.music.metachanged")
                    || action.equals("com.zaltatro.android.action.download_complete")
                    || action.equals("com.zaltatro.android.action.cache_complete")
                    || action.equals("com.zaltatro.android.clear_song_cache")) {
                // Any refresh still pending is dropped before a new one is queued, so a burst of
                // broadcasts leads to a single rescan.
                uiHandler.removeMessages(msgRefreshScan);
                uiHandler.sendEmptyMessage(msgRefreshScan);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent by the loader thread. The adapter and the click listener are attached only
            // here, so no row click can be handled before loading ends.
            case msgUpdateList:
                listView.setAdapter(resultAdapter);
                listView.setOnItemClickListener(new ItemClickListener());
                listView.setVisibility(View.VISIBLE);
                showEmptyState(resultAdapter.getCount() == 0);
                break;
            case msgRemoveItem:
                // arg1 carries the position of the row to remove, and the empty state is worked
                // out again after the removal.
                int position = msg.arg1;
                resultAdapter.removeData(position);
                resultAdapter.notifyDataSetChanged();
                showEmptyState(resultAdapter.getCount() == 0);
                break;
            case msgRefreshScan:
                // Takes the same lock as the loader thread, so local marking never runs over a
                // list that is still being filled.
                synchronized (musicList) {
                    ScanUtil.setupLocalMark(toUiList(musicList), -1, false);
                }
                resultAdapter.notifyDataSetChanged();
                break;
            }
        }
    };
}
