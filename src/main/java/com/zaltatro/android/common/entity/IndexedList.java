package com.zaltatro.android.common.entity;

import java.util.ArrayList;

/**
 * A list of the local music screens with the sort it is in (by name, singer, album or folder).
 */
public class IndexedList<T> {
	private ArrayList<T> list = new ArrayList<T>();
	private int sortType;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	public int getSortType() {
		return sortType;
	}

	/** The list and the sort type it was read in. */
	public void setIndexedList(ArrayList<T> list, int sortType) {
		this.list = list;
		this.sortType = sortType;
	}
}
