/*
 * Makes ShareFacadeWithType available in this package through a no-argument constructor.
 */
package com.zaltatro.common.share.model;

import com.zaltatro.common.sdk.share.facade.ShareFacadeWithType;

public class ShareManager extends ShareFacadeWithType {

	public ShareManager() {
    }
}
