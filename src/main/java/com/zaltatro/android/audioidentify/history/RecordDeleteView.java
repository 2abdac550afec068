/*
 * Callbacks the delete presenter makes on the main thread: show, remove, clear.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.RecognizeRecord;

import java.util.ArrayList;

public interface RecordDeleteView {
	public void showRecords(ArrayList<RecognizeRecord> recordList);

	public void removeRecord(int position);

	public void clearRecords();
}
