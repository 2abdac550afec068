/*
 * Decides whether the song now playing is in a list and, when asked, scrolls the list to it while
 * showing or hiding a locate button. locateSong and locate both call findPlayingPosition, which
 * searches a copy of the list off the main thread and reports the index on the main thread, first
 * to the ScrollViewAdapter and then to a callback. locate also turns that index into a row and a
 * top offset in scrollToPosition, with the formula picked by locationType, and passes both to
 * ScrollViewAdapter.scrollTo. setupLocationView must run first, because the heights it measures
 * feed every offset. ListScrollHelper is the ListView-backed ScrollViewAdapter, and it tracks
 * drags so the button shows only while the user is scrolling.
 */
package com.zaltatro.android.common.delegate;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.ScreenUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * ListView 定位辅助类
 * <p/>
 */
public class LocationDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Row height in pixels. setupLocationView sets it to 55 dp, and locationType 5 overwrites it
     * for good. It is zero until setupLocationView runs, and then the divisions in
     * scrollToPosition would throw.
     */
    private int itemHeight;
    private int headerHeight;
    private int titleBarHeight;
    private int playingBarHeight;
    private int screenHeight;
    /**
     * Height left for list rows: the screen minus the title bar, list header and playing bar and,
     * from KitKat on, the status bar.
     */
    private int listHeight;
    private int statusBarHeight;
    private int tabTitleHeight;
    private float density;

    /**
     * Picks one of the offset formulas in scrollToPosition; for values outside 1 to 8 the full
     * listHeight is used as the offset.
     */
    private int locationType = 0;

    private ScrollViewAdapter scrollAdapter;
    private boolean isScrollLocked = false;
    private boolean isPaused = false;

    private boolean isPlayingHere = false;
    /**
     * Set by scrollToPosition when more rows fit on screen than the list holds; while it is true,
     * showLocationView keeps the button hidden.
     */
    private boolean hasMoreBelow = false;
    private boolean needLoadingMore = false;
    /**
     * Makes locateIfNeeded ignore a second request until the asynchronous search of the first one
     * has called back.
     */
    private boolean isLocatingBusy = false;

    /**
     * Last index reported by findPlayingPosition, or -1 when nothing matched or the search failed.
     */
    private int foundPosition = -1;

    /**
     * Implemented by the list owner. It receives the located index, the final scroll command and
     * the touch state that decides whether the button is shown.
     */
    public static interface ScrollViewAdapter<T> {
        void setLocatedPosition(int position);

        void scrollTo(final int pos, final int top);

        void setTouching(boolean isTouching);

        boolean isTouchingNow();

        void refreshList();

        void setClickLocateButton(boolean isClickLocatonBtn);
    }

    public static interface LocationClickListener {
        void onLocationClick(View view);
    }

    /**
     * Looked up when field initializers run, which is right after the superclass constructor and
     * before the constructor body; the constructor falls back to locationContentView when this
     * returns null.
     */
    private View locationView = findViewById(R.id.base_location_layout);

    private LocationClickListener clickListener;

    /**
     * 创建一个辅助类，需要提供 {@link ScrollViewAdapter}
     * {@link ScrollViewAdapter} 用于显示调整listview的定位
     *
     * @param adapter     用于调整ListView定位的适配器
     * @param scrollLocationType ListView定位类型
     * @param isNeedLoadingMore  列表是否显示加载更多
     */
    public LocationDelegate(DelegateFragment fragment, ScrollViewAdapter adapter, LocationClickListener clickListener, int scrollLocationType,
            boolean isNeedLoadingMore, View locationContentView) {
        super(fragment);
        // Throws when neither the host nor locationContentView holds a view with id
        // R.id.base_location_layout.
        if (locationView == null && locationContentView != null) {
            locationView = locationContentView.findViewById(R.id.base_location_layout);
        }
        if (this.locationView == null)
            throw new RuntimeException(
                "Your content must have a LocationView whose id attribute is 'R.id.base_location_layout'");
        this.scrollAdapter = adapter;
        this.clickListener = clickListener;
        this.locationType = scrollLocationType;
        this.needLoadingMore = isNeedLoadingMore;
    }

    public void setupLocationView() {
        locationView.setOnClickListener(this);
        // isPlayingHere starts out as whether this page's path equals the page path of the current
        // playback.
        isPlayingHere = getPagePath().equals(PlaybackServiceUtil.getCurPagePath());
        itemHeight = AppInfoUtils.dipToPx(KGCommonApplication.getAppContext(), 55.0F);
        titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        headerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height);
        playingBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.kg_playing_bar_min_height);
        tabTitleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.singer_type_tab_title_view_height);
        screenHeight = ScreenUtils.getScreenHeight(KGCommonApplication.getAppContext());
        density = getContext().getResources().getDisplayMetrics().density;
        if (AppInfoUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = AppInfoUtils.getStatusBarHeight(getContext());
        }
        // Example: a 1920 px screen with a 144 px title bar, 120 px header, 150 px playing bar and
        // 72 px status bar gives a listHeight of 1434. Below KitKat the status bar term stays 0.
        listHeight = screenHeight - titleBarHeight - headerHeight - playingBarHeight - statusBarHeight;
    }

    @Override
    public void onClick(View v) {
        // Does nothing without a click listener. Otherwise it records a trace event and marks the
        // next scrollTo as coming from the button, so that it runs even while the list is
        // scrolling. It then clears the touch state, lets the listener start locating and hides
        // the button.
        if (clickListener != null) {
            BackgroundServiceUtil.trace(new SourceTask(getContext(),
                    EasyTraceEvents.LOCATE_CURRENT_SONG));
            scrollAdapter.setClickLocateButton(true);
            scrollAdapter.setTouching(false);
            clickListener.onLocationClick(v);
            hideLocationView();
        }
    }

    /**
     * 判断定位按钮显示与否
     *
     * @param list
     * @param source
     */
    public void locateSong(List<KGMusicForUI> list, String source) {
        // Only updates visibility and never scrolls. The button is shown when the song is found
        // and the user is dragging at that moment, and hidden when the song is not found.
        findPlayingPosition(list, source, "", "", new PositionCallback() {
            @Override
            public void onPositionFound(int position) {
                isPlayingHere = position != -1;
                updateLocationView();
            }
        });
    }

    private void updateLocationView() {
        // A song that is found while no drag is in progress leaves the button as it is.
        if (isPlayingHere) {
            if(scrollAdapter.isTouchingNow()){
                showLocationView();
            }
        } else {
            hideLocationView();
        }
    }

    /**
     * 找到一个歌曲项的位置
     *
     * @param list
     * @param callback
     */
    private <T> void findPlayingPosition(final List<T> list, final String sourcePath,
            final String loadingListHash, final String eventPlaylistTtile, final PositionCallback callback) {
        // The scan runs on the io scheduler and the result is delivered on the main thread. Local
        // and file items match on file id plus source; KGSong and KGMusic items match on hash. The
        // first match wins and null items are skipped. Any error reports -1.
        // The scan runs over a snapshot of the caller's list, taken on the caller's thread.
        final ArrayList<T> listDatas = list == null ? null : new ArrayList<T>(list);
        Observable.just((Object) null).map(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                // needsLocation judges from the first element whether this list can hold the
                // playing song at all; when it cannot, -1 is returned without a full search.
                if (!needsLocation(listDatas)) {
                    return -1;
                }
                final KGSong song = PlaybackServiceUtil.getCurKGSong();
                if (song == null)
                    return -1;

                // Both the current song's source and each LocalMusic item's source are rewritten
                // from "/本地音乐" to "/本地音乐/单曲" before they are compared, so the two spellings match.
                if (song.getSource().equals("/本地音乐")) {
                    song.setSource("/本地音乐/单曲");
                }

                for (int i = 0; i < listDatas.size(); i++) {
                    T music = listDatas.get(i);
                    if (music == null)
                        continue;
                    if (music instanceof LocalMusic) {
                        if (((LocalMusic) music).getSource().equals("/本地音乐")) {
                            ((LocalMusic) music).setSource("/本地音乐/单曲");
                        }
                        // Local items need both the same file id and the same source, so the same
                        // file listed under a different source does not match.
                        if (song.getFileId() == ((LocalMusic) music).getKGFile().getFileId()
                                && song.getSource().equals(((LocalMusic) music).getSource())) {
                            return i;
                        }
                    } else if (music instanceof KGSong) {
                        if (song.getHashValue().equals(((KGSong) music).getHashValue())) {
                            return i;
                        }
                    } else if (music instanceof KGMusicForUI || music instanceof KGMusic) {
                        if (song.getHashValue().equals(((KGMusic) music).getHashValue())) {
                            return i;
                        }

                    } else if (music instanceof KGFileForUI) {
                        if (song.getFileId() == ((KGFileForUI) music).getFileId()
                                && song.getSource().equals(((KGFileForUI) music).getSource())) {
                            return i;
                        }
                    }
                }
                return -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer position) {
                // Runs on the main thread. The adapter gets the index before the callback runs, so
                // callbacks can rely on the located position already being set.
                foundPosition = position;
                scrollAdapter.setLocatedPosition(position);
                if (callback != null) {
                    callback.onPositionFound(foundPosition);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the adapter always gets -1, but foundPosition is reset only when a
                // callback is present.
                scrollAdapter.setLocatedPosition(-1);
                if (callback != null) {
                    foundPosition = -1;
                    callback.onPositionFound(foundPosition);
                }
            }
        });
    }

    /**
     * 判断定位按钮的显示
     *
     * @param list
     * @return
     */
    private <T> boolean needsLocation(List<T> list) {
        // Looks only at the first element's type, and null or empty lists give false. Local and
        // file items always qualify. KGSong lists qualify when their list hash, computed with 20
        // as the second argument, equals the stored hash of the current song list. KGMusic lists
        // qualify the same way, or when isInPlaylistSource accepts the first item.
        boolean result = false;
        if (list != null && list.size() > 0) {
            T music = list.get(0);
            String tempCurHash = PlayerPrefs.getInstance().getCurKgSongListHash();
            if (music instanceof LocalMusic) {
                result = true;
            } else if (music instanceof KGFileForUI) {
                result = true;
            } else if (music instanceof KGSong) {
                result = AppInfoUtils.getKGSongListHash((List<KGSong>) list, 20).equals(tempCurHash);
            } else if (music instanceof KGMusicForUI || music instanceof KGMusic) {

                if (isInPlaylistSource((KGMusic) music)) {
                    result = true;
                } else if (AppInfoUtils.getKGMusicListHash((List<KGMusic>) list, 20).equals(tempCurHash)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 歌单内的歌，判断其歌单来源是否与正在播放的歌单一致
     *
     * @param kgMusic
     * @return
     */
    private boolean isInPlaylistSource(KGMusic kgMusic) {
        // Only items whose source contains one of the three playlist paths or "/我喜欢" can qualify,
        // and an empty playing source gives false. When the playing source is not a playlist path,
        // an item whose source contains "/我喜欢" is accepted.
        if (kgMusic == null || TextUtils.isEmpty(kgMusic.getSource())) {
            return false;
        }
        if (kgMusic.getSource().contains("/我的歌单/歌单/") || kgMusic.getSource()
                .contains("/我的歌单/收藏的歌单/") || kgMusic.getSource().contains("/我的歌单/自建的歌单/") || kgMusic.getSource().contains("/我喜欢")) {
            //正在播放的歌单
            String source = PlaybackServiceUtil.getSongSource();
            if (!TextUtils.isEmpty(source)) {
                if (source.contains("/我的歌单/歌单/") || source.contains(
                        "/我的歌单/收藏的歌单/") || source.contains("/我的歌单/自建的歌单/")) {
                    String segment = extractSourceName(kgMusic.getSource());
                    if (TextUtils.isEmpty(segment)) {
                        segment = "";
                    }
                    // Example: an item source "/我的歌单/自建的歌单/Road" gives the segment "Road", and the
                    // item matches when the playing source is "/我的歌单/歌单/Road", "/我的歌单/收藏的歌单/Road"
                    // or "/我的歌单/自建的歌单/Road".
                    if (source.equals("/我的歌单/歌单/" + segment) || source.equals(
                            "/我的歌单/收藏的歌单/" + segment) || source.equals("/我的歌单/自建的歌单/" + segment)) {
                        return true;
                    }
                } else if (kgMusic.getSource().contains("/我喜欢")) {
                    return true;
                }
            }
        }
        return false;
    }

    public String extractSourceName(String name) {
        // Returns the text after the last slash: "/a/b/c" gives "c" and "a/" gives "". A string
        // without a slash, and null or empty input, come back unchanged.
        if (!TextUtils.isEmpty(name)) {
            int index = name.lastIndexOf("/");
            if (index != -1) {
                name = name.substring(index + 1, name.length());
            }
        }
        return name;
    }

    private <T> void locateIfNeeded(final List<T> musicList, boolean force, boolean isFilter, String source) {
        // While a request is busy, a new one has no effect. A forced request for a list that can
        // hold the song searches asynchronously and clears the busy flag in the callback; the
        // error path also calls back, so the flag is cleared there too. Any other request hides
        // the button and refreshes the list at once.
        if (!isLocatingBusy) {
            isLocatingBusy = true;

            if (force && needsLocation(musicList)) {
                findPlayingPosition(musicList, source, "", "", new PositionCallback() {
                    @Override
                    public void onPositionFound(int position) {
                        foundPosition = position;
                        if (position != -1) {
                            // musicList.size() is read after the search, on the main thread, and
                            // is used as listSize for the near-end correction.
                            scrollToPosition(position, musicList.size());
                            isPlayingHere = true;
                        } else {
                            scrollAdapter.refreshList();
                            hideLocationView();
                            isPlayingHere = false;
                        }
                        isLocatingBusy = false;
                    }
                });
            } else {
                hideLocationView();
                isPlayingHere = false;
                scrollAdapter.refreshList();
                isLocatingBusy = false;
            }
        }
    }

    public void showLocationView() {
        // Shows the button only while the user is dragging, and only when the list does not
        // already fit on screen.
        if(locationView != null && !hasMoreBelow && scrollAdapter.isTouchingNow()){
            locationView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLocationView() {
        if (locationView != null) {
            locationView.setVisibility(View.GONE);
        }
    }

    public void locate(List<KGMusicForUI> musicList, boolean force, boolean isFilter, String source) {
        locateIfNeeded(musicList, force, isFilter, source);
    }

    private void scrollToPosition(int position, int listSize) {
        DebugLog.logDebug("localczf", "getPlayingAudioPosition:" + position);
        // Negative positions are ignored. Each case works out visNum (the rows that fit),
        // visNumHalf and the top offset for scrollTo. With needLoadingMore set, a target within
        // visNumHalf rows of the end is moved earlier so the last rows fill the screen. A density
        // below 3 selects a different dp correction.
        if (position >= 0) {
            int listVisibleHeight = listHeight;

            int visNum = 0;
            int visNumHalf = 0;
            // 按定位类型计算定位项的位置及其距列表顶部的偏移
            switch (locationType) {
                case 1:
                    // Example with listHeight 1000 and itemHeight 100: visNum 10, visNumHalf 5,
                    // top 400. In a list of 20 with the target at 17, 20 - 17 = 3 is below 5, so
                    // with needLoadingMore the row becomes 15 and the top grows by 40 dp, or by 20
                    // dp at density 3 and above.
                    visNum = listVisibleHeight / itemHeight;
                    if (visNum > listSize) {
                        hasMoreBelow = true;
                    } else {
                        hasMoreBelow = false;
                    }
                    visNumHalf = visNum / 2;
                    listVisibleHeight = listVisibleHeight / 2 - itemHeight;
                    if (needLoadingMore && listSize - position < visNumHalf) {
                        position = listSize - visNumHalf;
                        if(density < 3) {
                            listVisibleHeight += (ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 40));
                        } else {
                            listVisibleHeight += (ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 20));
                        }
                    }
                    break;
                case 2:
                    // Same example here: 900 px remain, so visNum is 9, visNumHalf is 6 and top is
                    // 450; a target at 17 in 20 rows becomes 14.
                    listVisibleHeight -= itemHeight;
                    visNum = listVisibleHeight / itemHeight;
                    if (visNum > listSize) {
                        hasMoreBelow = true;
                    } else {
                        hasMoreBelow = false;
                    }
                    visNumHalf = visNum / 2;
                    visNumHalf += 2;
                    listVisibleHeight /= 2;
                    if (needLoadingMore && listSize - position < visNumHalf) {
                        position = listSize - visNumHalf;
                        if(density < 3) {
                            listVisibleHeight -= ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 20);
                        } else {
                            listVisibleHeight += ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 10);
                        }
                    }
                    break;
                case 3:
                    visNum = listVisibleHeight / itemHeight;
                    if (visNum > listSize) {
                        hasMoreBelow = true;
                    } else {
                        hasMoreBelow = false;
                    }
                    // Same example: visNum 10, visNumHalf 6, top 600; a target at 17 in 20 rows
                    // gives 3 < 6, so the row becomes 20 - 6 + 1 = 15.
                    visNumHalf = visNum / 2;
                    visNumHalf += 1;
                    listVisibleHeight = listVisibleHeight / 2 + itemHeight;
                    if (needLoadingMore && listSize - position < visNumHalf) {
                        position = listSize - visNumHalf + 1;
                        if(density < 3) {
                            listVisibleHeight += ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 40);
                        } else {
                            listVisibleHeight += ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 20);
                        }
                    }
                    break;
                case 4:
                    // Leaves hasMoreBelow unchanged and has no near-end correction; the top is
                    // half the height minus two rows, so 1000 px gives 300.
                    visNum = listVisibleHeight / itemHeight;
                    visNumHalf = visNum / 2;
                    listVisibleHeight = listVisibleHeight / 2 - itemHeight * 2;
                    break;
                case 5:
                    // Overwrites the itemHeight field for good, so later calls under every type
                    // use the rank row height.
                    itemHeight = (int) KGCommonApplication.getAppContext().getResources().
                            getDimension(R.dimen.kg_rank_item_height);
                    visNum = listVisibleHeight / itemHeight;
                    visNumHalf = visNum / 2;
                    listVisibleHeight = listVisibleHeight / 2 - itemHeight;
                    if (needLoadingMore && listSize - position < visNumHalf) {
                        position = listSize - visNumHalf - 1;
                        if(density < 3) {
                            listVisibleHeight -= ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 10);
                        } else {
                            listVisibleHeight += ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 20);
                        }
                    }
                    break;
                case 6:
                    visNum = listVisibleHeight / itemHeight;
                    if (visNum > listSize) {
                        hasMoreBelow = true;
                    } else {
                        hasMoreBelow = false;
                    }
                    visNumHalf = visNum / 2;
                    listVisibleHeight = listVisibleHeight / 2 - itemHeight * 2;
                    break;
                case 7:
                    listVisibleHeight -= itemHeight;
                    visNum = listVisibleHeight / itemHeight;
                    if (visNum > listSize) {
                        hasMoreBelow = true;
                    } else {
                        hasMoreBelow = false;
                    }
                    visNumHalf = visNum / 2;
                    visNumHalf += 2;
                    listVisibleHeight /= 2;

                    if (needLoadingMore && listSize - position < visNumHalf) {
                        position = listSize - visNumHalf ;
                        // The correction here is a fixed 8 dp, whatever the density.
                        listVisibleHeight -= ScreenUtils.dipToPx(KGCommonApplication.getAppContext(), 8);
                    }
                    break;
                case 8:
                    // Works like type 3 but without the near-end correction.
                    visNum = listVisibleHeight / itemHeight;
                    if (visNum > listSize) {
                        hasMoreBelow = true;
                    } else {
                        hasMoreBelow = false;
                    }
                    visNumHalf = visNum / 2;
                    visNumHalf += 1;
                    listVisibleHeight = listVisibleHeight / 2 + itemHeight;
                    break;
                default:
                    break;
            }
            DebugLog.logDebug("zwk", "num:" + visNumHalf + " h:" + listVisibleHeight + " itemHeight:" + itemHeight);
            // scrollTo receives the row after any adjustment and the offset in pixels from the top
            // of the list.
            scrollAdapter.scrollTo(position, listVisibleHeight);
        }
    }

    public static class ListScrollHelper implements ScrollViewAdapter<ListView> {

        private ListView listView;
        private BaseAdapter adapter;

        private float downX;
        private float downY;
        private float moveX;
        private float moveY;
        private float upX;
        private float upY;

        /**
         * Set only through setScrolling by the owner; while it is true, scrollTo only refreshes
         * the list unless the locate button started the call.
         */
        private boolean isScrolling = false;
        private boolean isTouching = false;
        private boolean isLocating = false;
        private boolean isSettling = false;

        /**
         * @param listView listview
         * @param adapter listview的adapter
         * @param needTouch 是否需要监听touch事件
         */
        public ListScrollHelper(ListView listView,BaseAdapter adapter, boolean needTouch) {
            this.listView = listView;
            this.adapter = adapter;
            if (needTouch) {
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // targetPosition starts at 0. Once a search has found nothing it is -1,
                        // and from then on every touch event first clears the drag flag, which
                        // keeps the button hidden.
                        if (targetPosition == -1){
                             setTouching(false);
                        }
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // On UP, a vertical travel of more than 25 px from DOWN counts as
                                // a drag only if the last MOVE was also more than 25 px from DOWN,
                                // in either direction.
                                upX = event.getX();
                                upY = event.getY();
                                //UP和DOWN的Y值之间的差，如果>25，说明是滑动，而不是点击
                                if (Math.abs(upY - downY) > 25) {
                                    // MOVE的Y - DOWN的Y > 0, 说明在向下滑，否则向上滑，而且MOVE与DOWN之间的y差的绝对值要>25才行
                                    if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                                        isTouching = true;
                                    } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) {
                                        isTouching = true;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                moveX = event.getX();
                                moveY = event.getY();
                                // MOVE的Y - DOWN的Y > 0, 说明在向下滑，否则向上滑，而且MOVE与DOWN之间的y差的绝对值要>25才行
                                if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                                    isTouching = true;
                                } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) {
                                    isTouching = true;
                                }
                            default:
                                break;
                        }
                        // Returns false, so the ListView still receives every event and scrolls as
                        // usual.
                        return false;
                    }
                });
            }
        }

        /**
         * @param listView listview
         * @param adapter listview的adapter
         * 默认会监听touch事件，如果需要控制touch事件，需要用下面的构造方法
         */
        public ListScrollHelper(ListView listView,BaseAdapter adapter) {
            this(listView,adapter,true);
        }

        @Override
        public boolean isTouchingNow() {
            return isTouching;
        }

        @Override
        public void setTouching(boolean isTouch) {
            this.isTouching = isTouch;
        }

        public void setScrolling(boolean isScrolling) {
            this.isScrolling = isScrolling;
        }

        @Override
        public void refreshList() {
            adapter.notifyDataSetChanged();
        }

        private int targetPosition = 0;

        @Override
        public void setLocatedPosition(int position) {
            targetPosition = position;
        }

        private boolean isLocateClicked = false;

        @Override
        public void setClickLocateButton(boolean isClickLocatonBtn) {
            this.isLocateClicked = isClickLocatonBtn;
        }

        @Override
        public void scrollTo(final int index, final int top) {
            // Posted to the list's queue, so it runs on a later pass rather than synchronously. A
            // locate-button flag lets one call through while scrolling and is cleared by that
            // call. setSelectionFromTop places row index top pixels below the list's top edge.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (isScrolling) {
                        if (!isLocateClicked) {
                            refreshList();
                            return;
                        } else {
                            isLocateClicked = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    isLocating = false;
                    listView.setSelectionFromTop(index, top);
                }
            });
        }
    }

    /**
     * Called on the main thread with the matched index, or with -1.
     */
    private interface PositionCallback {
        void onPositionFound(int position);
    }
}
