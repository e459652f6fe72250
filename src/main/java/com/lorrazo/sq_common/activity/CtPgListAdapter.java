package com.lorrazo.sq_common.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.ItemViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selritro.wygl.R;

/**
 * The rows of a CommCtPgListFragment: each row's layout (itemLayout) is filled by its tagged views
 * from the row's columns, then the screen's itemBinder binds its own work onto it.
 */
public class CtPgListAdapter extends BaseAdapter {
	public ItemViewBinder itemBinder;
	public int itemLayout = R.layout.sq_common_pglist_item;
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private final Activity act;
	CtActEnvHelper.OnCtViewUrlExecEvent urlExecEvent;

	public CtPgListAdapter(Activity act) {
		this.act = act;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(act).inflate(itemLayout, parent, false);
		Map<String, Object> row = items.get(position);
		CtActEnvHelper.createCtTagUIEx(act, view, row, urlExecEvent);
		if (itemBinder != null)
			itemBinder.bindView(row, view);
		return view;
	}
}
