/*
 * Turns each row's labelKey value into a string and shows the strings in a plain ListView. A tap
 * is reported by its list position, which equals the row's index in the items given to the
 * constructor.
 */
package com.lorrazo.sq_common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dialog listing rows by their labelKey column; a tap hands the row's index to the listener and
 * closes the dialog.
 */
public class ItemSelectDialog extends Dialog {

	public interface OnItemSelectedListener {
		void onItemSelected(int pos);
	}

	private OnItemSelectedListener listener;

	public ItemSelectDialog(Activity act, List<Map<String, Object>> items, String labelKey) {
		super(act);
		List<String> labels = new ArrayList<String>();
		for (Map<String, Object> item : items) {
			Object v = item.get(labelKey);
			// A row without the key, or with a null value, shows an empty line, so positions stay
			// aligned with items.
			labels.add(v == null ? "" : v.toString());
		}
		ListView listView = new ListView(act);
		listView.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first; with no listener set, a tap only closes the dialog.
				dismiss();
				if (listener != null)
					listener.onItemSelected(position);
			}
		});
		setContentView(listView);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
