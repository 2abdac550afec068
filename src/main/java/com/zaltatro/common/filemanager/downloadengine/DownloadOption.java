package com.zaltatro.common.filemanager.downloadengine;

/**
 * How the engine should run one download: its speed class, whether it is being played, sped up or
 * allowed to use P2P, and its speed limit (0 for none).
 */
public class DownloadOption {

	private final SpeedPriority priority;
	private final boolean playing;
	private final boolean speedUp;
	private final boolean p2p;
	private final long maxSpeed;

	public DownloadOption(SpeedPriority priority, boolean playing, boolean speedUp, boolean p2p, long maxSpeed) {
		this.priority = priority;
		this.playing = playing;
		this.speedUp = speedUp;
		this.p2p = p2p;
		this.maxSpeed = maxSpeed;
	}

	@Override
	public String toString() {
		return "priority=" + priority + " playing=" + playing + " speedUp=" + speedUp + " p2p=" + p2p
				+ " maxSpeed=" + maxSpeed;
	}
}
