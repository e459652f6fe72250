package com.lorrazo.sq_common.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holder of one inflated list row: it inflates the layout, tags the row with itself so a recycled
 * row finds it again, and remembers the child views looked up by id.
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	public ViewHolder(Context context, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, null);
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int viewId) {
		View v = views.get(viewId);
		if (v == null) {
			v = convertView.findViewById(viewId);
			views.put(viewId, v);
		}
		return v;
	}
}
