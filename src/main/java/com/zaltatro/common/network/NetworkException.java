/*
 * Checked exception that carries only a message, for network failures reported to callers.
 */
package com.zaltatro.common.network;

/**
 * 对外抛出的网络异常
 * 
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
