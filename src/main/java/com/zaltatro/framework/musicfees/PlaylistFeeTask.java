/*
 * A collection fee task. When run, it converts its KGSong list to KGMusic, adds the songs to the
 * playlist through CloudMusicUtil and stores the returned count in the model. The constructor
 * takes the song source and the source name from the first song, sets the task info and calls
 * getResources(). isQueueable() checks the charge of every song.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏到歌单的收费Task: adds the songs to the playlist and keeps how many were added in the model.
 * It waits in the fee queue (for the fee screen) when one of them needs payment.
 */
public class PlaylistFeeTask extends FeeTask<KGSong> {

	private final CloudMusicModel model;
	private final Playlist playlist;
	private final ArrayList<KGSong> songs;

	public PlaylistFeeTask(CloudMusicModel model, Playlist playlist, ArrayList<KGSong> songs) {
		this.model = model;
		this.playlist = playlist;
		this.songs = songs;
		// songs must not be null. When it is empty, the song source and the source name are left
		// unset.
		if (songs.size() >= 1) {
			setSongSource(songs.get(0).getSongSource());
			setSourceName(songs.get(0).getSource());
		}
		FeeTaskInfo feeTaskInfo = new FeeTaskInfo();
		feeTaskInfo.setBehavior("collection");
		feeTaskInfo.setRelate(1);
		feeTaskInfo.setType(FeeTaskInfo.TaskType.Collection);
		setTaskInfo(feeTaskInfo);
		getResources();
	}

	@Override
	public boolean isQueueable() {
		// Any one song that needs payment queues the task. An empty list returns false.
		for (KGSong song : songs) {
			if (MusicFeesUtils.isChargeRequired(song.getCharge())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void execute() {
		List<KGMusic> musics = new ArrayList<KGMusic>(songs.size());
		for (KGSong song : songs) {
			musics.add(song.toMusic());
		}
		// With no model, the toast and check-full arguments are both false. The boolean after null
		// is true only when more than one song is added.
		int added = CloudMusicUtil.getInstance().addMusicToPlayList(false, musics, playlist,
				model != null && model.isToast(), model != null && model.isCheckFull(), source, null,
				songs.size() > 1, getFeesCallback());
		// With a null model the added count is dropped.
		if (model != null) {
			model.setCloudResult(added);
		}
	}

	@Override
	public List<FeeResource<KGSong>> loadResources() {
		// The list is sized to the songs and keeps one resource per song, in order.
		List<FeeResource<KGSong>> resList = new ArrayList<FeeResource<KGSong>>(songs.size());
		for (KGSong song : songs) {
			resList.add(new FeeResource<KGSong>(song));
		}
		return resList;
	}
}
