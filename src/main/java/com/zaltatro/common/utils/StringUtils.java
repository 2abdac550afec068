package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;

/**
 * Text helpers of the requests, the scanner and the file code: the device id forms the requests
 * send (the md5 of the id, and that md5 read as one number), file names made from URLs and song
 * names, quality names and stack traces.
 */
public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Trimmed; "" for null. */
	public static String normalize(String text) {
		return text == null ? "" : text.trim();
	}

	/** Trimmed, with runs of white space made one space; "" for null. */
	public static String normalizeText(String text) {
		return text == null ? "" : text.trim().replaceAll("\\s+", " ");
	}

	/** Text that came out of a tag undecoded: it holds the replacement character or only '?'s. */
	public static boolean isInvalidText(String text) {
		return text != null && (text.indexOf('\uFFFD') >= 0 || text.matches("\\?+"));
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int format(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	// ---- digests and ids ----

	public static String md5(String text) {
		return Encryption.md5(text);
	}

	public static String toMd5(String text) {
		return md5(text);
	}

	public static String hash(String text) {
		return md5(text);
	}

	/** The md5 of the text read as one positive number, in decimal. */
	public static String encrypt(String text) {
		return new BigInteger(md5(text), 16).toString();
	}

	public static String formatImei(String imei) {
		return encrypt(imei);
	}

	public static String encode(String text) {
		return encrypt(text);
	}

	public static String clean(String text) {
		return encrypt(text);
	}

	public static String toUid(String text) {
		return encrypt(text);
	}

	/** The same number as encrypt gives. */
	public static BigInteger toLong(String text) {
		return new BigInteger(md5(text), 16);
	}

	public static String toMid(String deviceId) {
		return encrypt(deviceId);
	}

	public static String getMid(String deviceId) {
		return toMid(deviceId);
	}

	// ---- files ----

	public static String getFileName(String path) {
		return FileUtils.getFileName(path);
	}

	public static String getExtName(String path) {
		return FileUtils.getExtension(path);
	}

	public static String getParentPath(String path) {
		return FileUtils.getParentPath(path);
	}

	/** The folder a file is in, as the local lists group songs by it. */
	public static String normalizePath(String path) {
		return FileUtils.getParentPath(path);
	}

	public static String sanitizeFileName(String name) {
		return FileUtils.sanitizeFileName(name);
	}

	public static String toValidFileName(String name) {
		return sanitizeFileName(name);
	}

	/** A server file name without its extension ("Singer - Song.mp3" gives "Singer - Song"). */
	public static String truncateFileName(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 && name.length() - dot <= 5 ? name.substring(0, dot) : name;
	}

	/** The last segment of a URL's path, without its query. */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return sanitizeFileName(path.substring(path.lastIndexOf('/') + 1));
	}

	/** The cache file name of a URL: its md5. */
	public static String toFileName(String url) {
		return md5(url);
	}

	/** The cache file name of a singer's picture: the singer, then the URL's file name. */
	public static String buildImageFileName(String url, String artist) {
		return sanitizeFileName(artist == null ? "" : artist) + "_" + getFileNameFromUrl(url);
	}

	public static String getImageFileName(String url, String artist) {
		return buildImageFileName(url, artist);
	}

	public static String toMvFileName(String url, String artist) {
		return buildImageFileName(url, artist);
	}

	/** A new file path in the app's cache folder. */
	public static String createTempPath() {
		File dir = KGCommonApplication.getAppContext().getCacheDir();
		return new File(dir, "tmp_" + System.nanoTime()).getAbsolutePath();
	}

	// ---- names ----

	public static String getQualityName(SongQuality quality) {
		return getQualityName(quality == null ? SongQuality.QUALITY_NONE.getValue() : quality.getValue());
	}

	/** 流畅, 标准, 高品 or 无损 音质; "" for another value. */
	public static String getQualityName(int quality) {
		switch (SongQuality.fromValue(quality)) {
			case QUALITY_LOW:
				return "流畅音质";
			case QUALITY_HIGH:
			case QUALITY_STANDARD:
				return "标准音质";
			case QUALITY_HIGHEST:
				return "高品音质";
			case QUALITY_SUPER:
				return "无损音质";
			default:
				return "";
		}
	}

	// ---- errors ----

	public static String getStackTraceString(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getStackTrace(Throwable t) {
		return getStackTraceString(t);
	}
}
