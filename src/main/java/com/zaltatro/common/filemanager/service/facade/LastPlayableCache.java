/*
 * Remembers the last played list of songs across app runs by storing it as a JSON array in shared
 * preferences. It also keeps an in-memory copy so the same list is not written again. Callers
 * record a play-state snapshot with setPlayState, then restoreAsync processes it on an RxJava io
 * thread under lock, choosing which list to save and skipping it when it matches the list about to
 * play. The suspended flag makes the next restoreAsync or saveLastPlayable call do nothing except
 * clear the flag.
 */
package com.zaltatro.common.filemanager.service.facade;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.SharedPrefUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

import org.json.JSONArray;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LastPlayableCache {

    private final String PREF_LAST_PLAYABLE = "last_playable";
    private final String KEY_LAST_PLAYABLE_CACHE = "last_playable_cache";

    private static LastPlayableCache instance = null;
    private KGMusicWrapper[] lastPlayingList = null;
    private boolean suspended = false;
    private KGMusicWrapper[] pendingList = null;
    private ArrayList<KGMusicWrapper> cachedWrappers = null;
    private Object lock = new Object();
    private PlaySnapshot pendingRequest = null;

    private LastPlayableCache() {
    }

    /**
     * The singleton is created lazily, using double-checked locking on the class object.
     */
    public static LastPlayableCache getInstance() {
        if (null == instance) {
            synchronized (LastPlayableCache.class) {
                if (null == instance) {
                    instance = new LastPlayableCache();
                }
            }
        }
        return instance;
    }

    public void resumeCache() {
        suspended = false;
    }

    public void restoreAsync() {
        // Nothing happens until setPlayState has stored a snapshot.
        if (null != pendingRequest) {
            // While suspended, the flag is cleared and the snapshot stays pending, so a later call
            // can still process it.
            if (suspended) {
                resumeCache();
            } else {
                // just() captures the current snapshot object, so clearing pendingRequest below
                // does not affect the queued work; errors go to the second action.
                Observable.just(pendingRequest).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<PlaySnapshot>() {
                    @Override
                    public void call(PlaySnapshot entity) {
                        synchronized (lock) {
                            // Snapshots whose playing type is 1, or that carry the kuQun flag, are
                            // ignored.
                            if (entity.playingType != 1
                                    && !entity.kuQun) {
                                // When the next type is 1, lastPlayingList fills in a missing or
                                // empty playing list and is cleared either way. pendingList then
                                // gets the same treatment, but it fills the list only if the list
                                // is still empty.
                                if (entity.toPlayType == 1) {
                                    if (null == entity.playingMusic || entity.playingMusic.length < 1) {
                                        entity.playingMusic = lastPlayingList;
                                    }
                                    lastPlayingList = null;
                                }
                                if (null != pendingList) {
                                    if (null == entity.playingMusic || entity.playingMusic.length < 1) {
                                        entity.playingMusic = pendingList;
                                    }
                                    pendingList = null;
                                }
                                // Saving is skipped when the playing list equals the list to play.
                                // Because isSameWrappers reports false for null or empty arrays, a
                                // missing list still reaches saveLastPlayable, which then ignores
                                // it.
                                if (!isSameWrappers(entity.playingMusic, entity.toPlayMusic)) {
                                    saveLastPlayable(entity.playingMusic);
                                }
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                });
                // pendingRequest is cleared only on the non-suspended path, so each snapshot is
                // submitted once.
                pendingRequest = null;
            }
        }
    }

    public void clearRequest() {
        pendingRequest = null;
    }

    public void setPlayState(int typePlaying, KGMusicWrapper[] musicPlaying,
                             int typeToPlay, KGMusicWrapper[] musicToPlay, boolean kuQun) {
        pendingRequest = new PlaySnapshot(typePlaying, musicPlaying, typeToPlay, musicToPlay, kuQun);
    }

    public void saveLastPlayable(KGMusicWrapper[] playables) {
        // A suspended cache swallows this one call: the flag is cleared and nothing is written.
        if (suspended) {
            resumeCache();
        } else if (null != playables
                && playables.length >= 1
                && !isSameAsCache(playables)) {
            // Null entries are skipped, so the stored JSON and cachedWrappers both hold only the
            // non-null wrappers, in their original order.
            JSONArray jsonArray = new JSONArray();
            for (KGMusicWrapper playable : playables) {
                if (null != playable) {
                    jsonArray.put(playable.toJson());
                }
            }
            String jsonArrayStr = jsonArray.toString();
            SharedPrefUtil.getInstance(KGCommonApplication.getAppContext(), PREF_LAST_PLAYABLE).putString(KEY_LAST_PLAYABLE_CACHE, jsonArrayStr);
            if (null == cachedWrappers) {
                cachedWrappers = new ArrayList<KGMusicWrapper>();
            } else {
                cachedWrappers.clear();
            }
            for (KGMusicWrapper playable : playables) {
                if (null != playable) {
                    cachedWrappers.add(playable);
                }
            }
        }
    }

    /**
     * Returns true only if a non-empty cache and a non-empty array have equal length and match
     * element by element under isSameWrappers. With no cache yet, the list is always saved.
     */
    private boolean isSameAsCache(KGMusicWrapper[] currentPlayables) {
        if (null == cachedWrappers) {
            return false;
        } else {
            int ts = cachedWrappers.size();
            if (ts < 1) {
                return false;
            }
            if (null == currentPlayables) {
                return false;
            } else {
                int cs = currentPlayables.length;
                if (cs < 1) {
                    return false;
                }
                if (ts != cs) {
                    return false;
                } else {
                    KGMusicWrapper[] targetWrappers = new KGMusicWrapper[cachedWrappers.size()];
                    cachedWrappers.toArray(targetWrappers);
                    return isSameWrappers(targetWrappers, currentPlayables);
                }
            }
        }
    }

    /**
     * Compares by position. Identical references match, a null on only one side fails, and
     * otherwise the hashes must match under isSameHash. Null or empty arrays never count as equal.
     * For example, [A with hash x, B with null hash] equals [A2 with hash x, C with empty hash].
     */
    private boolean isSameWrappers(KGMusicWrapper[] targets, KGMusicWrapper[] currents) {
        if (null == targets) {
            return false;
        } else {
            int ts = targets.length;
            if (ts < 1) {
                return false;
            }
            if (null == currents) {
                return false;
            } else {
                int cs = currents.length;
                if (cs < 1) {
                    return false;
                }
                if (ts != cs) {
                    return false;
                } else {
                    for (int i = 0; i < ts; i++) {
                        KGMusicWrapper targetWrapper = targets[i];
                        KGMusicWrapper currentWrapper = currents[i];
                        if (targetWrapper != currentWrapper) {
                            if (null == targetWrapper
                                    || null == currentWrapper) {
                                return false;
                            }
                            String targetHash = targetWrapper.getHash();
                            String currentHash = currentWrapper.getHash();
                            if (!isSameHash(targetHash, currentHash)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Null and empty hashes count as equal to each other, while a non-empty hash must match
     * exactly.
     */
    private boolean isSameHash(String hash1, String hash2) {
        if (TextUtils.isEmpty(hash1)) {
            return TextUtils.isEmpty(hash2);
        } else {
            return hash1.equals(hash2);
        }
    }

    private void logError(Throwable throwable) {
        if (null != throwable) {
            throwable.printStackTrace();
        }
    }

    private class PlaySnapshot {
        private KGMusicWrapper[] playingMusic;
        private KGMusicWrapper[] toPlayMusic;
        private int playingType;
        private int toPlayType;
        private boolean kuQun;

        public PlaySnapshot(int typePlaying, KGMusicWrapper[] musicPlaying,
                            int typeToPlay, KGMusicWrapper[] musicToPlay, boolean kuQun) {
            this.playingType = typePlaying;
            this.playingMusic = musicPlaying;
            this.toPlayMusic = musicToPlay;
            this.toPlayType = typeToPlay;
            this.kuQun = kuQun;
        }
    }
}
