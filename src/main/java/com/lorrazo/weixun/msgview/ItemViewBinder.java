package com.lorrazo.weixun.msgview;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.view.View;

import java.util.Map;

/**
 * Binds the screen's own work (buttons, states) onto one row of a server list after the list has
 * filled the row's tagged views.
 */
public abstract class ItemViewBinder {
	protected Context context;

	public void setup(Activity act, AbsListView listView) {
		this.context = act;
	}

	public abstract void bindView(Map<String, Object> rowdata, View tag);
}
