/*
 * Sends local songs that have no cloud hash to FixMusicManager, working on an RxJava io-scheduler
 * thread. fixMusicsAsync uses the given list when it is non-empty and starts with a LocalMusic.
 * Otherwise it falls back to fixAllMusics, which reads weight-ordered songs from LocalMusicDao.
 */
package com.zaltatro.android.localmusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;

import java.util.ArrayList;

import rx.Observable;
import rx.schedulers.Schedulers;

public class LocalMusicFixer {

	/**
	 * Static, so it is shared by every instance; once set, later fixMusicsAsync calls in the
	 * process do nothing, since no shown code resets it.
	 */
	private static boolean fixScheduled = false;

	public void fixMusicsAsync(ArrayList<LocalMusic> localMusicList) {
		if (!fixScheduled) {
			final Observable<ArrayList> observable = Observable.just(localMusicList);
			observable.subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1<ArrayList>() {
				@Override
				public void call(ArrayList list) {
					// A null or empty list, or one whose first element is not a LocalMusic, skips
					// to the full database fallback at the end.
					if(list!=null && list instanceof ArrayList){
						if(list.size()>0){
							if(list.get(0) instanceof LocalMusic){
								// An exception from fixMusics ends the call without trying
								// fixAllMusics.
								try{
									fixMusics(list);
									return;
								}catch (Exception e){
									return;
								}
							}
						}
					}
					fixAllMusics();
				}
			});
			fixScheduled = true;
		}
	}

	public void fixAllMusics() {
		ArrayList<LocalMusic> localMusics = loadWeightedMusics();
		fixMusics(localMusics);
	}

	/**
	 * Only songs whose cloud hash is null or empty are handed over; e.g. five songs, two without
	 * hashes, sends two and logs Num(2).
	 */
	public void fixMusics(ArrayList<LocalMusic> localMusics) {
		DebugLog.logDebug("log.test","Start To Fix Musics");
		if (localMusics == null
				|| localMusics.size() < 1) {
			DebugLog.logDebug("log.test","No Music To Fix");
			return;
		}
		ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
		for (LocalMusic music : localMusics) {
			if (TextUtils.isEmpty(music.getCloudHash())) {
				musics.add(music);
			}
		}
		FixMusicManager.fixLocalMusics(musics);
		DebugLog.logDebug("log.test","Fixed Music. Num("+musics.size()+")");
	}

	public ArrayList<LocalMusic> loadWeightedMusics() {
		return LocalMusicDao.getAudioFromKGSongsSortedByWeight();
	}

}
