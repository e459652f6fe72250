package com.lorrazo.sq_common.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.wygl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickListsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		}
		return null;
	}

	@Test
	public void itemSelectDialogHandsThePickedIndexToItsListener() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, Object>> items = new ArrayList<>();
		for (String name : new String[]{"生活", "美食", "亲子"}) {
			Map<String, Object> m = new HashMap<>();
			m.put("名称", name);
			items.add(m);
		}
		final int[] picked = {-1};
		ItemSelectDialog dialog = new ItemSelectDialog(act, items, "名称");
		dialog.setOnItemSelectedListener(pos -> picked[0] = pos);
		dialog.show();
		ListView list = findList(dialog.getWindow().getDecorView());
		assertEquals("美食", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, picked[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void selectModelActivityReturnsThePickedRowsIdAndName() throws Exception {
		final SelectModelActivity act = Robolectric.buildActivity(SelectModelActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.sq_common_select_list);
		AppTests.waitUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 2, 2);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent data = shadowOf(act).getResultIntent();
		assertEquals("3", data.getStringExtra("sbId"));
		assertEquals("含有广告", data.getStringExtra("sbName"));
	}
}
