/*
 * Stand-in for the ad service's converter (ad services are not rebuilt here): an ad is reported by
 * its id.
 */
package com.zaltatro.android.ads;

import com.zaltatro.common.dialog8.playlist.ShareAdEntity;

public class AdInfoConverter {

	public static int convert(ShareAdEntity ad) {
		return ad.id;
	}
}
