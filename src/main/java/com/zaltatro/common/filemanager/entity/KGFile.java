/*
 * Holds one file's identity, hashes, paths, source, tags, pinyin and digit names and pricing
 * flags, and copies all of them across processes as a Parcel. Most fields are reached under
 * several getter or setter names that read or write the same field, so the last write under any
 * name is what every name returns. Every field is written and read back in declaration order.
 * songId and maxSpeed have no setter and get a value only from a parcel.
 */
package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file the file manager knows: a row of the file table, plus the download and
 * statistics details that go with it while it is handed between the manager and its callers.
 */
public class KGFile implements Parcelable {

	/**
	 * Returned by getFileId and getId; 0 on a new instance until setFileId runs.
	 */
	private long fileId;
	/**
	 * One key returned under three names: getFileUserKey, getFileKey and getKey.
	 */
	private String fileUserKey;
	/**
	 * fileHash and musicHash are separate fields: getFileHash and getHash return this one, and
	 * getMusicHash and getHashValue return the next.
	 */
	private String fileHash;
	private String musicHash;
	private long fileSize;
	/**
	 * Shared by getExtName and getExtension, and written by setExtName or setExtension.
	 */
	private String extName;
	/**
	 * Written by both setFilePath and setSourcePath, and read back by getFilePath, getPath and
	 * getRealFilePath, so all five name the same path.
	 */
	private String filePath;
	/**
	 * Stored on its own; setting filePath does not update it.
	 */
	private String parentPath;
	private String source;
	private String sourceType;
	private String sourceHash;
	/**
	 * Read through getSourceId and set through setSourceTag.
	 */
	private String sourceTag;
	private String mimeType;
	/**
	 * Shared by getMusicName, getFileName, getName and getDisplayName, and written by setMusicName
	 * or setDisplayName.
	 */
	private String musicName;
	/**
	 * getQualityType and getQuality read this one int; setQualityType and setQuality write it.
	 */
	private int qualityType;
	private int bitrate;
	private int classId;
	private long duration;
	/**
	 * getSinger and getSingerName read it; setSinger and setSingerName write it.
	 */
	private String singer;
	/**
	 * getSongName and getTrackName read it; setSongName and setTrackName write it.
	 */
	private String songName;
	private String albumName;
	/**
	 * getDownloadUrl and getUrl return the same value.
	 */
	private String downloadUrl;
	/**
	 * The pinyin and digit names come in full and Simple pairs for the file, the singer and the
	 * song; each of these twelve fields has one getter, with two setters for the file fields and
	 * three for the singer and song fields.
	 */
	private String filePinyinName;
	private String filePinyinNameSimple;
	private String fileDigitName;
	private String fileDigitNameSimple;
	/**
	 * For example setSingerPinyinName, setPinyinSinger and setSingerPinyin all write this field,
	 * and the last call wins.
	 */
	private String singerPinyinName;
	private String singerPinyinNameSimple;
	private String singerDigitName;
	private String singerDigitNameSimple;
	/**
	 * setSongPinyinName, setPinyinSong and setTrackPinyin all write this field; the song fields
	 * use Track in their other setter names.
	 */
	private String songPinyinName;
	private String songPinyinNameSimple;
	private String songDigitName;
	private String songDigitNameSimple;
	/**
	 * Kept as text, not a number; getAddTime returns it as stored.
	 */
	private String addedTime;
	private int authorId;
	private String thumbnail;
	/**
	 * Read by isFromYueku and written by setFromMusicLibrary.
	 */
	private boolean fromYueku;
	private int nameType;
	/**
	 * No setter: it is 0 on a new instance, and only a parcel read gives it another value.
	 */
	private long songId;
	private String module;
	/**
	 * One int behind getFileClass, getFileType, getFormatType and getMediaType, written by
	 * setFileType or setFlag.
	 */
	private int fileClass;
	/**
	 * Written by setNeedPay and setDownloadFlag; getReferer returns its inverse, so after
	 * setDownloadFlag(true) getReferer gives false.
	 */
	private boolean needPay;
	/**
	 * Written by setUgcUpload and setUserAdd; there is no getter here, so it is only stored and
	 * parceled.
	 */
	private boolean ugcUpload;
	/**
	 * Returned by getChannel.
	 */
	private String feeAlbumId;
	/**
	 * Returned by getSubChannel as a boolean.
	 */
	private boolean privileged;
	/**
	 * Like songId, has no setter and stays 0 unless read from a parcel.
	 */
	private long maxSpeed;
	/**
	 * musicAttribute, statisticsPath and newFile only have setters; they are kept and carried
	 * through the parcel.
	 */
	private int musicAttribute;
	private String statisticsPath;
	private boolean newFile;

	/**
	 * Numbers start at 0, booleans at false and text fields at null, so callers reading a new
	 * instance must handle null strings.
	 */
	public KGFile() {
	}

	public long getFileId() {
		return fileId;
	}

	public long getId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getFileUserKey() {
		return fileUserKey;
	}

	public String getFileKey() {
		return fileUserKey;
	}

	public String getKey() {
		return fileUserKey;
	}

	public void setFileUserKey(String fileUserKey) {
		this.fileUserKey = fileUserKey;
	}

	public String getFileHash() {
		return fileHash;
	}

	public String getHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getMusicHash() {
		return musicHash;
	}

	public String getHashValue() {
		return musicHash;
	}

	public void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getExtName() {
		return extName;
	}

	public String getExtension() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public void setExtension(String extName) {
		this.extName = extName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getPath() {
		return filePath;
	}

	public String getRealFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSourcePath(String filePath) {
		this.filePath = filePath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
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

	public String getSourceHash() {
		return sourceHash;
	}

	public void setSourceHash(String sourceHash) {
		this.sourceHash = sourceHash;
	}

	public String getSourceId() {
		return sourceTag;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMusicName() {
		return musicName;
	}

	public String getFileName() {
		return musicName;
	}

	public String getName() {
		return musicName;
	}

	public String getDisplayName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setDisplayName(String musicName) {
		this.musicName = musicName;
	}

	public int getQualityType() {
		return qualityType;
	}

	public int getQuality() {
		return qualityType;
	}

	public void setQualityType(int qualityType) {
		this.qualityType = qualityType;
	}

	public void setQuality(int qualityType) {
		this.qualityType = qualityType;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getSinger() {
		return singer;
	}

	public String getSingerName() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSingerName(String singer) {
		this.singer = singer;
	}

	public String getSongName() {
		return songName;
	}

	public String getTrackName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setTrackName(String songName) {
		this.songName = songName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFilePinyinName() {
		return filePinyinName;
	}

	public void setFilePinyinName(String filePinyinName) {
		this.filePinyinName = filePinyinName;
	}

	public void setPinyinName(String filePinyinName) {
		this.filePinyinName = filePinyinName;
	}

	public String getFilePinyinNameSimple() {
		return filePinyinNameSimple;
	}

	public void setFilePinyinNameSimple(String filePinyinNameSimple) {
		this.filePinyinNameSimple = filePinyinNameSimple;
	}

	public void setPinyinNameSimple(String filePinyinNameSimple) {
		this.filePinyinNameSimple = filePinyinNameSimple;
	}

	public String getFileDigitName() {
		return fileDigitName;
	}

	public void setFileDigitName(String fileDigitName) {
		this.fileDigitName = fileDigitName;
	}

	public void setDigitName(String fileDigitName) {
		this.fileDigitName = fileDigitName;
	}

	public String getFileDigitNameSimple() {
		return fileDigitNameSimple;
	}

	public void setFileDigitNameSimple(String fileDigitNameSimple) {
		this.fileDigitNameSimple = fileDigitNameSimple;
	}

	public void setDigitNameSimple(String fileDigitNameSimple) {
		this.fileDigitNameSimple = fileDigitNameSimple;
	}

	public String getSingerPinyinName() {
		return singerPinyinName;
	}

	public void setSingerPinyinName(String singerPinyinName) {
		this.singerPinyinName = singerPinyinName;
	}

	public void setPinyinSinger(String singerPinyinName) {
		this.singerPinyinName = singerPinyinName;
	}

	public void setSingerPinyin(String singerPinyinName) {
		this.singerPinyinName = singerPinyinName;
	}

	public String getSingerPinyinNameSimple() {
		return singerPinyinNameSimple;
	}

	public void setSingerPinyinNameSimple(String singerPinyinNameSimple) {
		this.singerPinyinNameSimple = singerPinyinNameSimple;
	}

	public void setPinyinSingerSimple(String singerPinyinNameSimple) {
		this.singerPinyinNameSimple = singerPinyinNameSimple;
	}

	public void setSingerPinyinSimple(String singerPinyinNameSimple) {
		this.singerPinyinNameSimple = singerPinyinNameSimple;
	}

	public String getSingerDigitName() {
		return singerDigitName;
	}

	public void setSingerDigitName(String singerDigitName) {
		this.singerDigitName = singerDigitName;
	}

	public void setDigitSinger(String singerDigitName) {
		this.singerDigitName = singerDigitName;
	}

	public void setSingerDigit(String singerDigitName) {
		this.singerDigitName = singerDigitName;
	}

	public String getSingerDigitNameSimple() {
		return singerDigitNameSimple;
	}

	public void setSingerDigitNameSimple(String singerDigitNameSimple) {
		this.singerDigitNameSimple = singerDigitNameSimple;
	}

	public void setDigitSingerSimple(String singerDigitNameSimple) {
		this.singerDigitNameSimple = singerDigitNameSimple;
	}

	public void setSingerDigitSimple(String singerDigitNameSimple) {
		this.singerDigitNameSimple = singerDigitNameSimple;
	}

	public String getSongPinyinName() {
		return songPinyinName;
	}

	public void setSongPinyinName(String songPinyinName) {
		this.songPinyinName = songPinyinName;
	}

	public void setPinyinSong(String songPinyinName) {
		this.songPinyinName = songPinyinName;
	}

	public void setTrackPinyin(String songPinyinName) {
		this.songPinyinName = songPinyinName;
	}

	public String getSongPinyinNameSimple() {
		return songPinyinNameSimple;
	}

	public void setSongPinyinNameSimple(String songPinyinNameSimple) {
		this.songPinyinNameSimple = songPinyinNameSimple;
	}

	public void setPinyinSongSimple(String songPinyinNameSimple) {
		this.songPinyinNameSimple = songPinyinNameSimple;
	}

	public void setTrackPinyinSimple(String songPinyinNameSimple) {
		this.songPinyinNameSimple = songPinyinNameSimple;
	}

	public String getSongDigitName() {
		return songDigitName;
	}

	public void setSongDigitName(String songDigitName) {
		this.songDigitName = songDigitName;
	}

	public void setDigitSong(String songDigitName) {
		this.songDigitName = songDigitName;
	}

	public void setTrackDigit(String songDigitName) {
		this.songDigitName = songDigitName;
	}

	public String getSongDigitNameSimple() {
		return songDigitNameSimple;
	}

	public void setSongDigitNameSimple(String songDigitNameSimple) {
		this.songDigitNameSimple = songDigitNameSimple;
	}

	public void setDigitSongSimple(String songDigitNameSimple) {
		this.songDigitNameSimple = songDigitNameSimple;
	}

	public void setTrackDigitSimple(String songDigitNameSimple) {
		this.songDigitNameSimple = songDigitNameSimple;
	}

	public String getAddTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isFromYueku() {
		return fromYueku;
	}

	public void setFromMusicLibrary(boolean fromYueku) {
		this.fromYueku = fromYueku;
	}

	public int getNameType() {
		return nameType;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

	public long getSongId() {
		return songId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public int getFileClass() {
		return fileClass;
	}

	public int getFileType() {
		return fileClass;
	}

	public int getFormatType() {
		return fileClass;
	}

	public int getMediaType() {
		return fileClass;
	}

	public void setFileType(int fileClass) {
		this.fileClass = fileClass;
	}

	public void setFlag(int fileClass) {
		this.fileClass = fileClass;
	}

	public boolean isNeedPay() {
		return needPay;
	}

	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}

	public void setDownloadFlag(boolean needPay) {
		this.needPay = needPay;
	}

	public void setUgcUpload(boolean ugcUpload) {
		this.ugcUpload = ugcUpload;
	}

	public void setUserAdd(boolean ugcUpload) {
		this.ugcUpload = ugcUpload;
	}

	public String getChannel() {
		return feeAlbumId;
	}

	public void setFeeAlbumId(String feeAlbumId) {
		this.feeAlbumId = feeAlbumId;
	}

	public boolean getSubChannel() {
		return privileged;
	}

	public void setPrivileged(boolean privileged) {
		this.privileged = privileged;
	}

	public long getMaxSpeed() {
		return maxSpeed;
	}

	public void setMusicAttribute(int musicAttribute) {
		this.musicAttribute = musicAttribute;
	}

	public void setStatisticsPath(String statisticsPath) {
		this.statisticsPath = statisticsPath;
	}

	public void setNewFile(boolean newFile) {
		this.newFile = newFile;
	}

	/**
	 * A file is free unless it has been marked as needing payment.
	 */
	public boolean getReferer() {
		return !needPay;
	}

	protected KGFile(Parcel in) {
		// Reads every field in declaration order, matching writeToParcel one for one; adding,
		// removing or moving a field on one side only makes every later value misread.
		fileId = in.readLong();
		fileUserKey = in.readString();
		fileHash = in.readString();
		musicHash = in.readString();
		fileSize = in.readLong();
		extName = in.readString();
		filePath = in.readString();
		parentPath = in.readString();
		source = in.readString();
		sourceType = in.readString();
		sourceHash = in.readString();
		sourceTag = in.readString();
		mimeType = in.readString();
		musicName = in.readString();
		qualityType = in.readInt();
		bitrate = in.readInt();
		classId = in.readInt();
		duration = in.readLong();
		singer = in.readString();
		songName = in.readString();
		albumName = in.readString();
		downloadUrl = in.readString();
		filePinyinName = in.readString();
		filePinyinNameSimple = in.readString();
		fileDigitName = in.readString();
		fileDigitNameSimple = in.readString();
		singerPinyinName = in.readString();
		singerPinyinNameSimple = in.readString();
		singerDigitName = in.readString();
		singerDigitNameSimple = in.readString();
		songPinyinName = in.readString();
		songPinyinNameSimple = in.readString();
		songDigitName = in.readString();
		songDigitNameSimple = in.readString();
		addedTime = in.readString();
		authorId = in.readInt();
		thumbnail = in.readString();
		// Booleans are stored as ints, written as 1 or 0; any nonzero value reads back as true.
		fromYueku = in.readInt() != 0;
		nameType = in.readInt();
		// songId, like maxSpeed below, gets its value only here, from whatever the writing side
		// held.
		songId = in.readLong();
		module = in.readString();
		fileClass = in.readInt();
		needPay = in.readInt() != 0;
		ugcUpload = in.readInt() != 0;
		feeAlbumId = in.readString();
		privileged = in.readInt() != 0;
		maxSpeed = in.readLong();
		musicAttribute = in.readInt();
		statisticsPath = in.readString();
		newFile = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		// 0: no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes all fields in declaration order; the Parcel constructor must read them back in
		// the same order.
		dest.writeLong(fileId);
		dest.writeString(fileUserKey);
		dest.writeString(fileHash);
		dest.writeString(musicHash);
		dest.writeLong(fileSize);
		dest.writeString(extName);
		dest.writeString(filePath);
		dest.writeString(parentPath);
		dest.writeString(source);
		dest.writeString(sourceType);
		dest.writeString(sourceHash);
		dest.writeString(sourceTag);
		dest.writeString(mimeType);
		dest.writeString(musicName);
		dest.writeInt(qualityType);
		dest.writeInt(bitrate);
		dest.writeInt(classId);
		dest.writeLong(duration);
		dest.writeString(singer);
		dest.writeString(songName);
		dest.writeString(albumName);
		dest.writeString(downloadUrl);
		dest.writeString(filePinyinName);
		dest.writeString(filePinyinNameSimple);
		dest.writeString(fileDigitName);
		dest.writeString(fileDigitNameSimple);
		dest.writeString(singerPinyinName);
		dest.writeString(singerPinyinNameSimple);
		dest.writeString(singerDigitName);
		dest.writeString(singerDigitNameSimple);
		dest.writeString(songPinyinName);
		dest.writeString(songPinyinNameSimple);
		dest.writeString(songDigitName);
		dest.writeString(songDigitNameSimple);
		dest.writeString(addedTime);
		dest.writeInt(authorId);
		dest.writeString(thumbnail);
		dest.writeInt(fromYueku ? 1 : 0);
		dest.writeInt(nameType);
		dest.writeLong(songId);
		dest.writeString(module);
		dest.writeInt(fileClass);
		dest.writeInt(needPay ? 1 : 0);
		dest.writeInt(ugcUpload ? 1 : 0);
		dest.writeString(feeAlbumId);
		dest.writeInt(privileged ? 1 : 0);
		dest.writeLong(maxSpeed);
		dest.writeInt(musicAttribute);
		dest.writeString(statisticsPath);
		dest.writeInt(newFile ? 1 : 0);
	}

	/**
	 * Android builds instances from a parcel through this field; newArray gives an array of nulls.
	 */
	public static final Creator<KGFile> CREATOR = new Creator<KGFile>() {
		@Override
		public KGFile createFromParcel(Parcel in) {
			return new KGFile(in);
		}

		@Override
		public KGFile[] newArray(int size) {
			return new KGFile[size];
		}
	};
}
