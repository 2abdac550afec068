/*
 * Plain checked exception that carries only an optional detail message.
 */
package com.zaltatro.common.push.error;

public class ReconnectException extends Exception {
	public ReconnectException(String detailMessage) {
		super(detailMessage);
	}
	
	public ReconnectException() {
		super();
	}
}
