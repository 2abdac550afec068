/*
 * A holder for one playlist row. The wrapped song object carries the song's own data, and each
 * other value lives in a field of this class with a getter and one or more setters. Some fields
 * have two setter names that write the same field, so a row filled through either naming scheme
 * reads back the same: setLocalListId and setPlaylistId both set playlistId, and setSongId and
 * setMusicId both set musicId. The hash is the only song value this class reads for callers, and
 * it is null while the wrapped song is null.
 */
package com.zaltatro.android.common.entity;

/**
 * One song in a playlist: the song (a KGMusic) with the playlist row's own values (its list ids,
 * file id, weight, sync state and the pinyin and digit names used to sort and search the list).
 */
public class PlaylistMusic {
	/**
	 * Non-null after either constructor, but setKgMusic may replace it with null, and getHashValue
	 * allows for that.
	 */
	protected KGMusic kgMusic;
	/**
	 * The local list id, written by both setPlaylistId and setLocalListId.
	 */
	protected int playlistId;
	/**
	 * The server list id, written only by setServerListId.
	 */
	protected int listId;
	protected long fileId;
	/** The song's row id (playlistsong.songid), read as both musicId and songId. */
	protected long musicId;
	/**
	 * First sort key of PlaylistMusicComparator: a lower weight comes first.
	 */
	protected int weight;
	protected int flag;
	protected String feeAlbumId;
	protected int localFlag;
	protected String extraInfo;
	/**
	 * Second sort key of PlaylistMusicComparator, consulted only when two weights are equal.
	 */
	protected long addTime;
	protected int cloudFileId;
	protected int cloudFileOrderWeight;
	protected String songSyncUserIds;
	protected String singerPinyinName;
	protected String singerPinyinNameSimple;
	protected String singerDigitName;
	protected String singerDigitNameSimple;
	protected String songPinyinName;
	protected String songPinyinNameSimple;
	protected String songDigitName;
	protected String songDigitNameSimple;

	public PlaylistMusic() {
		// Passes a null source, so the wrapped song already exists before any setter runs.
		this(null);
	}

	/** The song starts empty, with this source. */
	public PlaylistMusic(String source) {
		kgMusic = new KGMusic(source);
	}

	/**
	 * getKgMusic, getKGMusic and getMusic all return the same reference, so a change made through
	 * one is seen through the others and by this row.
	 */
	public KGMusic getKgMusic() {
		return kgMusic;
	}

	public KGMusic getKGMusic() {
		return kgMusic;
	}

	public KGMusic getMusic() {
		return kgMusic;
	}

	public void setKgMusic(KGMusic kgMusic) {
		this.kgMusic = kgMusic;
	}

	public String getHashValue() {
		return kgMusic == null ? null : kgMusic.getHashValue();
	}

	public String getHash() {
		return getHashValue();
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public void setLocalListId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getListId() {
		return listId;
	}

	public void setServerListId(int listId) {
		this.listId = listId;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public long getMusicId() {
		return musicId;
	}

	public void setMusicId(long musicId) {
		this.musicId = musicId;
	}

	public long getSongId() {
		return musicId;
	}

	/**
	 * Writes the same field as setMusicId: setSongId(7) followed by getMusicId() returns 7.
	 */
	public void setSongId(long songId) {
		this.musicId = songId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * A null weight is stored as 0, so after setWeight((Integer) null) PlaylistMusicComparator
	 * places the row among those of weight 0; an int literal such as setWeight(5) picks the int
	 * overload instead.
	 */
	public void setWeight(Integer weight) {
		this.weight = weight == null ? 0 : weight;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getFeeAlbumId() {
		return feeAlbumId;
	}

	public void setFeeAlbumId(String feeAlbumId) {
		this.feeAlbumId = feeAlbumId;
	}

	public int getLocalFlag() {
		return localFlag;
	}

	/**
	 * This is the only setter of localFlag; the value is stored exactly as given, with no range
	 * check.
	 */
	public void setIsLocalMusic(int localFlag) {
		this.localFlag = localFlag;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public int getCloudFileId() {
		return cloudFileId;
	}

	public void setCloudFileId(int cloudFileId) {
		this.cloudFileId = cloudFileId;
	}

	public int getCloudFileOrderWeight() {
		return cloudFileOrderWeight;
	}

	public void setCloudFileOrderWeight(int cloudFileOrderWeight) {
		this.cloudFileOrderWeight = cloudFileOrderWeight;
	}

	public String getSongSyncUserIds() {
		return songSyncUserIds;
	}

	public void setSongSyncUserIds(String songSyncUserIds) {
		this.songSyncUserIds = songSyncUserIds;
	}

	public String getSingerPinyinName() {
		return singerPinyinName;
	}

	public void setSingerPinyinName(String singerPinyinName) {
		this.singerPinyinName = singerPinyinName;
	}

	public String getSingerPinyinNameSimple() {
		return singerPinyinNameSimple;
	}

	public void setSingerPinyinNameSimple(String singerPinyinNameSimple) {
		this.singerPinyinNameSimple = singerPinyinNameSimple;
	}

	public String getSingerDigitName() {
		return singerDigitName;
	}

	public void setSingerDigitName(String singerDigitName) {
		this.singerDigitName = singerDigitName;
	}

	public String getSingerDigitNameSimple() {
		return singerDigitNameSimple;
	}

	public void setSingerDigitNameSimple(String singerDigitNameSimple) {
		this.singerDigitNameSimple = singerDigitNameSimple;
	}

	public String getSongPinyinName() {
		return songPinyinName;
	}

	public void setSongPinyinName(String songPinyinName) {
		this.songPinyinName = songPinyinName;
	}

	public String getSongPinyinNameSimple() {
		return songPinyinNameSimple;
	}

	public void setSongPinyinNameSimple(String songPinyinNameSimple) {
		this.songPinyinNameSimple = songPinyinNameSimple;
	}

	public String getSongDigitName() {
		return songDigitName;
	}

	public void setSongDigitName(String songDigitName) {
		this.songDigitName = songDigitName;
	}

	public String getSongDigitNameSimple() {
		return songDigitNameSimple;
	}

	public void setSongDigitNameSimple(String songDigitNameSimple) {
		this.songDigitNameSimple = songDigitNameSimple;
	}
}
