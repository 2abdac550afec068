/*
 * Makes ShareFacade available in this package through a no-argument constructor.
 */
package com.zaltatro.common.share.model;

import com.zaltatro.common.sdk.share.facade.ShareFacade;

public class ShareBaseRequest extends ShareFacade {
    
	public ShareBaseRequest() {
	}

}
