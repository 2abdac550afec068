/*
 * Holds the error code sent when a logged-in user's token is reported as cleared.
 */
package com.zaltatro.common.useraccount.entity;

public class ExceptionCodes {
	
	//关于userinfo相关的
	//登录用户的token被置空时上报用的错误码
	public static int setTokenNullErrorCode = 107;
}
