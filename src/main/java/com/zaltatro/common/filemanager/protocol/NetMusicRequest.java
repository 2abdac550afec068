/*
 * Describes the GET request for a song URL lookup: the caller supplies query parameters through
 * setParams, and getConfigKey picks the KTV song URL config when built for KTV listening,
 * otherwise the plain song URL. silent is passed through unchanged, and checkIpLocation hands this
 * request to the shared IP location checker.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.chinaip.ChinaIpLocationChecker;
import com.zaltatro.common.network.protocol.BaseRequest2;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

public class NetMusicRequest extends BaseRequest2 implements NetworkRequestTypes.IpCheckablePackage , NetworkRequestTypes.ConfigUrlRequest{

	private boolean ktvListen;
	private boolean silent;
	
	public NetMusicRequest(boolean isKTVListen, boolean silent){
		this.ktvListen = isKTVListen;
		this.silent = silent;
	}
	
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	public String getRequestType() {
		return HttpGet.METHOD_NAME;
	}

	public String getRequestModuleName() {
		return "NetMusic";
	}

	@Override
	public ConfigKey getConfigKey() {
		return ktvListen ? ConfigKeys.KTV_SONG_URL : ConfigKeys.SONG_URL;
	}

	@Override
	public boolean isSilent() {
		return silent;
	}

	@Override
	public void checkIpLocation() throws Exception {
		ChinaIpLocationChecker.getInstance().requestIpCheck(this);
	}

}
