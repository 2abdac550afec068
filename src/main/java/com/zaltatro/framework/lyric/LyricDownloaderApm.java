package com.zaltatro.framework.lyric;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide record of timing and outcome for lyric loads, keyed by the lyric's file name.
 * Every method is synchronized on the single instance.
 */
public class LyricDownloaderApm {

	private final Map<String, LyricApm> apmMap = new HashMap<String, LyricApm>();

	private LyricDownloaderApm() {
	}

	private static class SingletonHolder {
		static final LyricDownloaderApm instance = new LyricDownloaderApm();
	}

	public static LyricDownloaderApm getInstance() {
		return SingletonHolder.instance;
	}

	/** A song's lyric is wanted: starts a fresh record. */
	public synchronized void begin(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		LyricApm apm = new LyricApm();
		apm.key = key;
		apm.startTime = SystemClock.elapsedRealtime();
		apmMap.put(key, apm);
	}

	/** A task for the key is queued; keeps an earlier record's start time. */
	public synchronized void onTaskStart(String key) {
		if (!TextUtils.isEmpty(key) && !apmMap.containsKey(key)) {
			begin(key);
		}
	}

	/** The lyric is read from a local file. */
	public synchronized void onLocalTask(String key) {
		LyricApm apm = apmMap.get(key);
		if (apm != null) {
			apm.isOnline = false;
		}
	}

	/** The lyric is fetched from the server. */
	public synchronized void onDownloadStart(String key) {
		LyricApm apm = apmMap.get(key);
		if (apm != null) {
			apm.isOnline = true;
		}
	}

	public synchronized void onSuccess(String key) {
		LyricApm apm = apmMap.get(key);
		if (apm != null) {
			apm.finishTime = SystemClock.elapsedRealtime();
			apm.result = true;
			apm.code = 0;
		}
	}

	public synchronized void onFail(String key, int code) {
		LyricApm apm = apmMap.get(key);
		if (apm != null) {
			apm.finishTime = SystemClock.elapsedRealtime();
			apm.result = false;
			apm.code = code;
		}
	}

	/** The result came for a song that is no longer playing: the record is dropped. */
	public synchronized void onDiscard(String key) {
		apmMap.remove(key);
	}

	/** Null for an unknown key. */
	public synchronized LyricApm getApm(String key) {
		return apmMap.get(key);
	}

	/** The record for the key as text ("" when there is none), and the record is removed. */
	public synchronized String getDownloadApm(String key) {
		LyricApm apm = apmMap.remove(key);
		return apm == null ? "" : apm.toString();
	}

	public static class LyricApm implements Parcelable {
		public String key;
		public boolean isOnline;
		public boolean result;
		public int code;
		public long startTime;
		public long finishTime;

		public LyricApm() {
		}

		@Override
		public String toString() {
			return "key=" + key + " online=" + isOnline + " result=" + result + " code=" + code + " time="
					+ (finishTime > 0 ? finishTime - startTime : -1);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(key);
			dest.writeInt(isOnline ? 1 : 0);
			dest.writeInt(result ? 1 : 0);
			dest.writeInt(code);
			dest.writeLong(startTime);
			dest.writeLong(finishTime);
		}

		public static final Creator<LyricApm> CREATOR = new Creator<LyricApm>() {
			@Override
			public LyricApm createFromParcel(Parcel in) {
				LyricApm apm = new LyricApm();
				apm.key = in.readString();
				apm.isOnline = in.readInt() == 1;
				apm.result = in.readInt() == 1;
				apm.code = in.readInt();
				apm.startTime = in.readLong();
				apm.finishTime = in.readLong();
				return apm;
			}

			@Override
			public LyricApm[] newArray(int size) {
				return new LyricApm[size];
			}
		};
	}
}
