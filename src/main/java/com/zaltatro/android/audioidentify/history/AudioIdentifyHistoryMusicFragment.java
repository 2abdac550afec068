/*
 * Shows the history of songs recognized from audio and lets the user play or act on them. A
 * RecordListPresenterImpl loads, refreshes and deletes records, and reports back through
 * onRecordsLoaded, onRecordsRefreshed and onItemRemoved, which fill the shared HistoryAdapter.
 * onActivityCreated wires the list, adapter, scroll helper, local broadcast receiver and EventBus
 * before the first load, and onDestroyView undoes them. Tapping a row toggles the current song or
 * queues the whole history, and row menu items add, share, download, show info, delete or play
 * next. Most actions branch on AudioIdentifySwitch.isDisabled(): in-app services when true,
 * ShiquLauncher otherwise.
 */
package com.zaltatro.android.audioidentify.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zaltatro.android.app.dialog.base.CloudSongCallback;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.audioidentify.adapter.HistoryAdapter;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.menu.MenuItemListener;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.PlaySongAnimator;
import com.zaltatro.android.netmusic.network.NetworkChecker;
import com.zaltatro.android.netmusic.cache.NetMusicCache;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.network.chinaip.NetworkChangeEvent;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicAdder;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.framework.statistics.kpi.FingerprintStatTask;
import com.zaltatro.shiqu.R;
import com.zaltatro.shiqu.app.ShiquLauncher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioIdentifyHistoryMusicFragment extends AudioIdentifyHistoryBaseFragment implements
        AbsListView.OnScrollListener, RecordListView, LocationDelegate.LocationClickListener {

    /**
     * Identity-hash string of this instance, sent with add-to-playlist requests and compared with
     * the tag extra of the cloud success broadcast, so only additions started here are traced.
     */
    private final String fragmentTag = String.valueOf(hashCode());
    /**
     * Kept as a field because the animation callback reads the queue after onItemClick has
     * returned.
     */
    private KGSong[] playSongs;
    /**
     * Set after a tap starts a new queue from this list; the next metachanged broadcast then only
     * redraws rows instead of relocating, and clears the flag.
     */
    private boolean pendingRefresh = false;
    private HistoryController historyManager;
    private LocationDelegate.ListScrollHelper listDelegate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Blank footer as tall as the playing bar, so the last row can scroll clear of the bar
        // instead of staying hidden under it.
        int margin = getBaseActivity().getResources().getDimensionPixelSize(
                R.dimen.playing_bar_height_without_shadow);
        View footer = new View(getBaseActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                margin));
        listView.addFooterView(footer);
        // The adapter must exist before ListScrollHelper is built from it and before any presenter
        // callback fills it.
        historyAdapter = new HistoryAdapter(this, new SongMenuListener());
        historyAdapter.setDisplayMode(HunterRecordDao.RecordType.Music);
        listView.setOnScrollListener(this);
        historyManager = new RecordListPresenterImpl(this);
        listDelegate = new LocationDelegate.ListScrollHelper(listView, historyAdapter);
        bindScrollHelper(listDelegate, this, 1);
        getLocationDelegate().setupLocationView();
        // Despite its name, this registers musicChangeReceiver for local broadcasts; the matching
        // unregister is in onDestroyView.
        clearRecords();
        // Needed for onEventMainThread to receive NetworkChangeEvent; unregistered in
        // onDestroyView.
        EventBus.getDefault().register(this);
        // Load comes last so the adapter, listeners and receiver are ready when onRecordsLoaded
        // arrives.
        historyManager.loadRecords();
    }

    @Override
    public int getFragmentType() {
        return 11;
    }

    @Override
    public void onPositionChanged(final int position, final long rid) {
        PopDialog dialog = new PopDialog(getBaseActivity());
        dialog.setTitle("删除音乐");
        dialog.setMessage(
                "你确定删除歌曲 '" + historyAdapter.getRecord(position).getMusic().getSongName() + "'?");
        dialog.setListener(new PopDialogListener() {
            @Override
            public void onOptionClick(OptionRow optionRow) {
            }

            @Override
            public void onPositiveClick() {
                historyManager.deleteRecord(rid, position);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver and EventBus registered in onActivityCreated, so no broadcast
        // or event reaches a fragment without views.
        BroadcastHelper.unregisterLocalReceiver(musicChangeReceiver);
        EventBus.getDefault().unregister(this);
        // historyManager is only assigned in onActivityCreated, so it can still be null here.
        if (historyManager != null) {
            historyManager.detachView();
        }
    }

    private void clearRecords() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.action.download_complete"); // 添加下载完成广播
        filter.addAction("com.zaltatro.android.action.cache_complete"); // 添加缓存完成广播
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        BroadcastHelper.registerLocalReceiver(musicChangeReceiver, filter);
    }

    /**
     * Handles four groups of actions from the filter above; the download, cache and clear actions
     * share one branch.
     */
    private BroadcastReceiver musicChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key;
            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (historyAdapter != null) {
                    // Without a pending tap, the location view is pointed at the current song in
                    // the list; after a tap from this list only the rows are redrawn.
                    if (!pendingRefresh) {
                        getLocationDelegate().locate(historyAdapter.getMusics(), true, false,
                                getSourceName());
                    } else {
                        historyAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared in both branches, so only the first metachanged after a tap skips
                // locating.
                pendingRefresh = false;
            } else if (action.equals("com.zaltatro.android.action.download_complete")
                    || action.equals("com.zaltatro.android.action.cache_complete") || action
                    .equals("com.zaltatro.android.clear_song_cache")) {
                DebugLog.logInfo("Rinfon", "frash");
                // Reloads records through the presenter, which answers in onRecordsRefreshed with
                // the adapter kept in place.
                historyManager.refreshRecords();
            } else if ("android.intent.action.cloudmusic.success".equals(intent.getAction())) {
                key = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                boolean isSuccess = intent.getBooleanExtra(
                        "android.intent.action.cloudmusic.success.flag", false);
                // The flag defaults to false, so a broadcast without it is not traced; a tag from
                // another fragment instance is ignored.
                if (fragmentTag.equals(key) && isSuccess) {
                    BackgroundServiceUtil.trace(new SourceTask(getBaseActivity(), EasyTraceEvents.CLOUD_MUSIC_ADD_SUCCESS));
                }
            } else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                NetMusicCache.FragmentSongs fragmentSongWrapper
                        = NetMusicCache.getInstance().getFragmentSongs();
                // The cache is filled by the add-to menu item with this class name, so any
                // instance of this class matches; the cached songs are re-added to a playlist and
                // the cache is cleared so they are added once.
                if (fragmentSongWrapper != null && fragmentSongWrapper.getFragmentFullName()
                        .equals(AudioIdentifyHistoryMusicFragment.this.getClass().getName())) {
                    CloudMusicAdder.getInstance().addMusicsToPlaylist(
                            getBaseActivity(), fragmentSongWrapper.getSongs(),
                            -1L,
                            new CloudSongCallback() {
                                @Override
                                public void onAdded() {
                                    BackgroundServiceUtil.trace(new SourceTask(getBaseActivity(), EasyTraceEvents.VIP_CHANGE_ADD_TO_PLAYLIST));
                                }
                            }, AudioIdentifyHistoryMusicFragment.this.fragmentTag);
                    NetMusicCache.getInstance().clear();
                }
            }
        }
    };

    @Override
    protected void setEmptyVisible(boolean visible) {
        super.setEmptyVisible(visible);
        if (getLocationDelegate() != null) {
            getLocationDelegate().hideLocationView();
        }
    }

    @Override
    public void onRecordsLoaded(ArrayList<RecognizeRecord> records, ArrayList<KGMusicForUI> musics) {
        historyAdapter.setData(records);
        historyAdapter.setMusics(musics);
        listView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new SongItemClickListener());
        listView.setVisibility(View.VISIBLE);
        setEmptyVisible(0 == historyAdapter.getCount());
        getLocationDelegate().locate(historyAdapter.getMusics(), true, true, getSourceName());
    }

    @Override
    public void onRecordsRefreshed(ArrayList<RecognizeRecord> records,
            ArrayList<KGMusicForUI> musics) {
        historyAdapter.setData(records);
        historyAdapter.setMusics(musics);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(int index, ArrayList<KGMusicForUI> musics) {
        historyAdapter.removeData(index);
        historyAdapter.setMusics(musics);
        historyAdapter.notifyDataSetChanged();
        setEmptyVisible(0 == historyAdapter.getCount());
    }

    class SongItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against taps that race a refresh or removal: empty adapter, out-of-range
            // position or a record without music do nothing.
            if (historyAdapter == null || historyAdapter.getCount() == 0) {
                return;
            }
            if (position < 0 || position >= historyAdapter.getCount()) {
                return;
            }
            RecognizeRecord record = historyAdapter.getRecord(position);
            if (record == null || record.getMusic() == null) {
                return;
            }
            KGMusic music = record.getMusic();
            // Offline and the song is neither local nor cached, so it cannot play; only a tip is
            // shown.
            if (!UserSettings.isServiceOnline() && !ScanUtil.isMusicLocalOrCached(music)) {
                AppInfoUtils.showNoNetworkTip(getActivity());
            } else {
                // These setters change the record's own music object, which the comparison below
                // then uses.
                music.setCharge(2730);
                music.setSongSource(3);
                // The tapped song is already the current one, so the tap toggles pause and play
                // instead of rebuilding the queue.
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                } else {
                    // count is the next free queue slot; tapped becomes the slot of the tapped
                    // row. Example: records A, (no music), B, C and a tap at position 2 give queue
                    // A, B, C with tapped 1.
                    int count = 0;
                    int tapped = 0;
                    ArrayList<RecognizeRecord> musicList = historyAdapter.getDatas();
                    // The queue holds every record with music in adapter order, so pos indexes the
                    // same song the user tapped and playback continues through the history.
                    playSongs = new KGSong[musicList.size()];

                    // Records without music are skipped, so the queue can be shorter than the
                    // list.
                    for (int i = 0; i < musicList.size(); i++) {
                        if (musicList.get(i).getMusic() == null) {
                            continue;
                        }
                        if (i == position) {
                            tapped = count;
                        }

                        playSongs[count] = musicList.get(i).getMusic().toSong();

                        playSongs[count].setSourceType("12");
                        // Unlike the tap path above, the queued songs get this charge only when
                        // super quality is enabled.
                        if (MusicFeesUtils.isSuperQualityEnabled()) {
                            playSongs[count].setCharge(2730);
                        }
                        playSongs[count].setSongSource(3);
                        playSongs[count].setSource(getSourceName());
                        count++;
                    }
                    // Trims the unused tail left by skipped records; in the example above a length
                    // of 4 becomes 3.
                    playSongs = Arrays.copyOf(playSongs, count);
                    final int pos = tapped;

                    // In-app mode plays after the list-item animation ends; otherwise the queue
                    // and start slot go to ShiquLauncher.
                    if (AudioIdentifySwitch.isDisabled()) {
                        PlaySongAnimator.animateFromListItem(getBaseActivity(), view,
                                new PlaySongAnimator.AnimationCallback() {
                                    @Override
                                    public void onFinished() {
                                        PlaybackServiceUtil.playAll(getAppContext(), playSongs, pos,
                                                -3L, getPlaySource(), getBaseActivity().getMusicFeesDelegate());
                                    }
                                });
                    } else {
                        ShiquLauncher.startWithSongList(getActivity(), playSongs, pos, -3L,
                                getPlaySource());
                    }

                    StatisticsSender
                            .sendAsync(new FingerprintStatTask(getActivity(), 25));
                    // Marks that playback started from this list, for the next metachanged
                    // broadcast.
                    pendingRefresh = true;
                }
            }
        }
    }

    class SongMenuListener implements MenuItemListener {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            final int id = item.getItemId();
            // The record can be gone or lack music by the time the menu is clicked, so nothing is
            // done then.
            if (historyAdapter.getRecord(position) == null) {
                return;
            }
            if (historyAdapter.getRecord(position).getMusic() == null) {
                return;
            }
            // One song object is built up front and shared by every menu branch below.
            KGSong addsong = null;
            addsong = historyAdapter.getRecord(position).getMusic().toSong();
            if (MusicFeesUtils.isSuperQualityEnabled()) {
                addsong.setCharge(2730);
            }
            addsong.setSongSource(3);

            if (id == R.id.pop_rightmenu_addto) {
                if (NetworkChecker.checkNetwork(getBaseActivity())) {
                    List<KGSong> songs = new ArrayList<KGSong>();
                    songs.add(addsong);
                    // Caches the song under this class name; the vip_state_change branch of
                    // musicChangeReceiver reads it back.
                    NetMusicCache.getInstance().setFragmentSongs(
                            new NetMusicCache.FragmentSongs(AudioIdentifyHistoryMusicFragment.this
                                    .getClass().getName(), KGMusic.fromSongList(songs)));
                    if (AudioIdentifySwitch.isDisabled()) {
                        com.zaltatro.android.common.utils.KGSystemUtil.addToPlayList((AbsBaseActivity) getActivity(), addsong,
                                -1L, fragmentTag);
                    } else {
                        ShiquLauncher.startAddToPlaylist(getActivity(), addsong,
                                -1L, fragmentTag);
                    }
                    StatisticsSender
                            .sendAsync(new FingerprintStatTask(getActivity(), 27));
                }

            } else if (id == R.id.pop_rightmenu_shareto) {
                if (NetworkChecker.checkNetwork(getBaseActivity())) {
                    StatisticsSender
                            .sendAsync(new FingerprintStatTask(getActivity(), 28));

                    // The share carries the record's finish time as its recognition time.
                    ShareSong shareSong = ShareSong.fromKGSong(addsong);
                    shareSong.recognizeType = 0;
                    shareSong.source = "听歌识曲";
                    shareSong.recognizeTime = historyAdapter.getRecord(position).getFinishTime();
                    ShareUtils.share(getActivity(), shareSong);
                }

            } else if (id == R.id.pop_rightmenu_download
                    || id == R.id.pop_rightmenu_download_fee) {
                // Downloads need the service online; otherwise only the tip is shown.
                if (!UserSettings.isServiceOnline()) {
                    AppInfoUtils.showNoNetworkTip(getActivity());
                } else {
                    StatisticsSender
                            .sendAsync(new FingerprintStatTask(getActivity(), 26));
                    addsong.setSize_320(addsong.getSize_320());
                    addsong.setSqSize(addsong.getSqSize());
                    if (addsong != null && AudioIdentifySwitch.isDisabled()) {
                        addsong.setQualityFeeSource(10012);
                        // In-app download goes to a path resolved on the current storage, through
                        // downloadSong from the base class.
                        String savePath = SdcardManager.resolveCurrentPath("/kugou/down_c/default/");
                        downloadSong(addsong, savePath);
                    } else {
                        ShiquLauncher.startDownload(getActivity(), addsong);
                    }
                }
            } else if (id == R.id.pop_rightmenu_info) {
                StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 29));
                if (AudioIdentifySwitch.isDisabled()) {
                    // The in-app info view gets a song converted again from the record rather than
                    // addsong.
                    KGSystemUtil.showSongInfo(historyAdapter.getRecord(position).getMusic().toSong().toMusic(),
                            AudioIdentifyHistoryMusicFragment.this);
                } else {
                    ShiquLauncher.openSongInfo(getActivity(), addsong);
                }
            } else if (id == R.id.pop_rightmenu_delete) {
                StatisticsSender
                        .sendAsync(new FingerprintStatTask(getActivity(), 24));
                // Deleting goes through the confirmation dialog of onPositionChanged, which
                // deletes by record id.
                long rid = historyAdapter.getRecord(position).getRid();
                onPositionChanged(position, rid);
            } else if (id == R.id.pop_rightmenu_playlater) {
                // The trace is sent before the branch, so it is recorded in both modes.
                BackgroundServiceUtil.trace(new ItemTraceEvent(getBaseActivity(), EasyTraceEvents.PLAY_LATER_CLICK)
                        .setSource("歌曲列表更多菜单-下一首播放")
                        .setFt("歌曲列表更多-下一首播放"));
                if (AudioIdentifySwitch.isDisabled()) {
                    PlaySongAnimator.animateInsertSong(getBaseActivity(), view);
                    PlaybackServiceUtil.insertPlay(getBaseActivity().getApplicationContext(), addsong, false,
                            getPlaySource(), getBaseActivity().getMusicFeesDelegate());
                } else {
                    ShiquLauncher.startPlayLater(getActivity(), addsong);
                }
            }
        }

    }

    @Override
    public void onLocationClick(View view) {
        getLocationDelegate().locate(historyAdapter.getMusics(), true, true, getSourceName());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every non-idle state, dragging or flinging, marks the helper as scrolling, and the
        // current song is located again on each state change.
        if (getLocationDelegate() != null) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                listDelegate.setScrolling(false);
            } else {
                listDelegate.setScrolling(true);
            }
            getLocationDelegate().locateSong(historyAdapter.getMusics(), getSourceName());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    /**
     * By EventBus naming this runs on the main thread; it redraws rows so they reflect the new
     * network state.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        historyAdapter.notifyDataSetChanged();
    }
}
