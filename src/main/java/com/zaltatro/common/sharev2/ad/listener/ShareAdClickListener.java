package com.zaltatro.common.sharev2.ad.listener;

import com.zaltatro.common.dialog8.playlist.ShareAdEntity;

/**
 * A tap on an ad of the share panel.
 */
public interface ShareAdClickListener {

	void onClick(ShareAdEntity ad);
}
