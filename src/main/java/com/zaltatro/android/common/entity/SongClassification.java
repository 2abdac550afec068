/*
 * A mutable record filled field by field through getters and setters. Several fields have a second
 * setter name that writes the same field: setDisplayName for name, setPath for folderPath, four
 * ...Name setters for the singer fields, and setCount for songCount. compareWith orders groups by
 * nameType, then namePinyin, then name, and uses the private null-tolerant compare for both string
 * keys. No method derives one field from another, so each pinyin and digit field holds exactly
 * what the caller stored.
 */
package com.zaltatro.android.common.entity;

/**
 * One group of the local songs as the local music screens list them: a singer, an album or a
 * folder, with its name in pinyin and digit forms for sorting and searching, and its song count.
 * The name type tells a name in letters from one in other characters.
 */
public class SongClassification {
	protected long id;
	protected String name;
	protected String fileName;
	protected long fileId;
	protected int playlistId;
	/**
	 * Primary key of compareWith; any int works, and the smaller value sorts first.
	 */
	protected int nameType;
	protected String namePinyin;
	protected String namePinyinSimple;
	protected String nameDigit;
	protected String nameDigitSimple;
	protected String folderName;
	protected String folderPath;
	protected long albumId;
	protected String albumName;
	protected String albumIcon;
	protected String albumArtist;
	protected String albumPinying;
	protected String albumPinyingSimple;
	protected String albumDigit;
	protected String albumDigitSimple;
	protected String publishTime;
	protected int trackNumber;
	protected int type;
	protected long oid;
	protected long orid;
	protected String singer;
	protected String singerPinyin;
	protected String singerPinyinSimple;
	protected String singerDigit;
	protected String singerDigitSimple;
	protected int songCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The int overload widens to long, so setId(5) and setId(5L) store the same id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes the same field as setName.
	 */
	public void setDisplayName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getNameType() {
		return nameType;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getNamePinyinSimple() {
		return namePinyinSimple;
	}

	public void setNamePinyinSimple(String namePinyinSimple) {
		this.namePinyinSimple = namePinyinSimple;
	}

	public String getNameDigit() {
		return nameDigit;
	}

	public void setNameDigit(String nameDigit) {
		this.nameDigit = nameDigit;
	}

	public String getNameDigitSimple() {
		return nameDigitSimple;
	}

	public void setNameDigitSimple(String nameDigitSimple) {
		this.nameDigitSimple = nameDigitSimple;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * Writes the same field as setFolderPath.
	 */
	public void setPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumIcon() {
		return albumIcon;
	}

	public void setAlbumIcon(String albumIcon) {
		this.albumIcon = albumIcon;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public String getAlbumPinying() {
		return albumPinying;
	}

	public void setAlbumPinying(String albumPinying) {
		this.albumPinying = albumPinying;
	}

	public String getAlbumPinyingSimple() {
		return albumPinyingSimple;
	}

	public void setAlbumPinyingSimple(String albumPinyingSimple) {
		this.albumPinyingSimple = albumPinyingSimple;
	}

	public String getAlbumDigit() {
		return albumDigit;
	}

	public void setAlbumDigit(String albumDigit) {
		this.albumDigit = albumDigit;
	}

	public String getAlbumDigitSimple() {
		return albumDigitSimple;
	}

	public void setAlbumDigitSimple(String albumDigitSimple) {
		this.albumDigitSimple = albumDigitSimple;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getOid() {
		return oid;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}

	public long getOrid() {
		return orid;
	}

	public void setOrid(long orid) {
		this.orid = orid;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSingerPinyin() {
		return singerPinyin;
	}

	public void setSingerPinyin(String singerPinyin) {
		this.singerPinyin = singerPinyin;
	}

	/**
	 * This setter and the three ...Name setters below share their names with PlaylistMusic's
	 * singer setters. Here they write singerPinyin, singerPinyinSimple, singerDigit and
	 * singerDigitSimple.
	 */
	public void setSingerPinyinName(String singerPinyin) {
		this.singerPinyin = singerPinyin;
	}

	public String getSingerPinyinSimple() {
		return singerPinyinSimple;
	}

	public void setSingerPinyinSimple(String singerPinyinSimple) {
		this.singerPinyinSimple = singerPinyinSimple;
	}

	public void setSingerPinyinNameSimple(String singerPinyinSimple) {
		this.singerPinyinSimple = singerPinyinSimple;
	}

	public String getSingerDigit() {
		return singerDigit;
	}

	public void setSingerDigit(String singerDigit) {
		this.singerDigit = singerDigit;
	}

	public void setSingerDigitName(String singerDigit) {
		this.singerDigit = singerDigit;
	}

	public String getSingerDigitSimple() {
		return singerDigitSimple;
	}

	public void setSingerDigitSimple(String singerDigitSimple) {
		this.singerDigitSimple = singerDigitSimple;
	}

	public void setSingerDigitNameSimple(String singerDigitSimple) {
		this.singerDigitSimple = singerDigitSimple;
	}

	public int getSongCount() {
		return songCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	/**
	 * Writes the same field as setSongCount.
	 */
	public void setCount(int songCount) {
		this.songCount = songCount;
	}

	/**
	 * A null count is stored as 0; an int literal such as setCount(5) picks the int overload
	 * instead.
	 */
	public void setCount(Integer songCount) {
		this.songCount = songCount == null ? 0 : songCount;
	}

	/** By name type first, then by pinyin name, then by name. */
	public int compareWith(SongClassification other) {
		// other must not be null, because its fields are read directly. nameType is compared with
		// < rather than by subtraction, so extreme values cannot overflow. For example, nameType 0
		// against 1 returns -1 whatever the names are.
		if (nameType != other.nameType) {
			return nameType < other.nameType ? -1 : 1;
		}
		// The pinyin decides only when the nameTypes match, and the name breaks a pinyin tie. For
		// example, pinyin "abc" and "ABC" compare equal ignoring case, so the two names decide the
		// order.
		int c = compare(namePinyin, other.namePinyin);
		return c != 0 ? c : compare(name, other.name);
	}

	/**
	 * A null sorts before any non-null string, including "", and two nulls are equal. Non-null
	 * strings compare ignoring case, so "b" against "A" gives a positive value.
	 */
	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}
}
