package com.zaltatro.common.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own list of items, mDatas. getDatas hands out that list itself, so
 * filling it fills the adapter.
 */
public abstract class AbstractKGAdapter<T> extends BaseAdapter {

    protected ArrayList<T> mDatas;

    public AbstractKGAdapter() {
        this(null);
    }

    public AbstractKGAdapter(ArrayList<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * The items as an array.
     */
    public abstract Object[] getDatasOfArray();

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    /**
     * Replaces the items with these.
     */
    public void setData(List<T> datas) {
        if (datas != mDatas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
    }

    public void removeData(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
        }
    }

    public void clearData() {
        mDatas.clear();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
