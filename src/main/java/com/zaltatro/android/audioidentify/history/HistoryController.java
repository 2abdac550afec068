package com.zaltatro.android.audioidentify.history;

/**
 * Loads, refreshes and deletes the identified songs of the history list. detachView cancels
 * pending work.
 */
public interface HistoryController {
	public void loadRecords();

	public void refreshRecords();

	public void deleteRecord(long rid, int position);

	public void detachView();
}
