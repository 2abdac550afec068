package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.framework.mymusic.cloud.cloudsync.crypto.CloudCrypto;

/**
 * The answer to a CloudRequest, decrypted with the key and iv of that request.
 */
public abstract class CloudResponse implements ResponseHandler<Object> {

	protected String key;
	protected String iv;

	public CloudResponse(String key, String iv) {
		this.key = key;
		this.iv = iv;
	}

	protected String decrypt(byte[] content) throws Exception {
		return CloudCrypto.decrypt(content, "utf-8", key, iv);
	}
}
