/*
 * Loads and deletes recording records off the main thread with RxJava and reports back to a
 * RecordDeleteView on the main thread. Each operation does its database and file work on the io
 * scheduler, then calls the view, and registers its subscription so detachView can cancel all of
 * them at once. recordList holds the last loaded list and is trimmed after each delete.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.subscription.SubscriptionManager;
import com.zaltatro.framework.database.HunterRecordDao;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordDeletePresenterImpl implements RecordDeletePresenter {

	private RecordDeleteView view;

	/**
	 * Replaced whole by loadRecords; that same list object is handed to showRecords.
	 */
	private ArrayList<RecognizeRecord> recordList = new ArrayList<>();

	private SubscriptionManager subscriptions;

	public RecordDeletePresenterImpl(RecordDeleteView view) {
		this.view = view;
		subscriptions = SubscriptionManager.create();
	}

	@Override
	public void loadRecords() {

		Subscription subscription = Observable.just((Object)null)
		.subscribeOn(Schedulers.io())
		.map(new Func1<Object, Object>() {

			@Override
			public Object call(Object t) {
				// At most 50 records are fetched; the field is written on an io thread and read in
				// the main-thread subscriber.
				recordList = HunterRecordDao.getRecordsLimit(50);
				return null;
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Object>() {

			@Override
			public void call(Object result) {
				view.showRecords(recordList);
			}
		});

		subscriptions.add(subscription);

	}

	@Override
	public void deleteRecord(long rid, final int position, final RecognizeRecord record) {

		Subscription subscription = Observable.just(rid)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Long, Object>() {
					@Override
					public Object call(Long rid) {
						HunterRecordDao.deleteById(rid);
						// Both the database row and the audio file are gone before the view hears
						// of the delete.
						deleteRecordFile(record);
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {

					@Override
					public void call(Object result) {
						view.removeRecord(position);
						// position is the row index the fragment passed in, so it must still index
						// this list.
						recordList.remove(position);
					}
				});

		subscriptions.add(subscription);
	}

	@Override
	public void deleteAllRecords() {

		// A copy is taken on the caller's thread, so the io loop iterates it while recordList
		// itself is cleared later.
		final ArrayList<RecognizeRecord> loaded = new ArrayList<>(recordList);
		Subscription subscription =  Observable.just((Object)null)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Object, Object>() {
					@Override
					public Object call(Object t) {
						// Files are removed only for records in the copy, then the rows are
						// cleared by one DAO call.
						for (RecognizeRecord temp : loaded) {
							deleteRecordFile(temp);
						}
						HunterRecordDao.deleteAllRecords();
						return null;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {

					@Override
					public void call(Object result) {
						view.clearRecords();
						recordList.clear();
					}
				});
		subscriptions.add(subscription);
	}

	@Override
	public void detachView() {
		subscriptions.unsubscribeAll();
		view = null;
	}

	/**
	 * A missing path or file is skipped, and a failed delete is logged and swallowed so a
	 * delete-all loop goes on.
	 */
	private void deleteRecordFile(RecognizeRecord record) {
		if(record.getSavePath() != null){
			File file = new PathFile(record.getSavePath());
			if (file.exists()) {
				try {
					FileUtils.deleteFile(file);
				} catch (Exception e) {
					DebugLog.logInfo("jdoe", "录音"
							+ record.getSavePath()
							+ "删除失败");
				}
			}
		}
	}
}
