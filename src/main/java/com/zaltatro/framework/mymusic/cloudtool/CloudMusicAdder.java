/*
 * Keeps one lazily created shared instance and offers two entry points for adding songs to a
 * playlist. The simpler one builds a CloudMusicModel from fixed flags and the caller's callback
 * key, then hands everything to addMusicsWithModel.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.app.dialog.base.BaseButtonDialog;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

public class CloudMusicAdder {
	
	private static CloudMusicAdder instance;
	
	public static CloudMusicAdder getInstance() {
		if (instance == null) instance = new CloudMusicAdder();
		return instance;
	}
	
	public void addMusicsToPlaylist(AbsBaseActivity activity, List<? extends KGMusic> kgsongs, long addtype
			,BaseButtonDialog.ButtonCallback actionStartEndListener, String callbackKey) {
		// The model's third argument is null and callbackKey is passed through; the meaning of the
		// boolean flags belongs to CloudMusicModel.
		CloudMusicModel model = new CloudMusicModel(true, true, null, callbackKey, false);
		addMusicsWithModel(activity, kgsongs, addtype, actionStartEndListener, model);
	}
	
	public void addMusicsWithModel(AbsBaseActivity activity,
			List<? extends KGMusic> kgsongs, long addtype,
			BaseButtonDialog.ButtonCallback actionStartEndListener, CloudMusicModel model) {
		// A null activity, a null song list or an empty song list ends the call before any work.
		if (activity == null||kgsongs==null||kgsongs.size()==0) return;
	}
	
}
