/*
 * Stand-in for the fee server's answer to a goods query: the goods it lists for the queried
 * resource.
 */
package com.zaltatro.common.musicfees.protocol.entity;

import com.zaltatro.common.musicfees.goods.entity.Goods;

import java.util.ArrayList;
import java.util.List;

public class QueryResult {

	private final List<Goods> goods = new ArrayList<Goods>();

	public List<Goods> getGoods() {
		return goods;
	}
}
