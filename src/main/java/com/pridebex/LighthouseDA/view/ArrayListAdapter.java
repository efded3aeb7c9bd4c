package com.pridebex.LighthouseDA.view;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over mList; subclasses build the views. A null list shows nothing.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected Activity mContext;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
