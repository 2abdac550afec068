/*
 * Summarizes a song list by id, title and online and offline counts, and supplies the key
 * KeyedItem asks for.
 */
package com.zaltatro.android.common.entity;

import android.text.TextUtils;

import com.zaltatro.common.model.KeyedItem;

public class SongListSummary extends KeyedItem {

	private int entryId;
	private String title;
	private int onlineCount;
	private int offlineCount;
	private KeyHolder keyInfo;
	
	public SongListSummary(){
	}

	public int getEntryId() {
		return entryId;
	}

	public void setEntryId(int id) {
		this.entryId = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOfflineCount() {
		return offlineCount;
	}

	public void setOfflineCount(int offlineCount) {
		this.offlineCount = offlineCount;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// E.g. id 7, title Rock, 2 offline and 5 online give [ID:7,TITLE:Rock,OFFLINE:2,ONLINE:5].
		sb.append("[")
				.append("ID:").append(entryId)
				.append(",TITLE:").append(title)
				.append(",OFFLINE:").append(offlineCount)
				.append(",ONLINE:").append(onlineCount)
				.append("]");
		
		return sb.toString();
	}

	/**
	 * A missing holder and an empty or null key both fall back to the fixed key "ad", so callers
	 * always get a non-empty key.
	 */
	@Override
	public String getKey() {
		// 没有可用的key时使用默认值
		if (keyInfo == null || TextUtils.isEmpty(keyInfo.getKey())) {
			return "ad";
		} else {
			return keyInfo.getKey();
		}
	}
	
}
