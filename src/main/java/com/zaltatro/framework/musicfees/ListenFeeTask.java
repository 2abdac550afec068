/*
 * A listen fee task that turns its song wrappers into KGSong objects and passes them to
 * PlaybackServiceUtil according to the listen type. The constructor makes this task the song
 * source of each wrapper and calls getResources() on the base class. The setters configure the
 * task before execute() runs. isQueueable() uses the songs' charges to decide whether the task
 * waits in the fee queue or runs at once.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 听歌收费Task: plays, appends or inserts the songs it holds. It waits in the fee queue (for the fee
 * screen) when one of them needs payment; otherwise it runs at once.
 */
public class ListenFeeTask extends FeeTask<KGMusicWrapper> {

	/**
	 * In execute(), TYPE_PLAY plays the whole list from position, TYPE_ENQUEUE appends it,
	 * TYPE_INSERT inserts it at insertPosition, and TYPE_INSERT_PLAY inserts it and starts playing
	 * only if autoStart is set.
	 */
	public enum ListenType {
		TYPE_PLAY, TYPE_ENQUEUE, TYPE_INSERT, TYPE_INSERT_PLAY
	}

	private final KGMusicWrapper[] musics;
	private ListenType listenType = ListenType.TYPE_PLAY;
	/**
	 * An index into musics and into the converted songs, read only for TYPE_PLAY.
	 */
	private int position = 0;
	/**
	 * Read only for TYPE_INSERT.
	 */
	private int insertPosition = 0;
	/**
	 * Read only for TYPE_INSERT_PLAY, and true by default.
	 */
	private boolean autoStart = true;
	private boolean forceReplace = false;
	private boolean notifyChange = false;

	public ListenFeeTask(KGMusicWrapper[] musics) {
		this.musics = musics;
		FeeTaskInfo mFeeTaskInfo = new FeeTaskInfo();
		mFeeTaskInfo.setType(FeeTaskInfo.TaskType.Listen);
		mFeeTaskInfo.setBehavior("play");
		mFeeTaskInfo.setRelate(1);
		setTaskInfo(mFeeTaskInfo);
		for (KGMusicWrapper music : musics) {
			// Every wrapper records this task as its song source.
			music.setSongSource(this);
		}
		getResources();
	}

	public void setListenType(ListenType listenType) {
		this.listenType = listenType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setInsertPosition(int insertPosition) {
		this.insertPosition = insertPosition;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setForceReplace(boolean forceReplace) {
		this.forceReplace = forceReplace;
	}

	public void setNotifyChange(boolean notifyChange) {
		this.notifyChange = notifyChange;
	}

	/**
	 * The fee resources of the songs this task was given (the song source of each wrapper).
	 */
	public List<FeeResource<KGMusicWrapper>> getFeeResources() {
		return getResources();
	}

	@Override
	public boolean isQueueable() {
		// One song that needs payment queues the whole batch. An empty array returns false, so the
		// task runs at once.
		for (KGMusicWrapper music : musics) {
			if (MusicFeesUtils.isChargeRequired(music.getCharge())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void execute() {
		KGSong[] songs = new KGSong[musics.length];
		// The songs keep the order of musics, so position indexes both arrays alike.
		for (int i = 0; i < musics.length; i++) {
			songs[i] = toSong(musics[i]);
		}
		// A listenType set to null makes this switch throw a NullPointerException.
		switch (listenType) {
		case TYPE_PLAY:
			// This task is the fee check: with a callback, playAll would check again.
			PlaybackServiceUtil.playAll(KGCommonApplication.getAppContext(), songs, position, 0, null, null);
			break;
		case TYPE_ENQUEUE:
			PlaybackServiceUtil.enqueue(songs);
			break;
		case TYPE_INSERT:
			PlaybackServiceUtil.insert(insertPosition, songs);
			break;
		case TYPE_INSERT_PLAY:
			PlaybackServiceUtil.insertPlay(songs, autoStart);
			break;
		}
	}

	@Override
	public List<FeeResource<KGMusicWrapper>> loadResources() {
		// Builds one FeeResource per wrapper, in the same order as musics.
		List<FeeResource<KGMusicWrapper>> resList = new ArrayList<FeeResource<KGMusicWrapper>>();
		for (KGMusicWrapper music : musics) {
			resList.add(new FeeResource<KGMusicWrapper>(music));
		}
		return resList;
	}

	/**
	 * A wrapper built from a KGMusic converts through fromKGMusic. Any other wrapper is copied
	 * field by field, with its source passed to the KGSong constructor.
	 */
	private static KGSong toSong(KGMusicWrapper music) {
		if (music.isFromMusic()) {
			return KGSong.fromKGMusic(music.getMusic());
		}
		KGSong song = new KGSong(music.getSource());
		song.setDisplayName(music.getMusicName());
		song.setTrackName(music.getSongName());
		song.setArtistName(music.getSinger());
		song.setAlbumName(music.getAlbumName());
		song.setHashValue(music.getHash());
		song.setDuration(music.getTrackDuration());
		// getFile() is dereferenced, so a wrapper that is not from a KGMusic must hold a file.
		song.setFilePath(music.getFile().getFilePath());
		return song;
	}
}
