/*
 * State event of type 6 holding a classified error code and an enable flag. QuicklyRetryMode
 * raises it with enable false on token errors.
 */
package com.zaltatro.common.push.connection;

public class SwitchEvent extends AbstractState {
	private boolean enable;
	private int code;
	
	public SwitchEvent(int code, boolean enable) {
		this.code = code;
		this.enable = enable;
	}
	
	public boolean isEnable() {
		return enable;
	}
	
	public int getCode() {
		return code;
	}

	@Override
	public int getType() {
		return 6;
	}
}
