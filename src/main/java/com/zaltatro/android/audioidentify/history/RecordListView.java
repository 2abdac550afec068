/*
 * Callbacks from RecordListPresenterImpl on the main thread: load and refresh pass the records and
 * their music items, and a removal passes the index and the shortened music list.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.RecognizeRecord;

import java.util.ArrayList;

public interface RecordListView {

	public void onRecordsLoaded(ArrayList<RecognizeRecord> recordList, ArrayList<KGMusicForUI> musicList);

	public void onRecordsRefreshed(ArrayList<RecognizeRecord> recordList, ArrayList<KGMusicForUI> musicList);

	public void onItemRemoved(int position, ArrayList<KGMusicForUI> musicList);
}
