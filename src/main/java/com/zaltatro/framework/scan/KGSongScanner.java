/*
 * Adds audio files to the app's local music library. Paths come from a PC list file, from
 * single-file calls, or from the system media scanner through scanPath. scanFile reads AudioInfo,
 * applies the duration and special-file checks, and queues a KGSong in the static pendingSongs
 * list. That queue is written in bulk by saveScannedSongs when it reaches 500 songs or when
 * flushPendingSongs runs, which also happens on the handler message posted by notifyScanEnd.
 * scanSingleFile and scanFileWithName bypass the queue and write at once through
 * insertScannedFile, while markForUpdate and restoreDeletedSongs share pendingIds to clear the
 * is_delete flag on marked songs.
 */
package com.zaltatro.framework.scan;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.localmusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.contract.ShiquContract;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.path.NavPaths;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class KGSongScanner {

	/**
	 * Static, so every constructor call overwrites it for all instances; ArtistMatcher lookups in
	 * addSongToBatch and insertScannedFile use whichever context was stored last.
	 */
	private static Context appContext;

	/**
	 * Set by scanPath before connecting and read in onMediaScannerConnected, so a second scanPath
	 * before the connection callback fires replaces the path that gets scanned.
	 */
	private String scanPath;

	/**
	 * Created in the constructor and used as its own monitor by markForUpdate and
	 * restoreDeletedSongs; being a set, an id marked twice is stored once.
	 */
	private HashSet<Long> pendingIds = null;

	private final int scanType = 1;

	/**
	 * Filled by scanFile only when isFilter is set; read and reset through getSpecialFiles,
	 * clearSpecialFiles and isSpecialFilesEmpty.
	 */
	private final SpecialFileCollector specialFileFilter = new SpecialFileCollector();

	/**
	 * Holds the isUserAdd flag for each queued KGSong object: addSongToBatch puts it and
	 * saveScannedSongs removes it when it builds that song's LocalMusic row.
	 */
	private HashMap<KGSong, Boolean> userAddMarks;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the scanner. Message 1
	 * flushes the queue, reloads the playback queue when the audio player is in use, and then
	 * broadcasts scan_over, in that order.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				boolean newAdd = (Boolean) msg.obj;
				flushPendingSongs(newAdd);
				if (PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
					PlaybackServiceUtil.reloadQueueAfterScan(false);
				}
				BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.scan_over"));
			}
		}
	};

	/**
	 * Any still-pending message 1 is dropped before the new one is sent, so quick repeated calls
	 * collapse into one flush that carries the newAdd value of the latest call.
	 */
	private void postScanEnd(boolean newAdd) {
		Message message = new Message();
		message.what = 1;
		message.obj = newAdd;
		messageHandler.removeMessages(1);
		messageHandler.sendMessage(message);
	}

	/**
	 * Each line of PCKugou.dat is taken as a file path. Missing files and paths already inserted
	 * are skipped, and the rest are scanned as user-added with no special-file check. The queue is
	 * then flushed, the list file deleted and scan_over broadcast; an exception before the
	 * deletion leaves the list file in place.
	 */
	public void scanFromPcList() {
		File pcFile = new PathFile(StoragePaths.KgShiquDir, "PCKugou.dat");
		BufferedReader br = null;
		try {
			if (pcFile.exists()) {
				DebugLog.logDebug("test", "PC file is available: " + pcFile.getAbsolutePath());
				br = new BufferedReader(new FileReader(pcFile));
				String filePath;
				while ((filePath = br.readLine()) != null) {
					File songFile = new PathFile(filePath);
					if (!songFile.exists() || KGSongDao.isLocalAudioInserted(songFile.getAbsolutePath())) {
						continue;
					}
					// The setting is read again for every line, so a change made during the loop
					// applies to the remaining paths.
					boolean hasLengthLimit = GeneralSetting.getInstance().isFilterTime();
					scanFile(songFile.getAbsolutePath(), hasLengthLimit, false, false, true);
				}
				flushPendingSongs(false);

				FileUtils.deleteFile(pcFile);
				BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.scan_over"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 扫描filePath指定的文件是否为歌曲。
	 * 
	 * @param hasLengthLimit
	 *            是否过滤歌曲长度
	 * @param isFilter
	 *            是否检查特殊文件
	 * @return 0 :既不是歌曲，也不是特殊文件 1：是歌曲 2：长度过滤的歌曲
	 */
	public int scanFile(String filePath, boolean hasLengthLimit, boolean isFilter, boolean newAdd,
			boolean isUserAdd) {
		// An empty or null path returns 0, the same result as a file that is not audio.
		if (TextUtils.isEmpty(filePath))
			return 0;

		AudioInfo info = PlaybackServiceUtil.getFileAudioInfo(filePath);
		if (info == null) {
			if (DebugLog.isDebugEnabled())
				DebugLog.logInfoAll("vz-ScanUtil", "KGSongScanner.scanFile return 0");
			return 0;
		}

		// 长度限制
		if (hasLengthLimit) {
			int dur = info.getDuration();
			// Duration is in milliseconds and integer division truncates, so 60999 ms gives 60 and
			// returns 2, while 61000 ms gives 61 and passes.
			if (dur / 1000 <= 60) {
				if (DebugLog.isDebugEnabled())
					DebugLog.logInfoAll("vz-ScanUtil", "KGSongScanner.scanFile 过滤16m以下的歌曲" + filePath + ", duration = "
							+ dur);
				return 2;
			}
		}

		// 如果是特殊文件
		if (isFilter) {
			// Only a result of 1 or 2 changes the outcome: 1 drops the file with 0, 2 keeps it
			// using its tags, and any other value falls through to the path-based insert below.
			int fiitFileType = specialFileFilter.collect(filePath, info);
			if (fiitFileType == 1) {
				if (DebugLog.isDebugEnabled()) {
					DebugLog.logErrorAll("vz-ScanUtil", "KGSongScanner.scanFile特殊文件 " + filePath);
				}
				return 0;
			} else if (fiitFileType == 2) {
				// The name is built from the tag title plus the file's extension, so title "Song"
				// and file "a.mp3" give "Song.mp3". When the file name has no dot past its first
				// character, the name is left ending in a bare ".".
				String songName = info.getTitle();
				songName = songName + ".";
				String fileName = AppInfoUtils.getFileName(filePath);
				int index = fileName.lastIndexOf(".");
				if (index > 0) {
					String extName = fileName.substring(index + 1, fileName.length());
					songName = songName + extName;
				}

				addSongToBatch(filePath, songName, info.getArtist(), info.getAlbum(), info.getGenre(),
						info.getDuration(), info.getBitrate(), info.getSampleRate(), SongQuality.QUALITY_NONE.getValue(),
						newAdd, true, isUserAdd);
				return 1;
			}
		}

		// Empty name, artist, album and genre make addSongToBatch take the title and artist from
		// the file path rather than from tags.
		addSongToBatch(filePath, "", "", "", "", info.getDuration(), info.getBitrate(), info.getSampleRate(),
				SongQuality.QUALITY_NONE.getValue(), newAdd, false, isUserAdd);
		return 1;
	}

	/**
	 * 刷新未保存的歌曲记录到数据库。成功保存到数据库之后，队列会自动进行清理。
	 */
	public void flushPendingSongs(boolean newAdd) {
		// The queue is copied to an array, saved, logged and then cleared under its own monitor,
		// so each queued song goes to saveScannedSongs in one flush only.
		long start = System.currentTimeMillis();
		synchronized (pendingSongs) {
			if (pendingSongs != null && pendingSongs.size() > 0) {
				saveScannedSongs(pendingSongs.toArray(new KGSong[pendingSongs.size()]), newAdd);
			}
			long end = System.currentTimeMillis();
			String tag = "scan-scanner";
			Log.d(tag, "scanEnd save " + pendingSongs.size() + " use time:" + (end - start));
			pendingSongs.clear();
		}
	}

	/**
	 * 一次扫描结束。
	 */
	public void notifyScanEnd(boolean isScanSpecialResult, boolean newAdd) {

		// This only posts the end message; the flush itself runs later on the handler's thread.
		postScanEnd(newAdd);

	}

	/**
	 * 扫描filePath指定的文件是否为歌曲。将用filename作为歌曲名保存。
	 * 
	 * @return 0: 文件不存在或不是歌曲 否则为歌曲数据库中的id值
	 */
	public int scanFileWithName(String filePath, String filename) {
		// There is no length filter and no check for an existing record here. filename becomes the
		// display name before artist splitting, and the local music id is returned narrowed to
		// int.
		if (TextUtils.isEmpty(filePath))
			return 0;

		AudioInfo info = PlaybackServiceUtil.getFileAudioInfo(filePath);
		if (info == null) {
			return 0;
		}

		return (int) insertScannedFile(filePath, filename, "", "", "", info.getDuration(), info.getBitrate(),
				info.getSampleRate(), SongQuality.QUALITY_NONE.getValue(), false);
	}

	/**
	 * 扫描filePath指定的文件是否为歌曲。
	 * 
	 * @param hasLengthLimit
	 *            是否过滤歌曲长度
	 * @return -1 : 文件不存在或不是歌曲 否则为歌曲数据库中的id值
	 */
	public long scanSingleFile(Context context, String filePath, boolean hasLengthLimit, boolean newAdd) {
		if (TextUtils.isEmpty(filePath)) {
			DebugLog.logDebug("scanSingleFile", "return -1");
			return -1;
		}

		// If the path already has a file row linked to local music, that row's id is returned and
		// nothing new is written.
		KGFile kgFile = FileDao.getByPath(filePath);
		if (kgFile != null && kgFile.getFileId() != -1) {
			LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileIdWithoutFile(kgFile.getFileId());
			if (localMusic != null) {
				DebugLog.logDebug("scanSingleFile", "return " + localMusic.getId());
				return localMusic.getId();
			}
		}

		AudioInfo info = PlaybackServiceUtil.getFileAudioInfo(filePath);
		if (info == null) {
			DebugLog.logDebug("scanSingleFile", "info==null  return -1");
			return -1;
		}

		if (hasLengthLimit) {
			// Same 60-second rule as scanFile: 60000 ms is rejected, 61000 ms is kept.
			int duration = info.getDuration() / 1000;
			if (duration <= 60) {
				DebugLog.logDebug("scanSingleFile", "isLengthLimite  return -1");
				return -1;
			}
		}

		long id = insertScannedFile(filePath, "", "", "", "", info.getDuration(), info.getBitrate(),
				info.getSampleRate(), SongQuality.QUALITY_NONE.getValue(), newAdd);

		// Only a non-negative id is recorded in the newly-added list.
		if (newAdd && id >= 0) {
			DebugLog.logDebug("scanSingleFile", "return id=" + id);
			BackgroundServiceUtil.addToNewAddKGSongIdArray(id);
		}
		return id;

	}

	/**
	 * 歌曲下载完成，将其加入到本地歌单中。
	 */
	public long addLocalMusicFromFile(KGFile mfile, KGMusic music) {
		// Passing weight -1 makes the overload skip setMusicWeight.
		return addLocalMusicFromFile(mfile, music, -1);
	}

	/**
	 * Returns -1 if either argument is null, 0 if a local music row already exists for this music
	 * id and file id, and otherwise the new row id. The file's names are rewritten whichever of
	 * these results applies.
	 */
	public long addLocalMusicFromFile(KGFile mfile, KGMusic music, int weight) {
		long id = -1;
		if (mfile != null && music != null) {

			String trueName = mfile.getDisplayName();
			String[] s = CommonServiceUtil.splitArtistAndTitle(trueName);
			// The split result is used with element 0 as the singer and element 1 as the track,
			// and the display name is stored again as "singer - track".
			mfile.setDisplayName(s[0] + " - "
					+ s[1]);
			mfile.setSingerName(s[0]);
			mfile.setTrackName(s[1]);
			// The full pinyin and digit fields come from the original display name, not the
			// rewritten one. Element 0 fills the plain fields and element 1 the Simple fields.
			String[] pyname = ChineseTextUtils.getPinyin(trueName);
			String dname = ChineseTextUtils.toDigits(pyname[0].toCharArray());
			String dnamesp = ChineseTextUtils.toDigits(pyname[1].toCharArray());
			mfile.setPinyinName(pyname[0]);
			mfile.setPinyinNameSimple(pyname[1]);
			mfile.setDigitName(dname);
			mfile.setDigitNameSimple(dnamesp);


			String mimeType = MimeTypeUtils.getMimeType(mfile.getFilePath());
			mfile.setMimeType(mimeType);

			//歌手
			String[] singerPinyin = ChineseTextUtils.getPinyin(s[0]);
			String singerDigit = ChineseTextUtils.toDigits(singerPinyin[0].toCharArray());
			String singerDigitsp = ChineseTextUtils.toDigits(singerPinyin[1].toCharArray());
			mfile.setSingerPinyin(singerPinyin[0]);
			mfile.setSingerPinyinSimple(singerPinyin[1]);
			mfile.setSingerDigit(singerDigit);
			mfile.setSingerDigitSimple(singerDigitsp);
			//歌曲名
			String[] songPinyin = ChineseTextUtils.getPinyin(s[1]);
			String songDigit = ChineseTextUtils.toDigits(songPinyin[0].toCharArray());
			String songDigitsp = ChineseTextUtils.toDigits(songPinyin[1].toCharArray());
			mfile.setTrackPinyin(songPinyin[0]);
			mfile.setTrackPinyinSimple(songPinyin[1]);
			mfile.setTrackDigit(songDigit);
			mfile.setTrackDigitSimple(songDigitsp);
			FileServiceFacade.updateFileNames(mfile);
			// Checking the pair first keeps a repeated completion for the same file and music from
			// adding a second row.
			LocalMusic localMusic = LocalMusicDao.getLocalMisicByIds(music.getMusicId(), mfile.getFileId());
			if (localMusic == null) {// 本次新增的歌曲不在已下载表中
				DeleteMessageProvider.getInstance().removeByPath(mfile.getFilePath(), 100);

				// The literal 2 here differs from the 1 that the scan paths of this class pass for
				// the same argument.
				id = LocalMusicDao.addLocalMusic(music.getMusicId(), mfile.getFileId(), 2, music.getSource());
				// update weight
				if (weight >= 0) {
					LocalMusicDao.setMusicWeight(id, weight);
				}

				// Same holder step that insertScannedFile runs after registering a file, using the
				// local file holder's type.
				FileServiceFacade.cancelFile(mfile.getFileId(), LocalMusicManager.localFileHolder.getHolderType());
				Intent intent = new Intent("com.zaltatro.android.action.download_complete");
				intent.putExtra("key", mfile.getKey());
				BroadcastHelper.sendBroadcast2(intent);
				// 向系统媒体数据库加入本次下载记录
				MediaScannerConnection.scanFile(KGCommonApplication.getAppContext(),
						new String[] { mfile.getFilePath() }, null, null);

				// Both broadcasts and the media scan happen only when a new row was added.
				BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.download_list_refresh"));
			} else {
				id = 0;
			}

		} else {
			id = -1;
		}

		return id;
	}

	private void addSongToBatch(String filepath, String displayName, String artistName, String albumName,
			String genre, int ms, int bitrate, int samplingRate, int plMask, boolean newAdd, boolean useAudioInfo,
			boolean isUserAdd) {
		// The song is built only in memory; nothing reaches the database until the queue is
		// flushed.
		KGSong song = new KGSong("");
		song.setFilePath(filepath);
		long fSize = FileUtils.getFileSize(filepath);
		String extName = FileUtils.getExtension(filepath);

		song.setSize(fSize);
		song.setExtName(extName);

		String shortFname;
		// Without tags, the title comes from the path and the artist from ArtistMatcher's first
		// element when it is non-null. The title is then cleaned by SongNameFilter, and any other
		// artist value passed in is kept.
		if (!useAudioInfo) {
			shortFname = AppInfoUtils.getTitleFromPath(filepath);
			String match = ArtistMatcher.getInstance(appContext).splitArtistAndTitle(shortFname)[0];
			if (match != null) {
				artistName = match;
			}
			shortFname = SongNameFilter.filter(shortFname);
		} else {
			shortFname = displayName;
		}

		song.setDisplayName(shortFname);
		song.setArtistName(artistName);
		song.setAlbumName(albumName);
		song.setGenre(genre);

		song.setDuration(ms);
		song.setBitrate(bitrate);
		// Quality is worked out from bitrate and extension alone.
		int songQualityMask = MusicUtils.getQualityForBitrate(bitrate, extName);
		song.setSongQuality(songQualityMask);
		String parentPath = FileUtils.getParentPath(filepath);
		song.setParentPath(parentPath);

		String[] pyname = ChineseTextUtils.getPinyin(shortFname);
		String dname = ChineseTextUtils.toDigits(pyname[0].toCharArray());
		String dnamesp = ChineseTextUtils.toDigits(pyname[1].toCharArray());
		String mimeType = MimeTypeUtils.getMimeType(filepath);
		song.setMimeType(mimeType);

		song.setPinyinName(pyname[0]);
		song.setPinyinNameSimple(pyname[1]);
		song.setDigitName(dname);
		song.setDigitNameSimple(dnamesp);

		// The flag is stored before queuing so saveScannedSongs can find it for this exact song
		// object.
		userAddMarks.put(song, isUserAdd);
		pendingSongs.add(song);
		// 如果超出批量插入限制
		if (pendingSongs.size() >= 500) {
			flushPendingSongs(newAdd);
		}
	}

	/**
	 * 根据提供的指定的信息，将其插入到数据库中
	 * 
	 * @return 插入结果
	 */
	private long insertScannedFile(String filepath, String displayName, String artistName, String albumName,
			String genre, int ms, int bitrate, int samplingRate, int plMask, boolean newAdd) {
		// An empty display name falls back to the file's base name. It is then filtered, split and
		// rebuilt, so the artistName argument is always replaced: a split giving A and T yields
		// display name "A - T", artist A and track T.
		String fname = AppInfoUtils.getBaseName(filepath);
		long fSize = FileUtils.getFileSize(filepath);
		long t1 = System.currentTimeMillis();
		if (TextUtils.isEmpty(displayName))
			displayName = fname;

		// 进行歌曲前后名称解析
		displayName = SongNameFilter.filter(displayName);
		String[] strings = ArtistMatcher.getInstance(appContext).splitArtistAndTitle(displayName);
		displayName = strings[0] + " - " + strings[1];
		artistName = strings[0];
		String trackName = strings[1];

		// The music row is inserted first because its id is needed for the local music row at the
		// end.
		long kugouSongId = KGMusicDao.insertFromScan(displayName, trackName, albumName, artistName, ms, filepath,
                (int)fSize, true);
		long t2 = System.currentTimeMillis();
		DebugLog.logDebug("czfscan", "KGMusic insert:" + (t2 - t1));

		// The filter runs again on the rebuilt "artist - title" string, and the pinyin is taken
		// from that result.
		displayName = SongNameFilter.filter(displayName);
		String extName = FileUtils.getExtension(AppInfoUtils.getFileName(filepath));

		int songQualityMask = MusicUtils.getQualityForBitrate(bitrate, extName);
		String[] pyname = ChineseTextUtils.getPinyin(displayName);
		String dname = ChineseTextUtils.toDigits(pyname[0].toCharArray());
		String dnamesp = ChineseTextUtils.toDigits(pyname[1].toCharArray());
		String mimeType = MimeTypeUtils.getMimeType(filepath);

		// An existing file row keeps its id and only its name fields are updated; otherwise
		// addFile creates one named displayName plus "." plus the extension.
		KGFile mFile = FileServiceFacade.getFileByPath(filepath);
		long fileId;
		long t3,t4;
		if (mFile != null) {
			fileId = mFile.getFileId();
			mFile.setDisplayName(displayName);
			mFile.setSingerName(artistName);
			mFile.setTrackName(trackName);
			mFile.setExtName(extName);
			mFile.setQualityType(songQualityMask);
			mFile.setMimeType(mimeType);
			mFile.setPinyinName(pyname[0]);
			mFile.setPinyinNameSimple(pyname[1]);
			mFile.setDigitName(dname);
			mFile.setDigitNameSimple(dnamesp);
			//歌手名
			String[] singerPinyin = ChineseTextUtils.getPinyin(artistName);
			String singerDigit = ChineseTextUtils.toDigits(singerPinyin[0].toCharArray());
			String singerDigitsp = ChineseTextUtils.toDigits(singerPinyin[1].toCharArray());
			mFile.setSingerPinyin(singerPinyin[0]);
			mFile.setSingerPinyinSimple(singerPinyin[1]);
			mFile.setSingerDigit(singerDigit);
			mFile.setSingerDigitSimple(singerDigitsp);

			//歌名拼音
            String[] songPinyin = ChineseTextUtils.getPinyin(trackName);
            String songDigit = ChineseTextUtils.toDigits(songPinyin[0].toCharArray());
            String songDigitsp = ChineseTextUtils.toDigits(songPinyin[1].toCharArray());

			mFile.setTrackPinyin(songPinyin[0]);
			mFile.setTrackPinyinSimple(songPinyin[1]);
			mFile.setTrackDigit(songDigit);
			mFile.setTrackDigitSimple(songDigitsp);

			t3 = System.currentTimeMillis();
			FileServiceFacade.updateFileNames(mFile);
			t4 = System.currentTimeMillis();
			DebugLog.logDebug("czfscan", "update file:" + (t4 - t3));
		} else {
			t3 = System.currentTimeMillis();
			fileId = FileServiceFacade.addFile(filepath, displayName + "." + extName, songQualityMask, bitrate, ms,
					pyname[0], pyname[1], dname, dnamesp, fSize, mimeType, artistName, trackName);
			t4 = System.currentTimeMillis();
			DebugLog.logDebug("czfscan", "insert file:" + (t4 - t3));
		}

		t3 = System.currentTimeMillis();
		// The holder step runs for both the new and the existing file id.
		FileServiceFacade.cancelFile(fileId, LocalMusicManager.localFileHolder.getHolderType());
		t4 = System.currentTimeMillis();
		DebugLog.logDebug("czfscan", "addLocalFileHolder:" + (t4 - t3));

		DeleteMessageProvider.getInstance().removeByPath(filepath, 100);
		// The returned id comes from this local music insert, not from the music or file rows.
		long id = LocalMusicDao.addLocalMusic(kugouSongId, fileId, 1);
		long t5 = System.currentTimeMillis();
		DebugLog.logDebug("czfscan", "addLocalMusic:" + (t5 - t4));
		return id;
	}

	/**
	 * Static, so every scanner instance shares one queue.
	 */
	static ArrayList<KGSong> pendingSongs = new ArrayList<KGSong>();

	/**
	 * Per song this normalises the names and inserts a music row, collecting the file objects. It
	 * then inserts all files in one batch, reads their ids back by path, adds local holders for
	 * those ids, and bulk-inserts local music rows for songs whose file id is above 0 and whose
	 * music id is not -1.
	 */
	public void saveScannedSongs(KGSong[] songs, boolean newAdd) {
		if (songs == null || songs.length == 0)
			return;

		long[] songids = new long[songs.length];
		ArrayList<KGFile> mFileList = new ArrayList<KGFile>(songs.length);
		for (int i = 0; i < songs.length; i++) {
			String shortFname = FileUtils.getFileName(songs[i].getFilePath());
			shortFname = FileUtils.getFileName(songs[i].getFilePath());
			if (!TextUtils.isEmpty(shortFname)) {
				// The original file name is kept trimmed and is passed to insertFromScan with the
				// music row.
				songs[i].setOriginalFileName(shortFname.trim());
			}

			shortFname = songs[i].getDisplayName();
			// 进行歌曲前后名称解析
			shortFname = SongNameFilter.filter(shortFname);
			shortFname = shortFname.trim();
			String[] strings = ArtistMatcher.getInstance(KGCommonApplication.getAppContext())
					.splitArtistAndTitle(shortFname);
			shortFname = strings[0] + " - " + strings[1];
			songs[i].setDisplayName(shortFname);
			songs[i].setArtistName(strings[0]);
			songs[i].setTrackName(strings[1]);

			String[] pyname = ChineseTextUtils.getPinyin(shortFname);
			String dname = ChineseTextUtils.toDigits(pyname[0].toCharArray());
			String dnamesp = ChineseTextUtils.toDigits(pyname[1].toCharArray());

			songs[i].setPinyinName(pyname[0]);
			songs[i].setPinyinNameSimple(pyname[1]);
			songs[i].setDigitName(dname);
			songs[i].setDigitNameSimple(dnamesp);
			songids[i] = KGMusicDao.insertFromScan(songs[i].getDisplayName(), songs[i].getTrackName(),
					songs[i].getAlbumName(), songs[i].getArtistName(), songs[i].getDuration(),
					songs[i].getFilePath(), songs[i].getSize(), true, songs[i].getOriginalFileName());
			mFileList.add(songs[i].toScanFile(songs[i].getTrackName()));
		}

		FileDao.insertAll(mFileList.toArray(new KGFile[songs.length]));
		// Songs are matched to file ids by path, so two queued songs with the same path end up
		// with the same file id.
		HashMap<String, Long> pathIdMap = FileDao.getFileIdsByPaths(mFileList);

		FileHolderDao.insertHolderList(pathIdMap.values(), FileHolderType.FILE_HOLDER_TYPE_LOCAL.getLabel(),
				FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode());
		ArrayList<LocalMusic> mLocaLmusics = new ArrayList<LocalMusic>();
		for (int i = 0; i < songs.length; i++) {
			if (songs[i] != null && !TextUtils.isEmpty(songs[i].getFilePath())) {
				long musicid = songids[i];
				Long fileid = pathIdMap.get(songs[i].getFilePath());
				if (fileid != null && musicid != -1l && fileid > 0) {
					LocalMusic localMusic = new LocalMusic(NavPaths.localMusicPath);
					localMusic.setFileId(fileid);
					localMusic.setMusicId(musicid);
					// Removing the flag keeps the map from growing. A song that has no flag, such
					// as one passed to this method directly rather than through addSongToBatch, is
					// treated as user-added.
					Boolean isUserAdd = userAddMarks.remove(songs[i]);
					localMusic.setUserAdd(isUserAdd == null ? true : isUserAdd);
					mLocaLmusics.add(localMusic);
				}
			}
		}
		final LocalMusic[] songToAdd = mLocaLmusics.toArray(new LocalMusic[mLocaLmusics.size()]);
		LocalMusicDao.bulkInsertLocalMusic(songToAdd, 1);

		// On a separate thread, each inserted row is looked up again by music id and file id to
		// get its id. That id is recorded as newly added, and scan_over is broadcast after the
		// loop.
		if (newAdd) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (LocalMusic song : songToAdd) {
						if (song != null) {
							LocalMusic qualifiedM = LocalMusicDao.getLocalMisicByIds(song.getMusicId(), song.getFileId());
							if (qualifiedM != null) {
								BackgroundServiceUtil.addToNewAddKGSongIdArray(qualifiedM.getId());
							}
						}
					}
					BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.scan_over"));
				}
			}).start();
		}
	}

	/**
	 * 记录待恢复的歌曲Id。
	 * 
	 * @param id
	 *            歌曲Id
	 */
	public void markForUpdate(long id, String path, String hashValue) {
		// Locking on the set itself orders this with restoreDeletedSongs; an id already marked
		// returns at once.
		synchronized (pendingIds) {
			if (pendingIds.contains(id))
				return;
			pendingIds.add(id);
			if (TextUtils.isEmpty(hashValue))
				return;

		}
	}

	/**
	 * Builds one update per marked id that sets is_delete to 0 on that song's URI and applies them
	 * as a single batch, returning the result count. It returns 0 for an empty set or on an
	 * exception, and the finally block clears the set in every case, so failed ids are not
	 * retried.
	 */
	public int restoreDeletedSongs(Context context) {
		synchronized (pendingIds) {
			try {
				if (pendingIds.size() == 0) {
					return 0;
				}

				int result = 0;

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				ContentValues cv;
				Uri uri;
				for (Long id : pendingIds) {
					cv = new ContentValues();
					uri = ShiquContract.appendRecordPath(ShiquContract.Songs.CONTENT_URI, id);
					cv.put("is_delete", 0);
					ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
				}
				final ArrayList<ContentProviderResult> results = BatchProvider.applyBatch2(context, ops);
				result = results.size();
				return result;
			} catch (Exception e) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);

				DebugLog.logDebug("test", "error : " + e.getLocalizedMessage());
			} finally {
				pendingIds.clear();
			}
		}

		return 0;
	}

	/**
	 * 扫描指定文件或目录。
	 */
	public void scanPath(String pathfile, ScanListener listener) {
		// Empty or missing paths return with no scan and no listener call.
		if (TextUtils.isEmpty(pathfile))
			return;
		if (!FileUtils.isFileExist(pathfile))
			return;

		scanPath = pathfile;
		// Once release has run, mediaScanner is null and nothing happens. The scan itself starts
		// only when onMediaScannerConnected fires.
		synchronized (lock) {
			if (mediaScanner != null) {
				mediaScanner.connect();
				// The listener is stored under the same lock the callbacks take, so
				// onScanCompleted sees it even though it is assigned after connect.
				scanListener = listener;
			}
		}

	}

	public void scanPath(String pathfile) {
		scanPath(pathfile, null);
	}

	private MediaScannerConnection mediaScanner;
	private final byte[] lock = new byte[0];
	private ScannerClient scannerClient;
	private ScanListener scanListener = null;

	/**
	 * Called at most once per scanPath call, from onScanCompleted.
	 */
	public interface ScanListener {
		void onScanCompleted2(String path, Uri uri);
	}

	private class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			// The stored scanPath is sent with the MIME type that FileUtils reports for it.
			synchronized (lock) {
				if (mediaScanner != null) {
					mediaScanner.scanFile(scanPath, FileUtils.getMimeType(scanPath));
				}
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Disconnects first, then notifies and clears the listener, so a later scanPath must
			// connect again and set a new listener.
			synchronized (lock) {
				if (mediaScanner != null) {
					mediaScanner.disconnect();

					if (scanListener != null)
						scanListener.onScanCompleted2(path, uri);
					scanListener = null;
				}
			}
		}

	}

	/**
	 * The connection is only created here; nothing connects until scanPath is called.
	 */
	public KGSongScanner(Context context) {

		appContext = context.getApplicationContext();

		scannerClient = new ScannerClient();
		mediaScanner = new MediaScannerConnection(appContext, scannerClient);

		pendingIds = new HashSet<Long>();
		
		userAddMarks = new HashMap<KGSong, Boolean>();

	}

	/**
	 * Gives the media scanner connection a last chance to disconnect if release was never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}

	/**
	 * After this call, scanPath does nothing and callbacks skip their work because mediaScanner is
	 * null.
	 */
	public void release() {
		synchronized (lock) {
			if (mediaScanner != null) {
				mediaScanner.disconnect();
				mediaScanner = null;
			}
			scannerClient = null;
		}
	}

	/**
	 * Returns what scanFile collected while isFilter was set.
	 */
	public SpecialFileInfo[] getSpecialFiles() {
		return specialFileFilter.toArray();
	}

	public void clearSpecialFiles() {
		specialFileFilter.clear();
	}

	public boolean isSpecialFilesEmpty() {
		return specialFileFilter.isEmpty();
	}

}
