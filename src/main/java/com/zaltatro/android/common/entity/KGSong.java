/*
 * KGSong is a mutable holder for one song's metadata: titles, ids, per-quality hashes and sizes,
 * fee bits and list and download state. Callers fill it either field by field through the setters
 * or in one step through fromKGMusic. They read it back as strings, as a chosen quality hash, as a
 * KGFile for scanned files, or as a KGMusic through toMusic. The private Parcel constructor and
 * writeToParcel carry every field across processes, and they stay correct only while both walk the
 * fields in the same order. getNearestSongQuality builds on getHashOf, so the quality fallback
 * depends on which hash fields are non-empty.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * A song as the lists, the player queue and the download paths hand it on. The fields follow the
 * columns of the song tables (hashValue, hash_320, sq_hash, m4a_hash, their sizes, ...).
 * toMusic() and fromKGMusic(KGMusic) convert to and from the stored KGMusic form.
 */
public class KGSong implements Parcelable, Cloneable {
	/**
	 * A round trip through toMusic and fromKGMusic keeps only the fields both methods copy. For
	 * example filePath, pinyinName and songQuality come back as null or 0, because fromKGMusic
	 * starts from new KGSong(source) and never sets them.
	 */
	private String accompanimentHash;
	private long accompanimentTime;
	private long albumId;
	private String albumName;
	private String allArtistName;
	private long artistId;
	private String artistName;
	/**
	 * Kept as an int even though setAuthorId takes a long, so a long id beyond the int range is
	 * narrowed by the cast there.
	 */
	private int authorId;
	private int bitrate;
	/**
	 * Holds the privilege bit fields that setMusicCharge packs. setCharge and fromKGMusic replace
	 * the whole value, including those bits.
	 */
	private int charge;
	private String displayName;
	private long duration;
	private String extName;
	private String feeAlbumId;
	private int feeType;
	private long fileId;
	private String filePath;
	private String genre;
	private int hashType;
	private String hashValue;
	private String hash_320;
	private long id;
	private int inList;
	private String m4aHash;
	private long m4aSize;
	private String m4aUrl;
	private String mimeType;
	private String mvHashValue;
	private long mvMatchTime;
	private int mvTracks;
	private int mvType;
	private int netType;
	private String originalFileName;
	private String pinyinName;
	private long size;
	private long size_320;
	private int songQuality;
	private int songSource;
	private String songType;
	private String source;
	private String sourceHash;
	private String sourceType;
	private String sqHash;
	private long sqSize;
	private long trackId;
	private String trackName;
	private int type;
	/**
	 * No setter exists for cloud, allArtistName, fileId, songType or sourceHash in this class, so
	 * outside the Parcel constructor they keep their defaults of false, null or 0.
	 */
	private boolean cloud;
	/**
	 * The fields from here to topic have setters but no getters. They are read only by
	 * writeToParcel, by toScanFile (parentPath, pinyinNameSimple, digitName, digitNameSimple) and
	 * by toMusic (imgUrl, topic).
	 */
	private long addtime;
	private String behavior;
	private String digitName;
	private String digitNameSimple;
	private int downloadState;
	private boolean downloaded;
	private int extra;
	private String fullName;
	private boolean hasMV;
	private int has_accompany;
	private String imgUrl;
	private String parentPath;
	private String pinyinNameSimple;
	private int playCount;
	private int playlistId;
	private int qualityFeeSource;
	private int specialId;
	private int sysid;
	private String topic;
	private int highlightColor;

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

	public long getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAllArtistName() {
		return allArtistName;
	}

	public long getArtistId() {
		return artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public int getAuthorId() {
		return authorId;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getFeeAlbumId() {
		return feeAlbumId;
	}

	public void setFeeAlbumId(String feeAlbumId) {
		this.feeAlbumId = feeAlbumId;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public long getFileId() {
		return fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public int getHashType() {
		return hashType;
	}

	public void setHashType(int hashType) {
		this.hashType = hashType;
	}

	public String getHashValue() {
		return hashValue;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}

	public String getHash_320() {
		return hash_320;
	}

	public void setHash_320(String hash_320) {
		this.hash_320 = hash_320;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getInList() {
		return inList;
	}

	public void setInList(int inList) {
		this.inList = inList;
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

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMvHashValue() {
		return mvHashValue;
	}

	public void setMvHashValue(String mvHashValue) {
		this.mvHashValue = mvHashValue;
	}

	public long getMvMatchTime() {
		return mvMatchTime;
	}

	public void setMvMatchTime(long mvMatchTime) {
		this.mvMatchTime = mvMatchTime;
	}

	public int getMvTracks() {
		return mvTracks;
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

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize_320() {
		return size_320;
	}

	public void setSize_320(long size_320) {
		this.size_320 = size_320;
	}

	public int getSongQuality() {
		return songQuality;
	}

	public void setSongQuality(int songQuality) {
		this.songQuality = songQuality;
	}

	public int getSongSource() {
		return songSource;
	}

	public void setSongSource(int songSource) {
		this.songSource = songSource;
	}

	public String getSongType() {
		return songType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceHash() {
		return sourceHash;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSqHash() {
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

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isCloud() {
		return cloud;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	public void setDigitName(String digitName) {
		this.digitName = digitName;
	}

	public void setDigitNameSimple(String digitNameSimple) {
		this.digitNameSimple = digitNameSimple;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setHasMV(boolean hasMV) {
		this.hasMV = hasMV;
	}

	public void setHas_accompany(int has_accompany) {
		this.has_accompany = has_accompany;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public void setPinyinNameSimple(String pinyinNameSimple) {
		this.pinyinNameSimple = pinyinNameSimple;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public void setQualityFeeSource(int qualityFeeSource) {
		this.qualityFeeSource = qualityFeeSource;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public void setSysid(int sysid) {
		this.sysid = sysid;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * The only public constructor sets just the source, so every other field starts at null, 0 or
	 * false until a setter or fromKGMusic fills it.
	 */
	public KGSong(String source) {
		this.source = source;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	/**
	 * The cast keeps only the low 32 bits, so 4294967297L is stored as 1.
	 */
	public void setAuthorId(long authorId) {
		this.authorId = (int) authorId;
	}

	public void setM4aUrl(String m4aUrl) {
		this.m4aUrl = m4aUrl;
	}

	/**
	 * Each size string formats one field: size here, m4aSize, size_320 for the high string and
	 * sqSize for lossless. A size of 0 gives "0.0M".
	 */
	public String getSizeString() {
		return formatSize(size);
	}

	public String getM4aSizeString() {
		return formatSize(m4aSize);
	}

	public String getHighSizeString() {
		return formatSize(size_320);
	}

	public String getSqSizeString() {
		return formatSize(sqSize);
	}

	/** Bytes as megabytes with one decimal, for example 4718592 gives "4.5M". */
	private static String formatSize(long bytes) {
		// Locale.US keeps the decimal point a dot whatever the device locale is. The division is
		// in float and %.1f rounds, so 1100000 bytes is about 1.049 and prints "1.0M".
		return String.format(java.util.Locale.US, "%.1fM", bytes / 1024f / 1024f);
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	/**
	 * Packs the three privileges into the charge bits: 2 bits each, the normal quality at bit 2,
	 * 320 at bit 6 and lossless at bit 10 (the masks 12, 192 and 3072 that the callers test).
	 */
	public void setMusicCharge(int privilege, int privilege320, int privilegeSq) {
		// Assigning rather than OR-ing clears every other bit of charge. Each privilege is masked
		// to two bits first, so 5 counts as 1. For example privileges 1, 2 and 3 give 4 | 128 |
		// 3072 = 3204.
		charge = ((privilege & 3) << 2) | ((privilege320 & 3) << 6) | ((privilegeSq & 3) << 10);
	}

	/** The hash that a quality downloads, or null when the song has none of that quality. */
	public String getHashOf(SongQuality quality) {
		// Guards the call below, which would otherwise be made on a null quality.
		if (quality == null) {
			return null;
		}
		// Passes the four hashes in the order m4a, normal, 320, lossless, so this order has to
		// match the parameter order of SongQuality.hashOf.
		return quality.hashOf(m4aHash, hashValue, hash_320, sqHash);
	}

	/**
	 * The given quality when the song has a hash for it, else the next lower one that it has;
	 * QUALITY_HIGH when it has none.
	 */
	public SongQuality getNearestSongQuality(SongQuality quality) {
		// The qualities run from best to worst, so the search can only step downward from the
		// requested one and never returns a better quality than asked.
		SongQuality[] order = {SongQuality.QUALITY_SUPER, SongQuality.QUALITY_HIGHEST,
				SongQuality.QUALITY_HIGH, SongQuality.QUALITY_LOW};
		// If the requested quality is null or not in the array, reached never turns true and the
		// method falls through to QUALITY_HIGH.
		boolean reached = false;
		for (SongQuality q : order) {
			// The OR keeps reached true once the requested quality is passed, so every lower
			// quality is also tested. For example, asking for QUALITY_HIGHEST skips QUALITY_SUPER
			// even when it has a hash, then tries HIGHEST, HIGH and LOW in turn.
			reached |= q == quality;
			if (reached && !TextUtils.isEmpty(getHashOf(q))) {
				return q;
			}
		}
		// Returned even when the song has no hash for QUALITY_HIGH either, so callers still have
		// to check getHashOf on the result.
		return SongQuality.QUALITY_HIGH;
	}

	/** Two rows are copies of one song when their display names match, case and spaces aside. */
	public static boolean isTheSong(KGSong a, KGSong b) {
		// A null song or a null or empty name means no match, so two songs without names never
		// count as the same.
		if (a == null || b == null || TextUtils.isEmpty(a.getDisplayName())
				|| TextUtils.isEmpty(b.getDisplayName())) {
			return false;
		}
		// trim only removes leading and trailing whitespace, so "A  B" and "A B" still differ.
		return a.getDisplayName().trim().equalsIgnoreCase(b.getDisplayName().trim());
	}

	/**
	 * The music argument is dereferenced right away, so it must not be null. Fields with no
	 * KGMusic counterpart here, such as filePath and songQuality, stay at their defaults.
	 */
	public static KGSong fromKGMusic(KGMusic music) {
		KGSong song = new KGSong(music.getSource());
		song.setId(music.getSongId());
		song.setDisplayName(music.getDisplayName());
		song.setTrackName(music.getTrackName());
		song.setArtistName(music.getArtistName());
		song.setAlbumName(music.getAlbumName());
		song.setAlbumId(music.getAlbumId());
		song.setArtistId(music.getArtistId());
		song.setTrackId(music.getTrackId());
		song.setGenre(music.getGenre());
		song.setHashValue(music.getHashValue());
		song.setHashType(music.getHashType());
		song.setSize(music.getSize());
		song.setBitrate(music.getBitrate());
		song.setDuration(music.getDuration());
		song.setM4aHash(music.getM4aHash());
		song.setM4aSize(music.getM4aSize());
		song.setM4aUrl(music.getM4aUrl());
		song.setHash_320(music.getHash320());
		song.setSize_320(music.getSize320());
		song.setSqHash(music.getSqHash());
		song.setSqSize(music.getSqSize());
		song.setMvHashValue(music.getMvHashValue());
		song.setMvTracks(music.getMvTrack());
		song.setMvType(music.getMvType());
		song.setMvMatchTime(music.getMvMatchTime());
		song.setAccompanimentHash(music.getAccompanimentHash());
		song.setAccompanimentTime(music.getAccompanimentTime());
		song.setCharge(music.getCharge());
		song.setFeeType(music.getFeeType());
		song.setMimeType(music.getMimeType());
		song.setSourceType(music.getSourceType());
		song.setImgUrl(music.getImgUrl());
		song.setTopic(music.getTopic());
		// Goes through setAuthorId(long), which narrows the value to an int.
		song.setAuthorId(music.getAuthorId());
		return song;
	}

	/** The file record of a song the scanner found on the device, under the given song name. */
	public KGFile toScanFile(String songName) {
		// The file takes its size and hash from the normal-quality fields (size, hashValue) and
		// not the 320 or lossless ones. The song name comes from the argument, while displayName
		// becomes the music name.
		KGFile file = new KGFile();
		file.setFilePath(filePath);
		file.setParentPath(parentPath);
		file.setFileSize(size);
		file.setExtName(extName);
		file.setMimeType(mimeType);
		file.setMusicName(displayName);
		file.setMusicHash(hashValue);
		file.setQualityType(songQuality);
		file.setBitrate(bitrate);
		file.setDuration(duration);
		file.setSinger(artistName);
		file.setSongName(songName);
		file.setAlbumName(albumName);
		file.setPinyinName(pinyinName);
		file.setPinyinNameSimple(pinyinNameSimple);
		file.setDigitName(digitName);
		file.setDigitNameSimple(digitNameSimple);
		file.setSource(source);
		return file;
	}

	/**
	 * Copies the same fields that fromKGMusic reads, so the two methods have to change together
	 * for a field to survive a round trip.
	 */
	public KGMusic toMusic() {
		KGMusic music = new KGMusic(source);
		music.setSongId(id);
		music.setDisplayName(displayName);
		music.setTrackName(trackName);
		music.setArtistName(artistName);
		music.setAlbumName(albumName);
		music.setAlbumId(albumId);
		music.setArtistId(artistId);
		music.setTrackId(trackId);
		music.setGenre(genre);
		music.setHashValue(hashValue);
		music.setHashType(hashType);
		music.setSize(size);
		music.setBitrate(bitrate);
		music.setDuration(duration);
		music.setM4aHash(m4aHash);
		music.setM4aSize(m4aSize);
		music.setM4aUrl(m4aUrl);
		music.setHash320(hash_320);
		music.setSize320(size_320);
		music.setSqHash(sqHash);
		music.setSqSize(sqSize);
		music.setMvHashValue(mvHashValue);
		music.setMvTrack(mvTracks);
		music.setMvType(mvType);
		music.setMvMatchTime(mvMatchTime);
		music.setAccompanimentHash(accompanimentHash);
		music.setAccompanimentTime(accompanimentTime);
		music.setCharge(charge);
		music.setFeeType(feeType);
		music.setMimeType(mimeType);
		music.setSourceType(sourceType);
		music.setImgUrl(imgUrl);
		music.setTopic(topic);
		music.setAuthorId(authorId);
		return music;
	}

	@Override
	public KGSong clone() {
		try {
			// Object.clone makes a field-by-field copy. Because every field is a primitive or an
			// immutable String, the copy shares nothing that can change under the original.
			return (KGSong) super.clone();
		} catch (CloneNotSupportedException e) {
			// Since KGSong implements Cloneable, super.clone does not throw here, and this branch
			// only satisfies the checked exception.
			return null;
		}
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
	 * moved on one side without the other shifts every later read and mixes up the values.
	 */
	private KGSong(Parcel in) {

		accompanimentHash = in.readString();
		accompanimentTime = in.readLong();
		albumId = in.readLong();
		albumName = in.readString();
		allArtistName = in.readString();
		artistId = in.readLong();
		artistName = in.readString();
		authorId = in.readInt();
		bitrate = in.readInt();
		charge = in.readInt();
		displayName = in.readString();
		duration = in.readLong();
		extName = in.readString();
		feeAlbumId = in.readString();
		feeType = in.readInt();
		fileId = in.readLong();
		filePath = in.readString();
		genre = in.readString();
		hashType = in.readInt();
		hashValue = in.readString();
		hash_320 = in.readString();
		id = in.readLong();
		inList = in.readInt();
		m4aHash = in.readString();
		m4aSize = in.readLong();
		m4aUrl = in.readString();
		mimeType = in.readString();
		mvHashValue = in.readString();
		mvMatchTime = in.readLong();
		mvTracks = in.readInt();
		mvType = in.readInt();
		netType = in.readInt();
		originalFileName = in.readString();
		pinyinName = in.readString();
		size = in.readLong();
		size_320 = in.readLong();
		songQuality = in.readInt();
		songSource = in.readInt();
		songType = in.readString();
		source = in.readString();
		sourceHash = in.readString();
		sourceType = in.readString();
		sqHash = in.readString();
		sqSize = in.readLong();
		trackId = in.readLong();
		trackName = in.readString();
		type = in.readInt();
		// Booleans travel as ints, and any value other than 1 reads back as false.
		cloud = in.readInt() == 1;
		addtime = in.readLong();
		behavior = in.readString();
		digitName = in.readString();
		digitNameSimple = in.readString();
		downloadState = in.readInt();
		downloaded = in.readInt() == 1;
		extra = in.readInt();
		fullName = in.readString();
		hasMV = in.readInt() == 1;
		has_accompany = in.readInt();
		imgUrl = in.readString();
		parentPath = in.readString();
		pinyinNameSimple = in.readString();
		playCount = in.readInt();
		playlistId = in.readInt();
		qualityFeeSource = in.readInt();
		specialId = in.readInt();
		sysid = in.readInt();
		topic = in.readString();
		highlightColor = in.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because the song writes no file descriptors into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order here is the contract that the Parcel constructor reads back, so any
		// change here needs the same change there.
		dest.writeString(accompanimentHash);
		dest.writeLong(accompanimentTime);
		dest.writeLong(albumId);
		dest.writeString(albumName);
		dest.writeString(allArtistName);
		dest.writeLong(artistId);
		dest.writeString(artistName);
		dest.writeInt(authorId);
		dest.writeInt(bitrate);
		dest.writeInt(charge);
		dest.writeString(displayName);
		dest.writeLong(duration);
		dest.writeString(extName);
		dest.writeString(feeAlbumId);
		dest.writeInt(feeType);
		dest.writeLong(fileId);
		dest.writeString(filePath);
		dest.writeString(genre);
		dest.writeInt(hashType);
		dest.writeString(hashValue);
		dest.writeString(hash_320);
		dest.writeLong(id);
		dest.writeInt(inList);
		dest.writeString(m4aHash);
		dest.writeLong(m4aSize);
		dest.writeString(m4aUrl);
		dest.writeString(mimeType);
		dest.writeString(mvHashValue);
		dest.writeLong(mvMatchTime);
		dest.writeInt(mvTracks);
		dest.writeInt(mvType);
		dest.writeInt(netType);
		dest.writeString(originalFileName);
		dest.writeString(pinyinName);
		dest.writeLong(size);
		dest.writeLong(size_320);
		dest.writeInt(songQuality);
		dest.writeInt(songSource);
		dest.writeString(songType);
		dest.writeString(source);
		dest.writeString(sourceHash);
		dest.writeString(sourceType);
		dest.writeString(sqHash);
		dest.writeLong(sqSize);
		dest.writeLong(trackId);
		dest.writeString(trackName);
		dest.writeInt(type);
		// Written as 1 or 0 to pair with the == 1 test in the Parcel constructor.
		dest.writeInt(cloud ? 1 : 0);
		dest.writeLong(addtime);
		dest.writeString(behavior);
		dest.writeString(digitName);
		dest.writeString(digitNameSimple);
		dest.writeInt(downloadState);
		dest.writeInt(downloaded ? 1 : 0);
		dest.writeInt(extra);
		dest.writeString(fullName);
		dest.writeInt(hasMV ? 1 : 0);
		dest.writeInt(has_accompany);
		dest.writeString(imgUrl);
		dest.writeString(parentPath);
		dest.writeString(pinyinNameSimple);
		dest.writeInt(playCount);
		dest.writeInt(playlistId);
		dest.writeInt(qualityFeeSource);
		dest.writeInt(specialId);
		dest.writeInt(sysid);
		dest.writeString(topic);
		dest.writeInt(highlightColor);
	}

	/**
	 * Android finds this field through reflection, so it must stay public, static, final and named
	 * CREATOR for KGSong to be read back from a Parcel.
	 */
	public static final Parcelable.Creator<KGSong> CREATOR = new Parcelable.Creator<KGSong>() {
		@Override
		public KGSong createFromParcel(Parcel in) {
			// Goes through the private constructor, which reads the fields in the order
			// writeToParcel wrote them.
			return new KGSong(in);
		}

		@Override
		public KGSong[] newArray(int size) {
			// The new array holds only nulls, and the Parcel fills its slots afterwards.
			return new KGSong[size];
		}
	};
}
