/*
 * Measures transfer speed in bytes per second from byte counts fed in through addBytes(), timed
 * with System.nanoTime. start() arms the meter, tick() recomputes the recent and average speeds at
 * most once per second, forceUpdate() recomputes them at once, and reset() disarms it. A startTime
 * of 0 means not running, so addBytes() and updates do nothing until start() is called.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

public class SpeedMeter {

	private long lastTime;
	private long startTime;
	private long pendingBytes;
	private long totalBytes;
	private long recentSpeed;
	private long avgSpeed;
	/**
	 * One second in nanoseconds.
	 */
	private static final long SPEED_SAMPLE_PERIOD = 1000L * 1000L * 1000L;
	
	/**
	 * 启动时间计数
	 */
	public synchronized void start() {
		if (this.startTime == 0L) {
			long curTime = System.nanoTime();
			// Zero is the "not started" marker, so a real timestamp of 0 is moved to 1.
			if (curTime == 0L) {
				curTime = 1L;
			}
			this.startTime = curTime;
			this.lastTime = curTime;
			this.pendingBytes = 0L;
			this.totalBytes = 0L;
			this.recentSpeed = 0L;
			this.avgSpeed = 0L;
		}
	}
	
	/**
	 * 重置时间计数
	 */
	public synchronized void reset() {
		this.startTime = 0L;
		this.lastTime = 0L;
		this.pendingBytes = 0L;
		this.totalBytes = 0L;
		this.recentSpeed = 0L;
		this.avgSpeed = 0L;
	}
	
	/**
	 * 记录已传输的数据长度
	 * 
	 * @param bytes
	 */
	public synchronized void addBytes(long bytes) {
		if (this.startTime != 0L) {
			this.pendingBytes += bytes;
		}
	}
	
	/**
	 * 更新并记录速度
	 */
	public synchronized void tick() {
		update(false);
	}
	
	public synchronized void forceUpdate() {
		update(true);
	}
	
	/**
	 * 更新速度数据
	 * 
	 * @param force
	 */
	private void update(boolean force) {
		if (this.startTime != 0L) {
			long curTime = System.nanoTime();
			long timeDiff = curTime - this.lastTime;
			if ((force ) || (timeDiff >= SPEED_SAMPLE_PERIOD)) {
				this.lastTime = curTime;
				long bytes = this.pendingBytes;
				this.totalBytes += this.pendingBytes;
				this.pendingBytes = 0L;
				// Intervals longer than a second are scaled to one second: for example, 3,000,000
				// bytes over 1.5 s gives 2,000,000. A shorter interval, reachable only by forcing,
				// reports the raw byte count.
				if (timeDiff > SPEED_SAMPLE_PERIOD) {
					this.recentSpeed = (1L * bytes * SPEED_SAMPLE_PERIOD / timeDiff);
				} else {
					this.recentSpeed = bytes;
				}
				timeDiff = curTime - this.startTime;
				if (timeDiff > SPEED_SAMPLE_PERIOD) {
					this.avgSpeed = (1L * this.totalBytes * SPEED_SAMPLE_PERIOD / timeDiff);
				} else {
					this.avgSpeed = this.totalBytes;
				}
			}
		}
	}
	
	public synchronized long getRecentSpeed() {
		return this.recentSpeed;
	}
	
	public synchronized long getAvgSpeed() {
		return this.avgSpeed;
	}
}
