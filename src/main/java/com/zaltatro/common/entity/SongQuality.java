package com.zaltatro.common.entity;

/**
 * The qualities a song comes in, from the small m4a (LOW) through the standard (HIGH) and the 320k
 * (HIGHEST) file to the lossless one (SUPER). STANDARD is the fee code's name for a standard file
 * asked for as such. The value is what the song tables and download tasks
 * store; fromValue and fromType read it back.
 */
public enum SongQuality {
	QUALITY_NONE(-1),
	QUALITY_LOW(0),
	QUALITY_STANDARD(4),
	QUALITY_HIGH(1),
	QUALITY_HIGHEST(2),
	QUALITY_SUPER(3);

	private final int value;

	SongQuality(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getCode() {
		return value;
	}

	public int getType() {
		return value;
	}

	/** QUALITY_NONE for a value that is none of the others. */
	public static SongQuality fromValue(int value) {
		for (SongQuality quality : values()) {
			if (quality.value == value) {
				return quality;
			}
		}
		return QUALITY_NONE;
	}

	public static SongQuality fromType(int type) {
		return fromValue(type);
	}

	/**
	 * Which of a song's hashes this quality plays or downloads: the m4a one for LOW (the standard
	 * one when there is no m4a), the standard for HIGH and STANDARD, 320k for HIGHEST, lossless for
	 * SUPER; null for NONE.
	 */
	public String hashOf(String m4aHash, String hash, String hash320, String sqHash) {
		switch (this) {
			case QUALITY_LOW:
				return m4aHash == null || m4aHash.length() == 0 ? hash : m4aHash;
			case QUALITY_HIGH:
			case QUALITY_STANDARD:
				return hash;
			case QUALITY_HIGHEST:
				return hash320;
			case QUALITY_SUPER:
				return sqHash;
			default:
				return null;
		}
	}
}
