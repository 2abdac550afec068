/*
 * Unchecked exception that carries only a message string.
 */
package com.zaltatro.common.business.unicom.imsi;

public class ProxyException extends RuntimeException {

	public ProxyException(String msg) {
		super(msg);
	}
}
