package com.zaltatro.common.share.model;

/**
 * What a share is for. Its name prefixes the WeChat transaction (DEFAULT aside), so a response can
 * be routed back by it; NORMAL_CONTACTS puts the contacts item in place of other platforms.
 */
public enum ShareType {
	DEFAULT, KUGOU, KTV, NORMAL, NORMAL_CONTACTS
}
