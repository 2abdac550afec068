/*
 * Persists the player's play mode and two day counters in the "Music_v7" preference store, shared
 * through a holder-class singleton created the first time getInstance is called.
 */
package com.zaltatro.framework.setting.storage;

import com.zaltatro.common.preferences.PreferenceStore;

public class PlayModeSetting extends PreferenceStore {
	public PlayModeSetting(String instanceName) {
		super(instanceName);
	}

    /**
     * The nested class is loaded only when getInstance first reads it, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class Holder {
	    private static PlayModeSetting instance = new PlayModeSetting("Music_v7");
    }

	public static PlayModeSetting getInstance() {
		return Holder.instance;
	}

	/** 获取播放模式 */
	public int getPlayMode() {
	    int playmode = getInt("playmode", 1);
	    // A stored 0 is read as 1, the same as the default, so getPlayMode never returns 0; for
	    // example, after setPlayMode(0) this getter returns 1.
	    if(0 == playmode){
	        playmode = 1;
	    }
		return playmode;
	}

	/** 设置播放模式 */
	public boolean setPlayMode(int playmode) {
		return putInt("playmode", playmode);
	}
	
	public void setPlayMusicDay(int day){
		putInt("playmusicday", day);
	}
	
	public int getPlayMusicDay(){
		return getInt("playmusicday", 0);
	}

	/** The "agoday" the play-record upload sends; reset to 0 after an upload. */
	public int getAgoDay() {
		return getInt("agoday", 0);
	}

	public void setAgoDay(int day) {
		putInt("agoday", day);
	}
}
