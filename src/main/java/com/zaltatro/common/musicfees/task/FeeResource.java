package com.zaltatro.common.musicfees.task;

import com.zaltatro.common.musicfees.model.entity.GoodsInfo;
import com.zaltatro.common.musicfees.model.entity.ResourceInfo;

/**
 * Wraps one item a fee task works on. Index starts at -1 and is only writable from this package.
 */
public class FeeResource<T> {
    private T data;
    int index = -1;

    private ResourceInfo resource;
    private GoodsInfo goods;

    public FeeResource(T data) {
        this.data = data;
    }
    public int getIndex() {
        return index;
    }
    public T getData() {
        return data;
    }

    public ResourceInfo getResource() {
        return resource;
    }

    public void setResource(ResourceInfo resource) {
        this.resource = resource;
    }

    public GoodsInfo getGoods() {
        return goods;
    }

    public void setGoods(GoodsInfo goods) {
        this.goods = goods;
    }
}
