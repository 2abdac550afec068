/*
 * Supplies items to a wheel: their count, a view for each index built or reused from convertView,
 * a view for empty positions, and registration of DataSetObserver instances told of data changes.
 */
package com.zaltatro.android.common.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter
{
  public abstract int getItemsCount();

  public abstract View getItemView(int index, View convertView, ViewGroup parent);

  public abstract View getEmptyItemView(View convertView, ViewGroup parent);

  public abstract void registerDataSetObserver(DataSetObserver observer);

  public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
