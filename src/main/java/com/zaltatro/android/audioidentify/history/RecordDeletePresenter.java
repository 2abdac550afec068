/*
 * Load, delete one or all recordings, and detach from the view once it is destroyed.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.RecognizeRecord;

public interface RecordDeletePresenter {

	public void loadRecords();

	public void deleteRecord(long rid, int position, RecognizeRecord record);

	public void deleteAllRecords();

	public void detachView();
}
