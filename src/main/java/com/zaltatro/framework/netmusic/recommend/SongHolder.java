/*
 * A Serializable holder for one song and a song list. The list starts empty with capacity 0, and
 * only the single song has a getter.
 */
package com.zaltatro.framework.netmusic.recommend;

import com.zaltatro.android.common.entity.KGSong;

import java.io.Serializable;
import java.util.ArrayList;

public class SongHolder implements Serializable {
	private KGSong song;
	private ArrayList<KGSong> songs = new ArrayList<KGSong>(0);
	
	public KGSong getSong() {
		return song;
	}
}
