package com.zaltatro.common.share.model;

/**
 * A share the user cancelled.
 */
public class ShareCancelMsg {
}
