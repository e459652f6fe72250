/*
 * Tests paging in CommCtPgListFragment, hosted by Host, which adds the fragment to a container
 * with id 1. The server's cvt 99015 holds 15 rows served in pages by CoreModule.page. The failing
 * flag turns its answer into an error, and requests counts every call. The test loads the first
 * page, asks for the next one through the list's scroll listener, and checks the error dialog,
 * that rows are kept on failure, that nothing is requested past a short last page, and that a
 * reload returns to the first page.
 */
package com.lorrazo.sq_common.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrazo.fragment.CtFragmentActivity;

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

/** Paging through the list fragment; its rows, the Intent's extras and a screen's binder are tested through
 * DarenAttentListActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommCtPgListFragmentTest {
	/**
	 * Static atomics, because the server's handler reads them and the test writes them.
	 */
	static final AtomicBoolean failing = new AtomicBoolean();
	static final AtomicInteger requests = new AtomicInteger();

	/** the list fragment in a screen, as a layout's fragment tag puts it there */
	public static class Host extends CtFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			// Id 1 is the container the transaction adds to and the id findCtFragment(1) looks up
			// in open().
			root.setId(1);
			setContentView(root);
			// commitNow attaches the fragment before setup() returns, so open() can find it and
			// call loadData at once.
			getSupportFragmentManager().beginTransaction().add(1, new CommCtPgListFragment()).commitNow();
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
			requests.incrementAndGet();
			return failing.get() ? StandInServer.Reply.json(AppModule.answer("1", "服务器忙"))
					: StandInServer.Reply.json(CoreModule.page(rows, r));
		});
	}

	private static CommCtPgListFragment open() {
		// The CVID extra is what points the fragment at cvt 99015.
		Host act = Robolectric.buildActivity(Host.class, new Intent().putExtra("CVID", "99015")).setup().get();
		CommCtPgListFragment f = (CommCtPgListFragment) act.findCtFragment(1);
		f.loadData(true);
		return f;
	}

	private static AlertDialog errorDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so the loading dialog would otherwise be mistaken for
		// the error dialog.
		return d instanceof ProgressDialog ? null : d;
	}

	@Test
	public void theLastRowLoadsTheNextPageAndAFailedLoadKeepsTheRows() throws Exception {
		final CommCtPgListFragment f = open();
		// The first page holds 10 of the 15 rows.
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 10);
		failing.set(true);
		try {
			// Arguments first=5, visible=5, total=10 put the last row in view, which triggers the
			// next page request; here that request gets the error answer.
			shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 5, 5, 10);
			AppTests.waitUntil(() -> errorDialog() != null);
		} finally {
			failing.set(false);
		}
		assertEquals("服务器忙", shadowOf(errorDialog()).getMessage().toString());
		// The failed page leaves the 10 rows already shown in place.
		assertEquals(10, f.listAdapter.getCount());

		// The same scroll with failing cleared retries page 2 and adds rows 11 to 15.
		shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 5, 5, 10);
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 15);
		assertEquals("第15人", ((TextView) f.listAdapter.getView(14, null, f.listView).findViewWithTag("名称")).getText().toString());
		// past the last (short) page nothing is asked
		int asked = requests.get();
		// first 5 plus 5 visible reaches the total of 15. The last page was short (5 of 10 rows),
		// so no request may follow; the sleep gives a stray request time to show up in the count.
		shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 10, 5, 15);
		Thread.sleep(300);
		assertEquals(asked, requests.get());

		// loadData(false) reloads from the first page, which brings the adapter back to 10 rows.
		f.loadData(false);
		AppTests.waitUntil(() -> f.listAdapter.getCount() == 10);
		assertEquals(10, f.listAdapter.getCount());
	}
}
