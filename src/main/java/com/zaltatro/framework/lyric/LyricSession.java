/*
 * Keeps one process-wide record of the latest lyric id together with the time it was set.
 */
package com.zaltatro.framework.lyric;

import android.os.SystemClock;

public class LyricSession {
	
	private String lyricId;
	private long lastSetTime;


	private static class InstanceHolder {
		private static final LyricSession INSTANCE = new LyricSession();
	}

	public static LyricSession getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
    private LyricSession() {
    	
    }
    
    public void setLyricId(String lyricId){
    	this.lyricId = lyricId;
    	// elapsedRealtime counts from boot and ignores wall-clock changes.
    	lastSetTime = SystemClock.elapsedRealtime();
    }
}
