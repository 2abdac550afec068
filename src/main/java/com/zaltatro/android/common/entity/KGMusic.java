/*
 * Holds one song's metadata in plain fields, with several audio qualities each described by a hash
 * and a size, and turns it into the other shapes the app passes around. The quality helpers work
 * together: getHashOf picks a hash through SongQuality.hashOf, getFitQuality walks down from a
 * wanted quality to one that has a hash, getSizeOf picks the matching size, and toKGFile packs the
 * chosen hash, size and a key from buildFileKey into a KGFile. The Parcel constructor and
 * writeToParcel move every field in declaration order, so a field added to one must be added at
 * the same place in the other. Most of the remaining methods get or set a single field.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A song as the song tables store it (kugou_songs: hashValue, hash_320, sq_hash, m4a_hash and their
 * sizes, the mv columns, charge ...). Where callers name one value in two ways (getHash and
 * getHashValue, getSingerName and getArtistName, getSongName and getTrackName ...) both names read
 * and write the same field. toKGSong() and fromKGSongs(...) convert to and from KGSong.
 */
public class KGMusic implements Parcelable, Cloneable {
	/**
	 * Row id of the stored song; setId(int) widens into this long, so both setId overloads store
	 * the same value for ids in int range.
	 */
	protected long id;
	protected long songId;
	protected long musicId;
	protected long recordId;
	protected String source;
	protected String sourceType;
	protected String fileName;
	protected String displayName;
	protected String trackName;
	protected String artistName;
	protected long artistId;
	protected String albumName;
	protected long albumId;
	protected String feeAlbumId;
	protected long albumMatchTime;
	protected long trackId;
	protected String genre;
	protected int genreId;
	protected String hashValue;
	protected int hashType;
	/**
	 * Size of the file for hashValue; getSizeOf falls back to it for QUALITY_HIGH, for a null
	 * quality, for any quality it does not test, and for QUALITY_LOW when m4aHash is empty.
	 */
	protected long size;
	protected String hash320;
	/**
	 * Read by getSizeOf for QUALITY_HIGHEST.
	 */
	protected long size320;
	protected String sqHash;
	/**
	 * Read by getSizeOf for QUALITY_SUPER.
	 */
	protected long sqSize;
	protected String hash640;
	protected long size640;
	/**
	 * Whether this is empty decides which size getSizeOf reports for QUALITY_LOW: m4aSize when it
	 * is set, size otherwise.
	 */
	protected String m4aHash;
	protected long m4aSize;
	protected String m4aUrl;
	protected int bitrate;
	protected long duration;
	protected String mimeType;
	protected String mvHashValue;
	protected int mvTracks;
	protected int mvType;
	protected long mvMatchTime;
	protected int isServerHash;
	protected String accompanimentHash;
	protected long accompanimentTime;
	protected int charge;
	protected int feeType;
	protected int privilege;
	protected long albumAudioId;
	protected long mixId;
	protected int payType;
	protected int weight;
	protected String remark;
	protected String cid;
	protected String topic;
	protected String topicUrl;
	protected String imgUrl;
	protected long addTime;
	protected String module;
	protected int audioType;
	protected String sortKey;
	protected int isFavorite;
	/**
	 * Parceled as an int, 1 for true and 0 for false.
	 */
	protected boolean blocked;
	protected int originalType;
	protected String sourcePath;
	protected String uploader;
	protected int isPush;
	protected long secondFileId;
	protected String smallImg;
	protected String localCacheJson;
	protected String songType;
	protected int flag;
	protected String backupHash;
	protected String fallbackHash;
	protected int cloudHashState;
	protected int songSource;
	protected int sourceId;
	protected int sourceCategory;
	protected String cloudHash;
	protected String cloudInfo;
	protected String extraInfo;
	protected int musicAttribute;
	protected int playCount;
	protected boolean infoChecked;
	protected long fileId;

	/**
	 * Leaves every field at its Java default (0, null or false), so until setters run
	 * getAlbumIdStr returns an empty string.
	 */
	public KGMusic() {
	}

	/**
	 * Sets only source; every other field keeps its default as with the no-argument constructor.
	 */
	public KGMusic(String source) {
		this.source = source;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Widens the int into the long id, so setId(5) and setId(5L) store the same value.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public long getSongId() {
		return songId;
	}

	public long getKGSongId() {
		return songId;
	}

	public long getKgSongId() {
		return songId;
	}

	public void setSongId(long songId) {
		this.songId = songId;
	}

	public long getMusicId() {
		return musicId;
	}

	public void setMusicId(long musicId) {
		this.musicId = musicId;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Stores the number as its decimal text, so setSourceType(3) makes getSourceType return "3".
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = String.valueOf(sourceType);
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setName(String fileName) {
		this.fileName = fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTrackName() {
		return trackName;
	}

	public String getSongName() {
		return trackName;
	}

	public String getMusicName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public void setSongName(String trackName) {
		this.trackName = trackName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getSingerName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setSingerName(String artistName) {
		this.artistName = artistName;
	}

	public void setSinger(String artistName) {
		this.artistName = artistName;
	}

	public long getArtistId() {
		return artistId;
	}

	public int getAuthorId() {
		// Narrows the long artistId to int, keeping its low 32 bits: 7 stays 7, but 4294967297
		// comes back as 1.
		return (int) artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public void setAuthorId(long artistId) {
		this.artistId = artistId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getFeeAlbumId() {
		return feeAlbumId;
	}

	public String getAlbumFeeId() {
		return feeAlbumId;
	}

	public void setFeeAlbumId(String feeAlbumId) {
		this.feeAlbumId = feeAlbumId;
	}

	public long getAlbumMatchTime() {
		return albumMatchTime;
	}

	public void setAlbumMatchTime(long albumMatchTime) {
		this.albumMatchTime = albumMatchTime;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public int getGenreId() {
		return genreId;
	}

	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}

	public String getHashValue() {
		return hashValue;
	}

	public String getHash() {
		return hashValue;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public void setHash(String hashValue) {
		this.hashValue = hashValue;
	}

	public int getHashType() {
		return hashType;
	}

	public void setHashType(int hashType) {
		this.hashType = hashType;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Returns the same size field that getSizeOf reports for QUALITY_HIGH.
	 */
	public long getSize128() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFileSize(long size) {
		this.size = size;
	}

	public String getHash320() {
		return hash320;
	}

	public String get320Hash() {
		return hash320;
	}

	public String getHqHash() {
		return hash320;
	}

	public String getHighQualityHash() {
		return hash320;
	}

	public void setHash320(String hash320) {
		this.hash320 = hash320;
	}

	public void setHqHash(String hash320) {
		this.hash320 = hash320;
	}

	public long getSize320() {
		return size320;
	}

	public long get320Size() {
		return size320;
	}

	public long getHqSize() {
		return size320;
	}

	public void setSize320(long size320) {
		this.size320 = size320;
	}

	public void setHqSize(long size320) {
		this.size320 = size320;
	}

	public void setFileSize320(long size320) {
		this.size320 = size320;
	}

	public String getSqHash() {
		return sqHash;
	}

	public String getLosslessHash() {
		return sqHash;
	}

	public void setSqHash(String sqHash) {
		this.sqHash = sqHash;
	}

	public long getSqSize() {
		return sqSize;
	}

	public void setSqSize(long sqSize) {
		this.sqSize = sqSize;
	}

	public void setSqFileSize(long sqSize) {
		this.sqSize = sqSize;
	}

	public String getHash640() {
		return hash640;
	}

	public void setHash640(String hash640) {
		this.hash640 = hash640;
	}

	public long getSize640() {
		return size640;
	}

	public void setSize640(long size640) {
		this.size640 = size640;
	}

	public String getM4aHash() {
		return m4aHash;
	}

	public void setM4aHash(String m4aHash) {
		this.m4aHash = m4aHash;
	}

	public long getM4aSize() {
		return m4aSize;
	}

	public void setM4aSize(long m4aSize) {
		this.m4aSize = m4aSize;
	}

	public String getM4aUrl() {
		return m4aUrl;
	}

	public void setM4aUrl(String m4aUrl) {
		this.m4aUrl = m4aUrl;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMvHashValue() {
		return mvHashValue;
	}

	public String getMvHash() {
		return mvHashValue;
	}

	public void setMvHashValue(String mvHashValue) {
		this.mvHashValue = mvHashValue;
	}

	public void setMvHash(String mvHashValue) {
		this.mvHashValue = mvHashValue;
	}

	public int getMvTrack() {
		return mvTracks;
	}

	public int getMvTracks() {
		return mvTracks;
	}

	public void setMvTrack(int mvTracks) {
		this.mvTracks = mvTracks;
	}

	public void setMvTracks(int mvTracks) {
		this.mvTracks = mvTracks;
	}

	public int getMvType() {
		return mvType;
	}

	public void setMvType(int mvType) {
		this.mvType = mvType;
	}

	public long getMvMatchTime() {
		return mvMatchTime;
	}

	public void setMvMatchTime(long mvMatchTime) {
		this.mvMatchTime = mvMatchTime;
	}

	public int getIsServerHash() {
		return isServerHash;
	}

	public void setIsServerHash(int isServerHash) {
		this.isServerHash = isServerHash;
	}

	public String getAccompanimentHash() {
		return accompanimentHash;
	}

	public void setAccompanimentHash(String accompanimentHash) {
		this.accompanimentHash = accompanimentHash;
	}

	public long getAccompanimentTime() {
		return accompanimentTime;
	}

	public void setAccompanimentTime(long accompanimentTime) {
		this.accompanimentTime = accompanimentTime;
	}

	public int getCharge() {
		return charge;
	}

	public int getChargeFlag() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public int getPrivilege() {
		return privilege;
	}

	public void setPrivilege(int privilege) {
		this.privilege = privilege;
	}

	public long getAlbumAudioId() {
		return albumAudioId;
	}

	public void setAlbumAudioId(long albumAudioId) {
		this.albumAudioId = albumAudioId;
	}

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public int getAudioType() {
		return audioType;
	}

	public void setAudioType(int audioType) {
		this.audioType = audioType;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public int getOriginalType() {
		return originalType;
	}

	public void setOriginalType(int originalType) {
		this.originalType = originalType;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public int getIsPush() {
		return isPush;
	}

	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}

	public long getSecondFileId() {
		return secondFileId;
	}

	public void setSecondFileId(long secondFileId) {
		this.secondFileId = secondFileId;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}

	public String getLocalCacheJson() {
		return localCacheJson;
	}

	public void setLocalCacheJson(String localCacheJson) {
		this.localCacheJson = localCacheJson;
	}

	public String getSongType() {
		return songType;
	}

	public void setSongType(String songType) {
		this.songType = songType;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getBackupHash() {
		return backupHash;
	}

	public void setBackupHash(String backupHash) {
		this.backupHash = backupHash;
	}

	public String getFallbackHash() {
		return fallbackHash;
	}

	public void setFallbackHash(String fallbackHash) {
		this.fallbackHash = fallbackHash;
	}

	public int getCloudHashState() {
		return cloudHashState;
	}

	public void setCloudHashState(int cloudHashState) {
		this.cloudHashState = cloudHashState;
	}

	public int getSongSource() {
		return songSource;
	}

	public int getMusicSource() {
		return songSource;
	}

	public void setSongSource(int songSource) {
		this.songSource = songSource;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setBusinessId(int sourceId) {
		this.sourceId = sourceId;
	}

	public int getSourceCategory() {
		return sourceCategory;
	}

	public void setSourceCategory(int sourceCategory) {
		this.sourceCategory = sourceCategory;
	}

	public String getCloudHash() {
		return cloudHash;
	}

	public void setCloudHash(String cloudHash) {
		this.cloudHash = cloudHash;
	}

	public String getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(String cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getMusicAttribute() {
		return musicAttribute;
	}

	public void setMusicAttribute(int musicAttribute) {
		this.musicAttribute = musicAttribute;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isInfoChecked() {
		return infoChecked;
	}

	public void setInfoChecked(boolean infoChecked) {
		this.infoChecked = infoChecked;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public long getFileSize() {
		// Same field as getSize and getSize128, written by setSize and setFileSize.
		return size;
	}

	/** The song's audio id on the server: its album audio id. */
	public long getAudioId() {
		return albumAudioId;
	}

	public void setModuleId(int moduleId) {
		// Stores the id as decimal text in the module field that getModule returns, so
		// setModuleId(12) gives "12".
		this.module = String.valueOf(moduleId);
	}

	public String getAlbumIdStr() {
		// Zero and negative ids give an empty string rather than "0"; albumId 42 gives "42".
		return albumId > 0 ? String.valueOf(albumId) : "";
	}

	/** The hash that a quality plays or downloads, or null when the song has none of that quality. */
	public String getHashOf(SongQuality quality) {
		// Calling quality.hashOf on null would throw NullPointerException, so a null quality
		// returns null before any call.
		if (quality == null) {
			return null;
		}
		// The four hashes go in this order: m4a, standard, 320 and lossless; SongQuality.hashOf
		// picks among them by its own quality, so this order has to match its parameters.
		return quality.hashOf(m4aHash, hashValue, hash320, sqHash);
	}

	/**
	 * The given quality when the song has a hash for it, else the next lower one that it has;
	 * QUALITY_HIGH when it has none.
	 */
	public SongQuality getFitQuality(SongQuality quality) {
		// Highest quality first, so the walk can only move downward from the asked quality.
		SongQuality[] order = {SongQuality.QUALITY_SUPER, SongQuality.QUALITY_HIGHEST,
				SongQuality.QUALITY_HIGH, SongQuality.QUALITY_LOW};
		// A null quality counts as reached from the start, giving the best quality that has a
		// hash.
		boolean reached = quality == null;
		for (SongQuality q : order) {
			// Once set, reached stays true through |=, so every quality after the asked one is
			// also tried. Example: asking for QUALITY_SUPER on a song whose only hash is for
			// QUALITY_HIGH passes SUPER and HIGHEST as empty and returns HIGH.
			reached |= q == quality;
			if (reached && !TextUtils.isEmpty(getHashOf(q))) {
				return q;
			}
		}
		// Reached when no tried quality has a hash, or when the asked quality is not in the order,
		// since reached then never turns true. Asking for QUALITY_LOW on a song with only a
		// lossless hash also ends here, because the walk never looks upward.
		return SongQuality.QUALITY_HIGH;
	}

	/** Whether the user added the song himself; kept by LocalMusic, which overrides this. */
	public void setUserAdd(boolean userAdd) {
	}

	/**
	 * Writes the same field as setCloudInfo, so getCloudInfo returns this value.
	 */
	public void setCloudData(String cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	/** The size of the file of a quality (0 when unknown). */
	public long getSizeOf(SongQuality quality) {
		// QUALITY_LOW reports m4aSize only when an m4a hash exists. Example: with m4aHash null and
		// size 3500000, QUALITY_LOW falls through and gives 3500000.
		if (quality == SongQuality.QUALITY_LOW && !TextUtils.isEmpty(m4aHash)) {
			return m4aSize;
		}
		if (quality == SongQuality.QUALITY_HIGHEST) {
			return size320;
		}
		if (quality == SongQuality.QUALITY_SUPER) {
			return sqSize;
		}
		// QUALITY_HIGH, a null quality and any quality not tested above land here.
		return size;
	}

	/** The online file of this song at a quality, to play or download. */
	public KGFile toKGFile(SongQuality quality) {
		// Fills a new KGFile on each call; later changes to the file do not reach this song.
		KGFile file = new KGFile();
		// Null when quality is null or the song has no hash of that quality; the file then carries
		// a null hash, and its key starts with "_".
		String hash = getHashOf(quality);
		file.setMusicHash(hash);
		// The same hash serves as both the music hash and the file hash.
		file.setFileHash(hash);
		file.setFileUserKey(buildFileKey(hash, quality));
		// A null quality is recorded as QUALITY_NONE's value, matching what buildFileKey puts in
		// the key.
		file.setQualityType(quality == null ? SongQuality.QUALITY_NONE.getValue() : quality.getValue());
		// getSizeOf gives size for a null quality, so the file size may be non-zero even when the
		// hash is null.
		file.setFileSize(getSizeOf(quality));
		// displayName fills the file's music name and trackName its song name; the fields after
		// these copy straight across.
		file.setMusicName(displayName);
		file.setSinger(artistName);
		file.setSongName(trackName);
		file.setAlbumName(albumName);
		file.setMimeType(mimeType);
		file.setBitrate(bitrate);
		file.setDuration(duration);
		file.setSource(source);
		file.setSourceType(sourceType);
		return file;
	}

	/** The key of a music file: the lower-case hash and the quality value, as "hash_quality". */
	public static String buildFileKey(String hash, SongQuality quality) {
		// Example: hash "AbC1" with a quality whose value is 2 gives "abc1_2"; a null hash gives
		// "_2", and a null quality puts QUALITY_NONE's value after the underscore.
		return (hash == null ? "" : hash.toLowerCase()) + "_" + (quality == null ? SongQuality.QUALITY_NONE.getValue() : quality.getValue());
	}

	/** The key that sorts this song in lists: its display name, lower-cased. */
	public String buildSortKey() {
		// Reads displayName, not the sortKey field, and does not store the result; a null
		// displayName gives an empty string.
		return displayName == null ? "" : displayName.toLowerCase();
	}

	/** A field-by-field copy, or null for null. */
	public static KGMusic copyOf(KGMusic music) {
		if (music == null) {
			return null;
		}
		try {
			// Object.clone copies each field and keeps the runtime class of music; as all fields
			// here are primitives or Strings, the copy shares nothing that can change in place.
			return (KGMusic) music.clone();
		} catch (CloneNotSupportedException e) {
			// Caught so callers get null instead of handling a checked exception.
			return null;
		}
	}

	public KGSong toKGSong() {
		// The conversion itself is done by KGSong.fromKGMusic; toSong makes the same call under
		// another name.
		return KGSong.fromKGMusic(this);
	}

	public KGSong toSong() {
		return toKGSong();
	}

	public static ArrayList<KGMusic> fromKGSongs(List<KGSong> songs) {
		// Always a new list, never null: a null songs gives an empty list and null elements are
		// skipped, so {a, null, b} gives two entries.
		ArrayList<KGMusic> list = new ArrayList<KGMusic>();
		if (songs != null) {
			for (KGSong song : songs) {
				if (song != null) {
					// Each entry is made by the song's own toMusic.
					list.add(song.toMusic());
				}
			}
		}
		return list;
	}

	public static ArrayList<KGMusic> fromSongList(List<KGSong> songs) {
		return fromKGSongs(songs);
	}

	public static ArrayList<KGMusic> fromSongs(List<KGSong> songs) {
		return fromKGSongs(songs);
	}

	public static ArrayList<KGSong> toSongList(List<? extends KGMusic> musics) {
		// Same rules as fromKGSongs in the other direction: null input gives an empty list and
		// null entries are dropped; the wildcard lets lists of subclasses pass in.
		ArrayList<KGSong> list = new ArrayList<KGSong>();
		if (musics != null) {
			for (KGMusic music : musics) {
				if (music != null) {
					list.add(music.toKGSong());
				}
			}
		}
		return list;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, one read per write with the
	 * same type; a field moved, added or skipped on one side shifts every later read. Being
	 * protected, it can be called by a subclass's own Parcel constructor.
	 */
	protected KGMusic(Parcel in) {
		id = in.readLong();
		songId = in.readLong();
		musicId = in.readLong();
		recordId = in.readLong();
		source = in.readString();
		sourceType = in.readString();
		fileName = in.readString();
		displayName = in.readString();
		trackName = in.readString();
		artistName = in.readString();
		artistId = in.readLong();
		albumName = in.readString();
		albumId = in.readLong();
		feeAlbumId = in.readString();
		albumMatchTime = in.readLong();
		trackId = in.readLong();
		genre = in.readString();
		genreId = in.readInt();
		hashValue = in.readString();
		hashType = in.readInt();
		size = in.readLong();
		hash320 = in.readString();
		size320 = in.readLong();
		sqHash = in.readString();
		sqSize = in.readLong();
		hash640 = in.readString();
		size640 = in.readLong();
		m4aHash = in.readString();
		m4aSize = in.readLong();
		m4aUrl = in.readString();
		bitrate = in.readInt();
		duration = in.readLong();
		mimeType = in.readString();
		mvHashValue = in.readString();
		mvTracks = in.readInt();
		mvType = in.readInt();
		mvMatchTime = in.readLong();
		isServerHash = in.readInt();
		accompanimentHash = in.readString();
		accompanimentTime = in.readLong();
		charge = in.readInt();
		feeType = in.readInt();
		privilege = in.readInt();
		albumAudioId = in.readLong();
		mixId = in.readLong();
		payType = in.readInt();
		weight = in.readInt();
		remark = in.readString();
		cid = in.readString();
		topic = in.readString();
		topicUrl = in.readString();
		imgUrl = in.readString();
		addTime = in.readLong();
		module = in.readString();
		audioType = in.readInt();
		sortKey = in.readString();
		isFavorite = in.readInt();
		// Written as 1 or 0; any other int reads back as false.
		blocked = in.readInt() == 1;
		originalType = in.readInt();
		sourcePath = in.readString();
		uploader = in.readString();
		isPush = in.readInt();
		secondFileId = in.readLong();
		smallImg = in.readString();
		localCacheJson = in.readString();
		songType = in.readString();
		flag = in.readInt();
		backupHash = in.readString();
		fallbackHash = in.readString();
		cloudHashState = in.readInt();
		songSource = in.readInt();
		sourceId = in.readInt();
		sourceCategory = in.readInt();
		cloudHash = in.readString();
		cloudInfo = in.readString();
		extraInfo = in.readString();
		musicAttribute = in.readInt();
		playCount = in.readInt();
		// Same 1/0 encoding as blocked.
		infoChecked = in.readInt() == 1;
		fileId = in.readLong();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Declaration order; the Parcel constructor reads in this same order with the same types.
		dest.writeLong(id);
		dest.writeLong(songId);
		dest.writeLong(musicId);
		dest.writeLong(recordId);
		dest.writeString(source);
		dest.writeString(sourceType);
		dest.writeString(fileName);
		dest.writeString(displayName);
		dest.writeString(trackName);
		dest.writeString(artistName);
		dest.writeLong(artistId);
		dest.writeString(albumName);
		dest.writeLong(albumId);
		dest.writeString(feeAlbumId);
		dest.writeLong(albumMatchTime);
		dest.writeLong(trackId);
		dest.writeString(genre);
		dest.writeInt(genreId);
		dest.writeString(hashValue);
		dest.writeInt(hashType);
		dest.writeLong(size);
		dest.writeString(hash320);
		dest.writeLong(size320);
		dest.writeString(sqHash);
		dest.writeLong(sqSize);
		dest.writeString(hash640);
		dest.writeLong(size640);
		dest.writeString(m4aHash);
		dest.writeLong(m4aSize);
		dest.writeString(m4aUrl);
		dest.writeInt(bitrate);
		dest.writeLong(duration);
		dest.writeString(mimeType);
		dest.writeString(mvHashValue);
		dest.writeInt(mvTracks);
		dest.writeInt(mvType);
		dest.writeLong(mvMatchTime);
		dest.writeInt(isServerHash);
		dest.writeString(accompanimentHash);
		dest.writeLong(accompanimentTime);
		dest.writeInt(charge);
		dest.writeInt(feeType);
		dest.writeInt(privilege);
		dest.writeLong(albumAudioId);
		dest.writeLong(mixId);
		dest.writeInt(payType);
		dest.writeInt(weight);
		dest.writeString(remark);
		dest.writeString(cid);
		dest.writeString(topic);
		dest.writeString(topicUrl);
		dest.writeString(imgUrl);
		dest.writeLong(addTime);
		dest.writeString(module);
		dest.writeInt(audioType);
		dest.writeString(sortKey);
		dest.writeInt(isFavorite);
		// blocked goes out as an int, 1 or 0, matching the read side.
		dest.writeInt(blocked ? 1 : 0);
		dest.writeInt(originalType);
		dest.writeString(sourcePath);
		dest.writeString(uploader);
		dest.writeInt(isPush);
		dest.writeLong(secondFileId);
		dest.writeString(smallImg);
		dest.writeString(localCacheJson);
		dest.writeString(songType);
		dest.writeInt(flag);
		dest.writeString(backupHash);
		dest.writeString(fallbackHash);
		dest.writeInt(cloudHashState);
		dest.writeInt(songSource);
		dest.writeInt(sourceId);
		dest.writeInt(sourceCategory);
		dest.writeString(cloudHash);
		dest.writeString(cloudInfo);
		dest.writeString(extraInfo);
		dest.writeInt(musicAttribute);
		dest.writeInt(playCount);
		dest.writeInt(infoChecked ? 1 : 0);
		dest.writeLong(fileId);
	}

	/**
	 * Rebuilds songs from a parcel; createFromParcel always builds a plain KGMusic and reads only
	 * this class's fields.
	 */
	public static final Parcelable.Creator<KGMusic> CREATOR = new Parcelable.Creator<KGMusic>() {
		@Override
		public KGMusic createFromParcel(Parcel in) {
			return new KGMusic(in);
		}

		@Override
		public KGMusic[] newArray(int size) {
			// An array of the given length with every slot null, for the framework to fill.
			return new KGMusic[size];
		}
	};
}
