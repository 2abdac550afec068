/*
 * Song name, enabled flag and track exposed through getters only; package-private fields stay null
 * or false until code in this package sets them.
 */
package com.zaltatro.framework.service.track;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class SongInfo {
	String name;
	boolean enabled;
	KGMusicWrapper track;
	
	public SongInfo(){
		
	}
	
	public String getName(){
		return name;
	}
	
	public KGMusicWrapper getTrack(){
		return track;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
}
