/*
 * Holds one page of song-list results: the songs, the total record count, a request delay record
 * and a time offset. needRefresh starts true, and delay stays null until setDelay supplies a
 * RequestDelayInfo.
 */
package com.zaltatro.framework.netmusic.bills.page;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.RequestDelayInfo;

import java.util.ArrayList;

/**
 * 歌曲分页信息的实体类
 */
public class BillSongPage {

	private ArrayList<KGSong> songs;
	private int recordCount;
	private boolean needRefresh = true;
	private RequestDelayInfo delay = null;
	private int timeOffset;
	
	public ArrayList<KGSong> getSongs() {
		return songs;
	}
	public void setSongs(ArrayList<KGSong> songs) {
		this.songs = songs;
	}
	
	public int getRecordCount() {
		return recordCount;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
	public void setDelay(RequestDelayInfo delay) {
		this.delay = delay;
	}
	public int getTimeOffset() {
		return timeOffset;
	}
	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}
	
}
