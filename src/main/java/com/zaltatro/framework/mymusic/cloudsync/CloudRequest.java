package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.network.protocol.RequestPackage;

import org.apache.http.Header;

import java.security.SecureRandom;

/**
 * A request of the cloud playlist service. Its body is encrypted with CloudCrypto under a key and
 * an iv made for this request only; both go along as the query parameters "key" and "iv", and the
 * answer comes back encrypted with them (see CloudResponse).
 */
public abstract class CloudRequest implements RequestPackage {

	private static final SecureRandom RANDOM = new SecureRandom();

	protected String key = randomHex();
	protected String iv = randomHex();

	/** 16 hex digits: the 16 bytes CloudCrypto needs for a key or an iv. */
	private static String randomHex() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
		}
		return sb.toString();
	}

	public String getKey() {
		return key;
	}

	public String getIv() {
		return iv;
	}

	@Override
	public String getGetRequestParams() {
		return "?key=" + key + "&iv=" + iv;
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}

	/** A failed attempt changes nothing: a retry goes out with the same key and iv. */
	public void onRequestFailed() {
	}
}
