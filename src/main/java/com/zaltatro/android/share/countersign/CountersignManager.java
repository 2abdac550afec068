/*
 * Runs the share-code work for dialogs: creating a code from a track, list id, album id,
 * collection reference or song list, decoding a code back into its content, and fetching the songs
 * of a bill or a user's cloud list. Each public request stores its callback in a static map under
 * the caller's unique id, does the network call on the RxJava io scheduler and delivers the result
 * on the Android main thread by looking the id up again. A callback removed with removeCallback
 * before its result arrives is skipped.
 */
package com.zaltatro.android.share.countersign;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.netmusic.bills.protocol.detail.BillsDetailFetcher;
import com.zaltatro.android.share.countersign.api.CounterSignClient;
import com.zaltatro.android.share.countersign.model.ShareResult;
import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.android.share.countersign.model.SongCollection;
import com.zaltatro.android.share.countersign.model.TaskResult;
import com.zaltatro.android.share.countersign.model.TrackRef;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.framework.mymusic.cloudsync.CloudListFileData;
import com.zaltatro.framework.mymusic.cloudsync.CloudListFileRequestor;
import com.zaltatro.framework.mymusic.cloud.sync.CloudMusicFile;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.netmusic.bills.page.BillSongPage;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.LocalMusicShareSong;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.DataFormatException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CountersignManager {
    /**
     * Code-creation callbacks keyed by request id; entries leave this map and the two below only
     * through removeCallback.
     */
    private static HashMap<String, SignResultCallback> resultCallbacks = new HashMap<>();

    private static HashMap<String, SignParseCallback> signCallbacks = new HashMap<>();

    private static HashMap<String, MusicListCallback> musicListCallbacks = new HashMap<>();

    private static CountersignManager instance = null;

    private CountersignManager() {
    }

    /**
     * Creates the single instance on first use, checking again inside the class lock so two
     * threads racing here do not both construct one.
     */
    public static CountersignManager getInstance() {
        if (instance == null) {
            synchronized (CountersignManager.class) {
                if (instance == null) {
                    instance = new CountersignManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or unknown id is a no-op. This clears the id from resultCallbacks, signCallbacks
     * and musicListCallbacks.
     */
    public void removeCallback(String uniqueId) {
        if (uniqueId != null) {
            resultCallbacks.remove(uniqueId);
            signCallbacks.remove(uniqueId);
            musicListCallbacks.remove(uniqueId);
        }
    }

    /**
     * Registers the callback and runs creation with result type 0; the outcome arrives through
     * onSuccess or onError.
     */
    public void requestSignByType(final int shareType, final Object params, SignResultCallback callback, final String uniqueId) {
        resultCallbacks.put(uniqueId, callback);

        dispatchShareTask(0, shareType, params, uniqueId);
    }

    /**
     * Registers the callback and decodes the given code in the background; the outcome arrives
     * through onParsed or onParseError.
     */
    public void requestSignWithCallback(final String sign, SignParseCallback callback, final String uniqueId) {
        signCallbacks.put(uniqueId, callback);

        fetchSignAsync(sign, uniqueId);
    }

    /**
     * Decoding runs on the io scheduler; any exception is captured in the result instead of ending
     * the stream, so the callback still gets onParseError on the main thread.
     */
    private void fetchSignAsync(final String sign, final String uniqueId) {
        rx.Observable.just(new SignRequest(sign, uniqueId)).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<SignRequest, SignFetchResult>() {
            @Override
            public SignFetchResult call(SignRequest request) {
                final SignFetchResult result = new SignFetchResult();
                result.uniqueId = request.uniqueId;
                result.sign = request.sign;

                try {
                    CounterSignClient protocol = new CounterSignClient();
                    result.result = protocol.decodeSignCode(request.sign);
                } catch (Exception e) {
                    result.exception = e;
                }

                return result;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<SignFetchResult>() {
            @Override
            public void call(SignFetchResult result) {
                notifySignCallback(result.uniqueId, result.sign, result.result, result.exception);
            }
        });
    }

    /**
     * Creates a code on the calling thread, chosen by task type: 1 a single track by hash and file
     * name, 2 a special list id, 3 an album id, 4 a collection reference, 5 a list of wrappers
     * with the task text. A params object of the wrong class, or an unknown type, leaves both
     * result and exception unset, which the notify step passes on as neither success nor error.
     * Client exceptions are stored in the result, not thrown.
     */
    public ShareResult processShareTask(TaskResult task) {
        ShareResult result = new ShareResult();
        result.setUniqueId(task.getUniqueId());
        CounterSignClient protocol = new CounterSignClient();
        try {
            switch (task.getType()) {
                case 1:
                    if (task.getParams() != null && task.getParams() instanceof ShareTrack) {
                        ShareTrack entity = (ShareTrack) task.getParams();
                        String hash = entity.getHash();
                        String fileName = entity.getFileName();
                        // A track missing its hash or file name is repaired from the local file
                        // when the share song wraps local music; if that yields nothing, the
                        // result holds a DataFormatException.
                        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(fileName)) {
                            ShareSong shareSong = entity.getShareSong();

                            if (shareSong != null && shareSong instanceof LocalMusicShareSong) {
                                LocalMusicShareSong localMusicShareSong = (LocalMusicShareSong) shareSong;
                                LocalMusic localMusic = localMusicShareSong.getLocalMusic();
                                if (localMusic != null) {
                                    localMusic = FixMusicManager.fixLocalMusic(localMusic);
                                    if (localMusic != null) {
                                        hash = localMusic.getHash();
                                        fileName = localMusic.getFileName();
                                        // Returns early so the DataFormatException below is set
                                        // only when no local repair worked.
                                        result.setResult(protocol.createSingleFileSign(hash, fileName, task.getResultType()).data);
                                        return result;
                                    }
                                }
                            }

                            result.setException(new DataFormatException());
                            return result;
                        }

                        result.setResult(protocol.createSingleFileSign(hash, fileName, task.getResultType()).data);
                    }
                    break;

                case 2:
                    if (task.getParams() != null && task.getParams() instanceof Long) {
                        // The id is signed as a URL code of kind "special"; the unused fields stay
                        // null.
                        result.setResult(protocol.createUrlSign("special",
                                (Long) task.getParams(),
                                null,
                                task.getResultType(),
                                null,
                                null,
                                null).data);
                    }
                    break;

                case 3:
                    if (task.getParams() != null && task.getParams() instanceof Long) {
                        result.setResult(protocol.createUrlSign("album",
                                (Long) task.getParams(),
                                null,
                                task.getResultType(),
                                null,
                                null,
                                null).data);
                    }
                    break;

                case 4:
                    if (task.getParams() != null && task.getParams() instanceof TrackRef) {
                        TrackRef entity = (TrackRef) task.getParams();
                        // Type 0 collections are signed with the current user's secondary token
                        // and others with the entry's name; the current user id is included either
                        // way.
                        result.setResult(protocol.createUrlSign("collect",
                                entity.getId(),
                                null,
                                task.getResultType(),
                                entity.getType(),
                                (long) UserSettings.getCurrentUserId(),
                                entity.getType() == 0 ? UserSettings.getSecondaryToken() : entity.getName()).data);
                    }

                    break;

                case 5:
                    if (task.getParams() != null && task.getParams() instanceof ArrayList) {
                        try {
                            ArrayList<KGMusicWrapper> list = (ArrayList<KGMusicWrapper>) task.getParams();
                            // fromResponse fills the result from the whole client response rather
                            // than from its data field alone.
                            result.fromResponse(protocol.createPlaylistSign(list,
                                    task.getText(),
                                    task.getResultType()));
                        } catch (ClassCastException e) {
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            result.setException(e);
        }

        return result;
    }

    /**
     * Wraps the arguments in a TaskResult, runs processShareTask on the io scheduler and passes
     * its outcome to notifyResultCallback on the main thread.
     */
    private void dispatchShareTask(final int resultType, final int type, final Object params, final String uniqueId) {

        rx.Observable.just(new TaskResult(resultType, type, params, uniqueId)).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<TaskResult, ShareResult>() {
            @Override
            public ShareResult call(final TaskResult task) {
                return processShareTask(task);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ShareResult>() {
            @Override
            public void call(final ShareResult shareResult) {
                notifyResultCallback(shareResult.getUniqueId(), shareResult.getResult(), shareResult.getException());
            }
        });
    }

    /**
     * A non-empty code wins over any exception; with an empty code and no exception neither method
     * is called. Unknown or removed ids are skipped.
     */
    private void notifyResultCallback(final String uniqueId, final String result, final Exception e) {
        SignResultCallback callback = resultCallbacks.get(uniqueId);

        if (callback != null && uniqueId != null) {
            if (!TextUtils.isEmpty(result)) {
                callback.onSuccess(uniqueId, result);
            } else if (e != null) {
                callback.onError(uniqueId, e);
            }
        }
    }

    /**
     * A decoded collection wins over any exception; with neither, nothing is called. Unknown or
     * removed ids are skipped.
     */
    private void notifySignCallback(final String uniqueId, final String sign, final SongCollection result, final Exception e) {
        SignParseCallback callback = signCallbacks.get(uniqueId);

        if (callback != null && uniqueId != null) {
            if (result != null) {
                callback.onParsed(uniqueId, result);
            } else if (e != null) {
                callback.onParseError(uniqueId, sign, e);
            }
        }
    }

    /**
     * Fetches bill songs in the background and hands the list, possibly null, to the callback
     * stored under uniqueId at delivery time.
     */
    public void requestBillMusicList(final Context context, final long listId, final String uniqueId, final BillsDetailFetcher.BillsType type, final String source, final MusicListCallback callback) {
        musicListCallbacks.put(uniqueId, callback);

        rx.Observable.just(new BillMusicRequest(context, listId, type, source, uniqueId)).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<BillMusicRequest, BillMusicResult>() {
            @Override
            public BillMusicResult call(BillMusicRequest request) {
                BillMusicResult result = new BillMusicResult();
                result.songs = fetchBillMusicList(request.context, request.listId, request.type, request.source);
                result.uniqueId = request.uniqueId;

                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<BillMusicResult>() {
            @Override
            public void call(BillMusicResult result) {
                MusicListCallback callback = musicListCallbacks.get(result.uniqueId);

                if (callback != null) {
                    callback.onMusicListResult(result.uniqueId, result.songs);
                }
            }
        });
    }

    /**
     * Requests the bill's songs with -1, 1 and an empty string and converts each to KGMusic. A
     * null or empty list, or any exception, gives null rather than an empty list. listId is
     * narrowed to int, so an id of 2147483648 arrives as -2147483648.
     */
    private ArrayList<KGMusic> fetchBillMusicList(Context context, long listId, BillsDetailFetcher.BillsType type, String source) {
        ArrayList<KGMusic> musics = new ArrayList<>();
        BillsDetailFetcher protocol = new BillsDetailFetcher(context);

        try {
            BillSongPage netSongResponse = protocol.fetchBills(type, (int) listId, -1, 1, "", source);
            ArrayList<KGSong> list = netSongResponse.getSongs();

            if (list == null || list.size() < 1) {
                musics = null;
            } else {
                for (KGSong song : list) {
                    musics.add(song.toMusic());
                }
            }
        } catch (Exception e) {
            musics = null;
        }

        return musics;
    }

    /**
     * Fetches a user's cloud list in the background and hands the list, possibly null, to the
     * callback stored under uniqueId at delivery time.
     */
    public void requestUserMusicList(final long userId, final long listId, final int listType, final String uniqueId, final MusicListCallback callback) {
        musicListCallbacks.put(uniqueId, callback);

        rx.Observable.just(new UserMusicRequest(listId, uniqueId, listType, userId)).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<UserMusicRequest, UserMusicResult>() {
            @Override
            public UserMusicResult call(UserMusicRequest request) {
                UserMusicResult result = new UserMusicResult();

                result.uniqueId = request.uniqueId;
                result.songs = fetchUserMusicList(request.userId, request.listId, request.listType);
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<UserMusicResult>() {
            @Override
            public void call(UserMusicResult result) {
                MusicListCallback callback = musicListCallbacks.get(result.uniqueId);

                if (callback != null) {
                    callback.onMusicListResult(result.uniqueId, result.songs);
                }
            }
        });
    }

    /**
     * The fourth requestor argument is 0 when the list belongs to the current user and 1
     * otherwise; user and list ids are narrowed to int. Each cloud file's music is built with an
     * empty string and converted, and a null or empty file list gives null.
     */
    private ArrayList<KGMusic> fetchUserMusicList(long userId, long listId, int listType) {
        ArrayList<KGMusic> musics;

        CloudListFileRequestor listFileRequestor = new CloudListFileRequestor((int) userId,
                (int) listId,
                0,
                userId == UserSettings.getCurrentUserId() ? 0 : 1,
                listType);

        CloudListFileData listFileData = listFileRequestor.requestListFile();
        ArrayList<CloudMusicFile> cloudMusicListFiles = listFileData.getFiles();
        if (cloudMusicListFiles == null || cloudMusicListFiles.size() < 1) {
            musics = null;
        } else {
            musics = new ArrayList<>();
            for (CloudMusicFile file : cloudMusicListFiles) {
                musics.add(file.getMusic("").toMusic());
            }
        }

        return musics;
    }

    /**
     * Carries a bill request's arguments onto the io thread.
     */
    private class BillMusicRequest {
        Context context;
        long listId;
        BillsDetailFetcher.BillsType type;
        String source;
        String uniqueId;

        BillMusicRequest(Context context, long listId, BillsDetailFetcher.BillsType type,
                         String source, String uniqueId) {
            this.context = context;
            this.listId = listId;
            this.type = type;
            this.source = source;
            this.uniqueId = uniqueId;
        }
    }

    /**
     * Pairs fetched songs with their request id so the main-thread step can find the callback.
     */
    private class BillMusicResult {
        public String uniqueId;
        public ArrayList<KGMusic> songs;
    }

    /**
     * Carries a user-list request's arguments onto the io thread.
     */
    private class UserMusicRequest {
        long listId;
        String uniqueId;
        int listType;
        long userId;

        public UserMusicRequest(long listId, String uniqueId, int listType, long userId) {
            this.listId = listId;
            this.uniqueId = uniqueId;
            this.listType = listType;
            this.userId = userId;
        }
    }

    /**
     * Pairs fetched songs with their request id so the main-thread step can find the callback.
     */
    private class UserMusicResult {
        public String uniqueId;
        public ArrayList<KGMusic> songs;
    }

    /**
     * Receives a fetched song list, which is null when no songs came back.
     */
    public interface MusicListCallback {
        void onMusicListResult(String uniqueId, ArrayList<KGMusic> resultSongs);
    }

    /**
     * Answers code creation; onSuccess receives only a non-empty code.
     */
    public interface SignResultCallback {
        void onSuccess(String uniqueId, String sign);

        void onError(String uniqueId, Exception e);
    }

    /**
     * Answers decoding; onParseError also receives the code that was being decoded.
     */
    public interface SignParseCallback {
        void onParsed(String uniqueId, SongCollection result);

        void onParseError(String uniqueId, String sign, Exception e);
    }

    /**
     * Carries the code and its request id into the io step.
     */
    private class SignRequest {
        private String sign;
        private String uniqueId;

        public SignRequest(String sign, String uniqueId) {
            this.sign = sign;
            this.uniqueId = uniqueId;
        }
    }

    /**
     * Holds either the decoded collection or the exception, plus the code and id needed to route
     * them.
     */
    private class SignFetchResult {
        private String uniqueId;
        private String sign;
        private SongCollection result;
        private Exception exception;
    }

}
