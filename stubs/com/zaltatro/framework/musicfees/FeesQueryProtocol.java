/*
 * Stand-in for the fee (billing) server's goods query. The billing service is not rebuilt: it
 * answers as for a user who bought nothing, with no goods, so no download gets a paid state from it.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.goods.entity.GoodsResource;
import com.zaltatro.common.musicfees.protocol.entity.QueryResult;

public class FeesQueryProtocol {

	public QueryResult query(GoodsResource resource, String albumId, String behavior, int page) {
		return new QueryResult();
	}
}
