/*
 * Collects recorded pcm in one of two modes, chosen by each append call. With onlyLast false,
 * bytes go into data, which sliceCount() and read() index in slices of bytesPerSlice. With
 * onlyLast true, bytes pass through pending and are cut into pieces, of which only the latest two
 * are kept. The first append with onlyLast false after that moves the leftover pending bytes into
 * data. Call setRecordType before recording, since the slice size governs both paths. Every method
 * that touches the buffers is synchronized on this.
 */
package com.zaltatro.framework.musichunter.fp2013;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音的缓冲，按 1 秒一片切分（0 听歌 8kHz、1 哼唱 16kHz，16 位单声道）。
 * 自动录音未开始识别时（append 的 onlyLast 为 true）只保留最近两片，供开始识别时先送出；
 * 之后的录音（从两片之后未满一片的部分起）接着存入，与那两片连续。
 */
public class AudioBuffer {
	private static final int KEEP_PIECES = 2;

	private final ByteArrayOutputStream data = new ByteArrayOutputStream(32000 * 15);
	private final ArrayList<byte[]> pieces = new ArrayList<byte[]>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream(32000);
	private int bytesPerSlice = 16000;
	private long samples;
	private boolean rolling;

	/**
	 * Resets only data and samples; pieces, pending and rolling stay as they are.
	 */
	public synchronized void clear() {
		data.reset();
		samples = 0;
	}

	public int bytesPerSlice(int recordType) {
		// 16000 bytes is one second of 16-bit samples at 8 kHz (8000 × 2), and 32000 is one second
		// at 16 kHz.
		return recordType == 1 ? 32000 : 16000;
	}

	/** 录音开始前设定片长 */
	public synchronized void setRecordType(int recordType) {
		bytesPerSlice = bytesPerSlice(recordType);
	}

	public synchronized void onSamples(int count) {
		samples += count;
	}

	/**
	 * @return onlyLast 为 false 时，缓冲里有完整的片就返回 true；为 true 时，凑满新的一片返回 true
	 */
	public synchronized boolean append(byte[] bytes, int len, boolean onlyLast) {
		if (bytes == null || len <= 0) {
			return false;
		}
		if (!onlyLast) {
			if (rolling) {
				// the audio heard after the kept pieces continues the stream
				data.write(pending.toByteArray(), 0, pending.size());
				pending.reset();
				rolling = false;
			}
			data.write(bytes, 0, len);
			// For example, 20000 buffered bytes with 16000-byte slices give 1 slice, so the result
			// is true.
			return sliceCount() > 0;
		}
		rolling = true;
		pending.write(bytes, 0, len);
		boolean newPiece = false;
		// If pending held 10000 bytes and 40000 more arrive, the 50000 bytes yield three
		// 16000-byte pieces and 2000 bytes stay pending.
		while (pending.size() >= bytesPerSlice) {
			byte[] all = pending.toByteArray();
			byte[] piece = new byte[bytesPerSlice];
			System.arraycopy(all, 0, piece, 0, bytesPerSlice);
			pieces.add(piece);
			// Drops the oldest piece, so at most KEEP_PIECES remain.
			if (pieces.size() > KEEP_PIECES) {
				pieces.remove(0);
			}
			pending.reset();
			// Writes back the bytes after the cut piece, so a partial slice carries over to the
			// next append.
			pending.write(all, bytesPerSlice, all.length - bytesPerSlice);
			newPiece = true;
		}
		return newPiece;
	}

	/** 已缓冲的完整片数 */
	public synchronized int sliceCount() {
		return data.size() / bytesPerSlice;
	}

	/** 自动录音留下的最近几片 */
	public synchronized List<byte[]> pieces() {
		return new ArrayList<byte[]>(pieces);
	}

	/**
	 * 从第 offset 片起读 count 片到 dst[dstOffset..]
	 * 
	 * @return 读到的字节数，没有数据时为 0
	 */
	public synchronized int read(int offset, int count, byte[] dst, int dstOffset) {
		// With 16000-byte slices, offset 2 and count 3 give a start of 32000 and an end of
		// min(size, 80000). If size is 50000, 18000 bytes are read, unless dst has less room.
		int start = offset * bytesPerSlice;
		int end = Math.min(data.size(), (offset + count) * bytesPerSlice);
		int len = Math.min(end - start, dst.length - dstOffset);
		// An offset at or past the buffered data, or a dst with no room left, gives a length of 0
		// or less, so nothing is copied.
		if (len <= 0) {
			return 0;
		}
		// toByteArray copies the whole buffer on every read.
		System.arraycopy(data.toByteArray(), start, dst, dstOffset, len);
		return len;
	}
}
