/*
 * Carries the module, behavior, charge flag and album id for a request. create always builds a new
 * instance. Each with-method instead changes this instance in place and returns it, so calls can
 * be chained.
 */
package com.zaltatro.common.filemanager.protocol;

public class RequestOptions {
	/**
	 * One shared mutable instance with behavior "play" and empty strings elsewhere. Calling a
	 * with-method on it changes the value every user of DEFAULT sees.
	 */
	public static final RequestOptions DEFAULT = create("", "play", false, "");
	public String module;
	public String behavior;
	public boolean charge;
	public String albumId;

	public static RequestOptions create(String module, String behavior, boolean isCharge, String albumId)
	{
		RequestOptions opt = new RequestOptions();
		opt.behavior = behavior;
		opt.module = module;
		opt.charge = isCharge;
		opt.albumId = albumId;
		return opt;
	}

	public RequestOptions withModule(String module) {
		this.module = module;
		return this;
	}

	public RequestOptions withBehavior(String behavior) {
		this.behavior = behavior;
		return this;
	}

	public RequestOptions withCharge(boolean isCharge) {
		this.charge = isCharge;
		return this;
	}

	public RequestOptions withAlbumId(String albumId) {
		this.albumId = albumId;
		return this;
	}
}
