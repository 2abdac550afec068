/*
 * Pairs a radio channel type with its songs. channelSongs starts as an empty list, and
 * setChannelSongs replaces that reference outright.
 */
package com.zaltatro.framework.netmusic.fm;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

public class FmSongs {
	private int fmType;
	public ArrayList<KGSong> channelSongs = new ArrayList<KGSong>();
	
	public void setFmType(int fmType) {
		this.fmType = fmType;
	}
	public void setChannelSongs(ArrayList<KGSong> channelSongs) {
		this.channelSongs = channelSongs;
	}
}
