/*
 * Stand-in for the song information request of the cloud: it would send the local songs whose
 * hash and details were never checked and get back those the server corrects. The code names no
 * URL or format for it, so nothing can be asked and no song comes back corrected.
 */
package com.zaltatro.framework.mymusic.cloudsync.protocol;

import android.content.Context;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.mymusic.cloud.sync.error.ErrorMusicEntry;

import java.util.ArrayList;
import java.util.List;

public class HistorySidUpdater {

	public HistorySidUpdater(Context context) {
	}

	public List<ErrorMusicEntry> requestErrorMusics(List<KGMusic> musics, int timeout) {
		return new ArrayList<ErrorMusicEntry>();
	}
}
