/*
 * Loads its list once, on create, through a CtUrlDataLoader and shows each row's 名称 column. rows
 * keeps the full rows in the same order as the adapter's labels, so a tap's position picks the row
 * whose ID and name go back to the caller.
 */
package com.lorrazo.sq_common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selritro.wygl.R;

/**
 * A pick list loaded from the server (sq/selectModelList.nx: ID, 名称). Tapping a row returns
 * RESULT_OK with the extras sbId (its ID) and sbName (its 名称).
 */
public class SelectModelActivity extends AppCompatActivity {
	/**
	 * Holds the answer's rows in adapter order and is refilled wholly on each load.
	 */
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sq_common_select_model);
		ListView listView = (ListView) findViewById(R.id.sq_common_select_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("sbId", DataConvertUtil.toNonNullString(rows.get(position).get("ID")));
				data.putExtra("sbName", DataConvertUtil.toNonNullString(rows.get(position).get("名称")));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadList();
	}

	private void loadList() {
		CtUrlDataLoader loader = new CtUrlDataLoader();
		// Only onDataLoaded is overridden here; it refills rows and the adapter's labels together,
		// so positions stay aligned.
		loader.setCtDataEvt(new CtDataLoader.AlertErrorEvent(this, "错误") {
			@Override
			public void onDataLoaded(CtDataLoader ctDataLoader) {
				rows.clear();
				rows.addAll(DataConvertUtil.toRowList(ctDataLoader.dataMap, null, "itemList", "colNameList"));
				adapter.clear();
				for (Map<String, Object> row : rows)
					adapter.add(DataConvertUtil.toNonNullString(row.get("名称")));
			}
		});
		// A relative path, so CtUrlDataLoader puts the server base URL before it.
		loader.custDataUrl = "sq/selectModelList.nx";
		loader.init(this, 1);
		// 0 turns off CtUrlDataLoader's answer cache, so each opening of this screen asks the
		// server.
		loader.cacheExpireTm = 0;
		loader.showProgress = true;
		loader.loadData();
	}
}
