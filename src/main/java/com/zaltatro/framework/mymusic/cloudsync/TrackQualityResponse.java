/*
 * Holds a track quality lookup result: a status, a version and a list of TrackQualityInfo. Each
 * info stores hashes and file sizes for a base file and for 128, 320, APE and FLAC variants, with
 * durations for all four variants and bitrates for the last two. isSuccess is the single check
 * callers use before reading items.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import java.util.List;

public class TrackQualityResponse {
	/**
	 * 1,成功
	 */
	public int status;
	public int version;
	public List<TrackQualityInfo> items;
	
	/**
	 * Status 1 with an empty but non-null list still counts as success; status 1 with null items
	 * does not.
	 */
	public boolean isSuccess(){
		return status == 1 && items != null;
	}

	/**
	 * Static nested, so instances can be created without an enclosing response.
	 */
	public static class TrackQualityInfo {
		/**
		 * fileSize and hash carry no quality suffix and are kept separately from the per-quality
		 * groups below.
		 */
		private long fileSize;
		private String hash;
		private String hash128;
		private long fileSize128;
		/**
		 * The time-length fields here and in the other groups, and the two bitrate fields, have
		 * setters but no getters, so this class only stores them.
		 */
		private long timeLength128;
		private String hash320;
		private long fileSize320;
		private long timeLength320;
		private String hashApe;
		private long fileSizeApe;
		private long timeLengthApe;
		/**
		 * Only the APE and FLAC groups have a bitrate field; the 128 and 320 groups do not.
		 */
		private long bitrateApe;
		private String hashFlac;
		private long fileSizeFlac;
		private long timeLengthFlac;
		private long bitrateFlac;

		public long getFileSize() {
			return fileSize;
		}
		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
		public String getHash() {
			return hash;
		}
		public void setHash(String hash) {
			this.hash = hash;
		}
		public String getHash128() {
			return hash128;
		}
		public void setHash128(String hash_128) {
			this.hash128 = hash_128;
		}
		public long getFileSize128() {
			return fileSize128;
		}
		public void setFileSize128(long filesize_128) {
			this.fileSize128 = filesize_128;
		}
		public void setTimeLength128(long timelength_128) {
			this.timeLength128 = timelength_128;
		}
		public String getHash320() {
			return hash320;
		}
		public void setHash320(String hash_320) {
			this.hash320 = hash_320;
		}
		public long getFileSize320() {
			return fileSize320;
		}
		public void setFileSize320(long filesize_320) {
			this.fileSize320 = filesize_320;
		}
		public void setTimeLength320(long timelength_320) {
			this.timeLength320 = timelength_320;
		}
		public String getHashApe() {
			return hashApe;
		}
		public void setHashApe(String hash_ape) {
			this.hashApe = hash_ape;
		}
		public long getFileSizeApe() {
			return fileSizeApe;
		}
		public void setFileSizeApe(long filesize_ape) {
			this.fileSizeApe = filesize_ape;
		}
		public void setTimeLengthApe(long timelength_ape) {
			this.timeLengthApe = timelength_ape;
		}
		public void setBitrateApe(long bitrate_ape) {
			this.bitrateApe = bitrate_ape;
		}
		public String getHashFlac() {
			return hashFlac;
		}
		public void setHashFlac(String hash_flac) {
			this.hashFlac = hash_flac;
		}
		public long getFileSizeFlac() {
			return fileSizeFlac;
		}
		public void setFileSizeFlac(long filesize_flac) {
			this.fileSizeFlac = filesize_flac;
		}
		public void setTimeLengthFlac(long timelength_flac) {
			this.timeLengthFlac = timelength_flac;
		}
		public void setBitrateFlac(long bitrate_flac) {
			this.bitrateFlac = bitrate_flac;
		}

	}
}
