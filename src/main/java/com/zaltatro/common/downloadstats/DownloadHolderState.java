/*
 * Holds a holder type fixed at construction and a dialog-showing flag that starts false and can be
 * toggled.
 */
package com.zaltatro.common.downloadstats;

public class DownloadHolderState {

	private int type;
	private boolean dialogShowing;
	
	public DownloadHolderState(int type){
		this.type = type;
		dialogShowing = false;
	}
	
	public void setDialogShowing(boolean isDialogShowing){
		dialogShowing = isDialogShowing;
	}
}
