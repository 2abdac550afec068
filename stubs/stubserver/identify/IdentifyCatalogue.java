/*
 * Stand-in for the recognition server's song catalogue: a few songs with title, singer, hash and
 * timed lyrics, whose audio is generated here from each song's melody (an 8 kHz arrangement for
 * song mode, a 16 kHz hummed voice for humming) and fingerprinted by the same stand-in engines the
 * program uses (Fingerprint2013, FingerprintHumph). match() compares a query's fingerprint with
 * every song's and returns the songs that match, best first.
 */
package stubserver.identify;

import com.zaltatro.framework.musichunter.fp2013.Fingerprint2013;
import com.zaltatro.framework.musichunter.fp2013.FingerprintHumph;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public final class IdentifyCatalogue {

	/** Length of every generated song, in seconds. */
	public static final int SONG_SECONDS = 40;

	/** Song mode: at least this many codes (2 s) overlap, with a bit error rate below the limit. */
	private static final int MIN_SONG_CODES = 2 * Fingerprint2013.SAMPLE_RATE / Fingerprint2013.HOP;
	private static final double MAX_BIT_ERROR_RATE = 0.35;
	private static final double EXACT_BIT_ERROR_RATE = 0.2;
	/** Humming: at least 2 s of voiced frames in common, off by under 1 half semitone on average. */
	private static final int MIN_HUM_FRAMES = 2 * FingerprintHumph.SAMPLE_RATE / FingerprintHumph.HOP;
	private static final double MAX_PITCH_ERROR = 1.0;
	private static final double EXACT_PITCH_ERROR = 0.5;

	public static final class Song {
		public final String title;
		public final String singer;
		public final String hash;
		/** LRC text: "[mm:ss.xx]line" per line. */
		public final String lyrics;
		final int bpm;
		/** MIDI notes, 0 = rest; each lasts the beats at the same index. */
		final int[] notes;
		final double[] beats;
		int[] songCodes;
		byte[] humCodes;

		Song(String title, String singer, int bpm, int[] notes, double[] beats, String[] lines) {
			this.title = title;
			this.singer = singer;
			this.bpm = bpm;
			this.notes = notes;
			this.beats = beats;
			this.hash = md5(singer + " - " + title);
			StringBuilder lrc = new StringBuilder();
			double bar = 4 * 60.0 / bpm;
			for (int i = 0; i < lines.length; i++) {
				double t = i * 2 * bar;
				lrc.append(String.format(java.util.Locale.US, "[%02d:%05.2f]%s\n", (int) (t / 60), t % 60, lines[i]));
			}
			this.lyrics = lrc.toString();
		}

		public int durationSeconds() {
			return SONG_SECONDS;
		}

		/** The song as recorded in song mode: 8 kHz 16-bit mono little endian. */
		public byte[] songPcm() {
			return render(this, Fingerprint2013.SAMPLE_RATE, false, 0, SONG_SECONDS);
		}

		/** The tune hummed, shifted by the given semitones: 16 kHz 16-bit mono little endian. */
		public byte[] humPcm(int semitones, int seconds) {
			return render(this, FingerprintHumph.SAMPLE_RATE, true, semitones, seconds);
		}
	}

	public static final class Match {
		public final Song song;
		/** Song position at the query's start, in ms. */
		public final int offsetMs;
		/** 0..100, higher is closer. */
		public final int score;
		public final boolean exact;

		Match(Song song, int offsetMs, int score, boolean exact) {
			this.song = song;
			this.offsetMs = offsetMs;
			this.score = score;
			this.exact = exact;
		}
	}

	private static final double[] BASS_RATIOS = { 1 / 3.0, 1 / 2.0, 1 / 4.0, 2 / 3.0 };

	private static IdentifyCatalogue sInstance;

	private final List<Song> songs = new ArrayList<Song>();

	private IdentifyCatalogue() {
		int[] sunny = { 64, 64, 67, 69, 67, 64, 62, 60, 62, 64, 67, 64, 62, 0, 60, 62, 64, 64, 62, 60, 57, 60, 0 };
		double[] sunnyBeats = { 1, 0.5, 0.5, 1, 1, 1, 0.5, 0.5, 1, 1, 1, 1, 1.5, 0.5, 1, 1, 1, 0.5, 0.5, 1, 1, 1.5, 0.5 };
		String[] sunnyLines = { "清晨的光落在小路上", "你走过我身旁", "风把故事吹得很长", "我们都不再慌张",
				"晴天的小路弯弯", "通向远方的海岸", "等雨停了再回头看", "那时的笑很灿烂" };
		songs.add(new Song("晴天小路", "林一", 96, sunny, sunnyBeats, sunnyLines));
		// the same recording, released again on a soundtrack album
		songs.add(new Song("晴天小路 (电影原声版)", "林一", 96, sunny, sunnyBeats, sunnyLines));
		songs.add(new Song("海边的风", "陈二", 120,
				new int[] { 57, 60, 64, 69, 67, 65, 64, 0, 65, 64, 62, 60, 62, 59, 57, 0 },
				new double[] { 1, 1, 1, 1.5, 0.5, 1, 2, 1, 1, 1, 1, 1, 1, 1, 2, 1 },
				new String[] { "海边的风吹过来", "带着咸咸的期待", "浪花一朵朵地开", "把脚印都掩埋", "你说明天会更好",
						"我把心事交给潮", "海边的风不会老", "一直在身边环绕" }));
		songs.add(new Song("夜航", "周三", 80,
				new int[] { 62, 65, 69, 72, 70, 69, 65, 67, 0, 69, 67, 65, 64, 62, 0 },
				new double[] { 1.5, 0.5, 1, 1, 1, 0.5, 0.5, 2, 1, 1, 1, 1, 1, 2, 1 },
				new String[] { "夜色里的航线", "星星连成一片", "引擎低声在唱", "把孤单都点燃", "远处的灯塔在眨眼",
						"我数着你的名字入眠", "夜航的人不怕远", "天亮就能相见" }));
		songs.add(new Song("小城的雨", "吴四", 72,
				new int[] { 67, 72, 71, 69, 67, 64, 0, 65, 67, 69, 67, 65, 64, 62, 60, 0 },
				new double[] { 1, 1, 0.5, 0.5, 1, 2, 1, 1, 1, 1, 0.5, 0.5, 1, 1, 2, 1 },
				new String[] { "小城的雨下不停", "打湿了谁的背影", "屋檐下的风铃", "摇着旧的心情", "撑一把伞走过街心",
						"雨声像你的声音", "小城的雨不会停", "我在等你的回信" }));
		for (Song song : songs) {
			song.songCodes = songCodes(song.songPcm());
			song.humCodes = humCodes(song.humPcm(0, SONG_SECONDS));
		}
	}

	public static synchronized IdentifyCatalogue get() {
		if (sInstance == null) {
			sInstance = new IdentifyCatalogue();
		}
		return sInstance;
	}

	public List<Song> songs() {
		return Collections.unmodifiableList(songs);
	}

	public Song findByHash(String hash) {
		for (Song song : songs) {
			if (song.hash.equalsIgnoreCase(hash)) {
				return song;
			}
		}
		return null;
	}

	/**
	 * @param humming false: fingerprint holds Fingerprint2013 codes (4 bytes each); true:
	 *            FingerprintHumph pitch bytes
	 * @return the songs that match, best first; empty when none does
	 */
	public List<Match> match(byte[] fingerprint, boolean humming) {
		List<Match> result = new ArrayList<Match>();
		for (Song song : songs) {
			Match m = humming ? matchHum(song, fingerprint) : matchSong(song, fingerprint);
			if (m != null) {
				result.add(m);
			}
		}
		Collections.sort(result, new Comparator<Match>() {
			@Override
			public int compare(Match a, Match b) {
				return b.score - a.score;
			}
		});
		return result;
	}

	private static Match matchSong(Song song, byte[] fingerprint) {
		int n = fingerprint.length / 4;
		int[] query = new int[n];
		for (int i = 0; i < n; i++) {
			query[i] = ((fingerprint[4 * i] & 0xFF) << 24) | ((fingerprint[4 * i + 1] & 0xFF) << 16)
					| ((fingerprint[4 * i + 2] & 0xFF) << 8) | (fingerprint[4 * i + 3] & 0xFF);
		}
		int[] codes = song.songCodes;
		double bestRate = 1;
		int bestOffset = -1;
		for (int offset = 0; offset + MIN_SONG_CODES <= codes.length; offset++) {
			int overlap = Math.min(n, codes.length - offset);
			if (overlap < MIN_SONG_CODES) {
				break;
			}
			// the share of differing bits among the bits set in either (most bits are 0)
			long errors = 0, set = 0;
			for (int i = 0; i < overlap; i++) {
				errors += Integer.bitCount(query[i] ^ codes[offset + i]);
				set += Integer.bitCount(query[i] | codes[offset + i]);
			}
			double rate = set == 0 ? 1 : errors / (double) set;
			if (rate < bestRate) {
				bestRate = rate;
				bestOffset = offset;
			}
		}
		if (bestOffset < 0 || bestRate >= MAX_BIT_ERROR_RATE) {
			return null;
		}
		// the first code compares the query's first two frames
		int offsetMs = (int) ((long) bestOffset * Fingerprint2013.HOP * 1000 / Fingerprint2013.SAMPLE_RATE);
		return new Match(song, offsetMs, (int) Math.round(100 * (1 - bestRate)), bestRate < EXACT_BIT_ERROR_RATE);
	}

	private static Match matchHum(Song song, byte[] query) {
		byte[] codes = song.humCodes;
		double bestError = Double.MAX_VALUE;
		int bestOffset = -1;
		int voicedQuery = 0;
		for (byte b : query) {
			if (b != 0) {
				voicedQuery++;
			}
		}
		if (voicedQuery < MIN_HUM_FRAMES) {
			return null;
		}
		int[] histogram = new int[512];
		int[] diffs = new int[query.length];
		for (int offset = 0; offset < codes.length; offset++) {
			int pairs = 0;
			java.util.Arrays.fill(histogram, 0);
			for (int i = 0; i < query.length && offset + i < codes.length; i++) {
				int q = query[i] & 0xFF, c = codes[offset + i] & 0xFF;
				if (q != 0 && c != 0) {
					diffs[pairs++] = q - c;
					histogram[q - c + 256]++;
				}
			}
			// most of the query's voiced frames have to line up with voiced frames of the song
			if (pairs < MIN_HUM_FRAMES || pairs < voicedQuery * 0.7) {
				continue;
			}
			// the key the tune is hummed in: the median difference
			int shift = -256, seen = 0;
			while (seen * 2 < pairs) {
				seen += histogram[++shift + 256];
			}
			double error = 0;
			for (int i = 0; i < pairs; i++) {
				error += Math.min(6, Math.abs(diffs[i] - shift));
			}
			error /= pairs;
			if (error < bestError) {
				bestError = error;
				bestOffset = offset;
			}
		}
		if (bestOffset < 0 || bestError >= MAX_PITCH_ERROR) {
			return null;
		}
		int offsetMs = (int) ((long) bestOffset * FingerprintHumph.HOP * 1000 / FingerprintHumph.SAMPLE_RATE);
		return new Match(song, offsetMs, (int) Math.round(100 * (1 - bestError / 6)), bestError < EXACT_PITCH_ERROR);
	}

	private static int[] songCodes(byte[] pcm) {
		Fingerprint2013 engine = new Fingerprint2013();
		long handle = engine.queryFingerprintXiaokongInitIntime();
		byte[] out = new byte[pcm.length];
		int[] r = engine.queryFingerprintXiaokong(handle, pcm, out, true);
		engine.queryFingerprintXiaokongFree(handle);
		int[] codes = new int[r[1] / 4];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = ((out[4 * i] & 0xFF) << 24) | ((out[4 * i + 1] & 0xFF) << 16) | ((out[4 * i + 2] & 0xFF) << 8)
					| (out[4 * i + 3] & 0xFF);
		}
		return codes;
	}

	private static byte[] humCodes(byte[] pcm) {
		FingerprintHumph engine = new FingerprintHumph();
		long handle = engine.fingerprintInit();
		byte[] out = new byte[pcm.length];
		int[] r = engine.fingerprintHumph(handle, pcm, out, true);
		engine.fingerprintFree(handle);
		byte[] codes = new byte[r[1]];
		System.arraycopy(out, 0, codes, 0, codes.length);
		return codes;
	}

	/**
	 * Song mode: the melody on a bright voice over a bass line that changes every round, with
	 * a noise hit of varying strength on every beat (the same for every render of a melody). Humming: a plain voice on the melody alone, with a short breath between notes.
	 */
	private static byte[] render(Song song, int rate, boolean hum, int semitones, int seconds) {
		int total = rate * seconds;
		double[] out = new double[total];
		double beat = 60.0 / song.bpm;
		Random hits = new Random(java.util.Arrays.hashCode(song.notes));
		double t = 0;
		int index = 0;
		while (t < seconds) {
			int note = song.notes[index % song.notes.length];
			double len = song.beats[index % song.beats.length] * beat;
			int start = (int) (t * rate);
			int end = Math.min(total, (int) ((t + len) * rate));
			if (note > 0) {
				double hz = 440 * Math.pow(2, (note + semitones - 69) / 12.0);
				// the bass line changes with every round of the melody
				double bass = hz * BASS_RATIOS[(index / song.notes.length) % BASS_RATIOS.length];
				int voiced = hum ? end - (int) (0.04 * rate) : end;
				for (int i = start; i < voiced && i < total; i++) {
					double x = (i - start) / (double) rate;
					double env = Math.min(1, x / 0.01) * (hum ? 1 : Math.exp(-1.5 * x));
					double w = 2 * Math.PI * hz * x;
					double v = Math.sin(w) + 0.5 * Math.sin(2 * w) + 0.3 * Math.sin(3 * w);
					if (!hum) {
						v += 0.8 * Math.sin(2 * Math.PI * bass * x) + 0.25 * Math.sin(5 * w);
					}
					out[i] += 6000 * env * v;
				}
			}
			t += len;
			index++;
		}
		if (!hum) {
			for (double b = 0; b < seconds; b += beat) {
				int start = (int) (b * rate);
				double level = 1500 + 4000 * hits.nextDouble();
				for (int i = start; i < Math.min(total, start + rate / 30); i++) {
					out[i] += level * (hits.nextDouble() * 2 - 1) * (1 - (i - start) / (rate / 30.0));
				}
			}
		}
		byte[] pcm = new byte[total * 2];
		for (int i = 0; i < total; i++) {
			int v = (int) Math.max(-32768, Math.min(32767, Math.round(out[i])));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
