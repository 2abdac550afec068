/*
 * Loads music-identification records for a list screen on the io scheduler and hands them, with a
 * list of KGMusicForUI items built from them, to a RecordListView on the main thread. loadRecords
 * and refreshRecords do the same work and differ only in which view callback they call.
 * deleteRecord removes the database row and then the same index from both lists. Each subscription
 * is kept so detachView can cancel them together.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.subscription.SubscriptionManager;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordListPresenterImpl implements HistoryController {

	private RecordListView listView;
	private ArrayList<RecognizeRecord> recordList = new ArrayList<>();
	/**
	 * Built from recordList but skips records without music, so it can be shorter than recordList.
	 */
	private ArrayList<KGMusicForUI> musicList;
	private SubscriptionManager subscriptions;

	public RecordListPresenterImpl(RecordListView listView){
		this.listView = listView;
		subscriptions = SubscriptionManager.create();
	}

	@Override
	public void loadRecords() {

		Subscription subscription = Observable.just((Object)null)
		.subscribeOn(Schedulers.io())
		.map(new Func1<Object, Object>() {

			@Override
			public Object call(Object t) {
				recordList = HunterRecordDao.getMusicRecords();
				musicList = buildMusicList(recordList);
				// Local-file marks are set on the io thread before the list is delivered.
				ScanUtil.setupLocalMark(musicList,
						-1, false);

				return null;
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Object>() {

			@Override
			public void call(Object result) {
				listView.onRecordsLoaded(recordList, musicList);
			}
		});

		subscriptions.add(subscription);
	}

	@Override
	public void refreshRecords() {

		Subscription subscription = Observable.just((Object)null)
		.subscribeOn(Schedulers.io())
		.map(new Func1<Object, Object>() {
			@Override
			public Object call(Object t) {
				recordList = HunterRecordDao.getMusicRecords();
				musicList = buildMusicList(recordList);
				ScanUtil.setupLocalMark(musicList,
						-1, false);
				return null;
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Object>() {

			@Override
			public void call(Object result) {
				listView.onRecordsRefreshed(recordList, musicList);
			}
		});

		subscriptions.add(subscription);
	}

	@Override
	public void deleteRecord(long rid, final int position) {

		Subscription subscription = Observable.just(rid)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Long, Object>() {
					@Override
					public Object call(Long rid) {
						// Only the database row is removed here; no audio file is touched.
						HunterRecordDao.deleteById(rid);
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {

					@Override
					public void call(Object result) {
						// The lists the view was handed change only here, on the main thread.
						recordList.remove(position);
						musicList.remove(position);
						// The view receives the already shortened music list together with the
						// removed index.
						listView.onItemRemoved(position, musicList);
					}
				});

		subscriptions.add(subscription);
	}

	@Override
	public void detachView() {
		listView = null;
		subscriptions.unsubscribeAll();
	}

	/**
	 * Returns an empty list for null input; each record that has a music object becomes one
	 * KGMusicForUI, in record order.
	 */
	private ArrayList<KGMusicForUI> buildMusicList(ArrayList<RecognizeRecord> tempList) {
		ArrayList<KGMusicForUI> musics = new ArrayList<>();
		if (tempList != null) {
			for (int i = 0; i < tempList.size(); i++) {
				if (tempList.get(i).getMusic() != null) {
					KGMusicForUI music = new KGMusicForUI(
							tempList.get(i).getMusic());
					musics.add(music);
				}
			}
		}
		return musics;
	}
}
