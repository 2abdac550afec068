package com.zaltatro.common.filemanager.downloadengine;

/**
 * Download speed classes, strongest first: a file with several holders gets the lowest ordinal.
 */
public enum SpeedPriority {
	DOWN_SPEED_PRIORITY_ULTIMATE, DOWN_SPEED_PRIORITY_FAST, DOWN_SPEED_PRIORITY_NORMAL, DOWN_SPEED_PRIORITY_SLOW
}
