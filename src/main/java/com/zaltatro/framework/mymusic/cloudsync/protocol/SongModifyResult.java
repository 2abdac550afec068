package com.zaltatro.framework.mymusic.cloudsync.protocol;

/**
 * The answer to a SongModifyRequest: cmd 144 (0x90) when the cloud took the changes, else 0.
 */
public class SongModifyResult {

	private short cmd;

	public short getCmd() {
		return cmd;
	}

	public void setCmd(short cmd) {
		this.cmd = cmd;
	}
}
