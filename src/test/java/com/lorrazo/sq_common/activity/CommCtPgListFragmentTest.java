package com.lorrazo.sq_common.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.weixun.msgview.ItemViewBinder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cn.selritro.aisq.main.AppTests;
import stubs.server.AppModule;
import stubs.server.CoreModule;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommCtPgListFragmentTest {
	static final AtomicBoolean failing = new AtomicBoolean();
	static volatile StandInServer.Request lastRequest;
	static final AtomicInteger requests = new AtomicInteger();

	/** the list fragment in a screen, as a layout's fragment tag puts it there */
	public static class Host extends CtFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			root.setId(1);
			setContentView(root);
			getSupportFragmentManager().beginTransaction().add(1, new CommCtPgListFragment()).commitNow();
		}
	}

	/** marks each row it binds with the row's ID */
	static class Binder extends ItemViewBinder {
		@Override
		public void bindView(Map<String, Object> rowdata, View tag) {
			tag.setContentDescription("bound " + rowdata.get("ID"));
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = 1; i <= 15; i++) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ID", "" + i);
			row.put("名称", "第" + i + "人");
			rows.add(row);
		}
		AppModule.cvt(AppTests.server(), "99015", r -> {
			lastRequest = r;
			requests.incrementAndGet();
			return failing.get() ? StandInServer.Reply.json(AppModule.answer("1", "服务器忙"))
					: StandInServer.Reply.json(CoreModule.page(rows, r));
		});
	}

	private static CommCtPgListFragment open() {
		Intent it = new Intent().putExtra("CVID", "99015").putExtra("darenId", "20001");
		Host act = Robolectric.buildActivity(Host.class, it).setup().get();
		CommCtPgListFragment f = (CommCtPgListFragment) act.findCtFragment(1);
		CtPgListAdapter adapter = (CtPgListAdapter) f.listAdapter;
		adapter.itemBinder = new Binder();
		adapter.itemBinder.setup(act, f.listView);
		f.setExtraParams("type=1");
		f.loadData(true);
		return f;
	}

	private static AlertDialog errorDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	private static View row(CommCtPgListFragment f, int i) {
		return f.listAdapter.getView(i, null, f.listView);
	}

	@Test
	public void showsTheRowsOfTheActivitysCvidThroughItsBinder() throws Exception {
		final CommCtPgListFragment f = open();
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 10);
		assertEquals(10, f.listAdapter.getCount());
		View first = row(f, 0);
		assertEquals("第1人", ((TextView) first.findViewWithTag("名称")).getText().toString());
		assertEquals("bound 1", first.getContentDescription());
		// the screen's extras and extra params go with the request
		assertEquals("20001", lastRequest.param("addparam_darenId"));
		assertEquals("1", lastRequest.param("type"));
	}

	@Test
	public void theLastRowLoadsTheNextPageAndAFailedLoadKeepsTheRows() throws Exception {
		final CommCtPgListFragment f = open();
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 10);
		failing.set(true);
		try {
			shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 5, 5, 10);
			AppTests.waitUntil(() -> errorDialog() != null);
		} finally {
			failing.set(false);
		}
		assertEquals("服务器忙", shadowOf(errorDialog()).getMessage().toString());
		assertEquals(10, f.listAdapter.getCount());

		shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 5, 5, 10);
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 15);
		assertEquals("bound 15", row(f, 14).getContentDescription());
		// past the last (short) page nothing is asked
		int asked = requests.get();
		shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 10, 5, 15);
		Thread.sleep(300);
		assertEquals(asked, requests.get());

		f.loadData(false);
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 10);
		assertEquals(10, f.listAdapter.getCount());
	}
}
