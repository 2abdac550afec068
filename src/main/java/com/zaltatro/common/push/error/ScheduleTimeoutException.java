/*
 * Checked exception tagged with an integer type. QuicklyRetryMode.onClosed requests a server list
 * only for type 0.
 */
package com.zaltatro.common.push.error;

public class ScheduleTimeoutException extends Exception {
	private int type;
	
    public ScheduleTimeoutException(int type, String detailMessage) {
        super(detailMessage);
        this.type = type;
    }
    
    public int getType() {
    	return type;
    }
}
