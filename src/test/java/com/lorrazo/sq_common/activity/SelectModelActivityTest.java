/*
 * Opens SelectModelActivity, waits until its list holds the three rows from the server, clicks
 * position 2 and expects the screen to finish with RESULT_OK and the third row's id and name in
 * the sbId and sbName extras.
 */
package com.lorrazo.sq_common.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.wygl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ItemSelectDialog is tested through VideoUploadActivity, which uses it. */
@RunWith(RobolectricTestRunner.class)
public class SelectModelActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	@Test
	public void selectModelActivityReturnsThePickedRowsIdAndName() throws Exception {
		final SelectModelActivity act = Robolectric.buildActivity(SelectModelActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.sq_common_select_list);
		AppTests.waitUntil(() -> list.getAdapter().getCount() == 3);
		// Position 2 is the third row, which is why the expected id is "3".
		list.performItemClick(null, 2, 2);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent data = shadowOf(act).getResultIntent();
		assertEquals("3", data.getStringExtra("sbId"));
		assertEquals("含有广告", data.getStringExtra("sbName"));
	}
}
