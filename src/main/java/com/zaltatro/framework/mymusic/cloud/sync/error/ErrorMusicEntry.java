package com.zaltatro.framework.mymusic.cloud.sync.error;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * A song the cloud reported as wrong.
 */
public class ErrorMusicEntry {

	public KGMusic music;
}
