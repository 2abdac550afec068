package com.zaltatro.framework.mymusic.cloud.sync.error;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * A song the cloud reported as wrong: the song as corrected, and the hash it had before.
 */
public class ErrorMusicEntry {

	public KGMusic music;

	public String oldHash;
}
