/*
 * Plain holder for a user id and token; the defaults 0 and empty mean nothing was loaded.
 */
package com.zaltatro.common.userinfo.entity;

public class UserToken {
	public int userId = 0;
	public String token = "";
}
