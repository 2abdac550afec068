/*
 * Wraps one item of type T that a fee task checks, together with the goods and goods resource
 * found for it. data is fixed at construction; resource and goods start null and are set later,
 * and index stays -1 unless same-package code assigns it.
 */
package com.zaltatro.common.musicfees.task;

import com.zaltatro.common.musicfees.goods.entity.Goods;
import com.zaltatro.common.musicfees.goods.entity.GoodsResource;

public class FeeResource<T> {
    private T data;
    int index = -1;

    private GoodsResource resource;
    private Goods goods;

    public FeeResource(T data) {
        this.data = data;
    }
    public int getIndex() {
        return index;
    }
    public T getData() {
        return data;
    }

    public GoodsResource getResource() {
        return resource;
    }

    public void setResource(GoodsResource resource) {
        this.resource = resource;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }
}
