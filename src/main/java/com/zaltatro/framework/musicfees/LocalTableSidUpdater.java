package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.goods.entity.Goods;

/**
 * The fee status of a goods for the download list. The status codes with their own handling (9,
 * 11, 12) come from fields the goods here do not carry, so every goods gets 0, no special
 * status: the caller then decides from the goods' own paid flag.
 */
public class LocalTableSidUpdater {

	private static LocalTableSidUpdater instance;

	public static synchronized LocalTableSidUpdater getInstance() {
		if (instance == null) {
			instance = new LocalTableSidUpdater();
		}
		return instance;
	}

	public int getFeeStatus(Goods goods) {
		return 0;
	}
}
