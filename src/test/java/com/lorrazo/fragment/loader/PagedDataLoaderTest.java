package com.lorrazo.fragment.loader;

import com.lorrazo.ba.ctact.CtDataLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.selritro.aisq.main.AppTests;
import stubs.server.AppModule;
import stubs.server.CoreModule;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagedDataLoaderTest {
	static final AtomicBoolean failing = new AtomicBoolean();

	/** a list of n rows (ID 1..n) on the server, paged as PagedDataLoader asks */
	static StandInServer.Route list(int n) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ID", "" + i);
			row.put("名称", "第" + i + "项");
			rows.add(row);
		}
		return r -> failing.get() ? StandInServer.Reply.json(AppModule.answer("1", "服务器忙"))
				: StandInServer.Reply.json(CoreModule.page(rows, r));
	}

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer s = AppTests.server();
		AppModule.cvt(s, "99025", list(25));
		AppModule.cvt(s, "99000", list(0));
	}

	static class Events implements CtDataLoader.OnCtDataEvent {
		int loaded;
		String error;

		public void onDataLoaded(CtDataLoader loader) { loaded++; }
		public void onDataError(String e) { error = e; }
		public void onDataCanceled() { }
		public void afterFetchData() { }
	}

	private static PagedDataLoader loader(String cvtId, Events events) {
		PagedDataLoader l = new PagedDataLoader();
		l.url = "/ct/cvt.nx?isWM=1&cvtId=" + cvtId;
		l.setCtDataEvt(events);
		l.init(RuntimeEnvironment.getApplication(), 1);
		l.showProgress = false;
		return l;
	}

	@Test
	public void pagesUntilTheServerHasNoMoreThenReloadsFromTheFirst() throws Exception {
		Events ev = new Events();
		PagedDataLoader l = loader("99025", ev);
		l.loadFirstPage(true);
		AppTests.waitUntil(() -> ev.loaded == 1);
		assertEquals(1, l.curPage);
		assertEquals(10, l.getPageItems().size());
		assertEquals("1", l.getPageItems().get(0).get("ID"));
		assertTrue(l.hasMoreData());

		l.loadNextPage();
		AppTests.waitUntil(() -> ev.loaded == 2);
		assertEquals("11", l.getPageItems().get(0).get("ID"));
		l.loadNextPage();
		AppTests.waitUntil(() -> ev.loaded == 3);
		assertEquals(3, l.curPage);
		assertEquals(5, l.getPageItems().size());
		assertEquals(25, l.allItems.size());
		assertFalse(l.hasMoreData());

		// past the last page nothing is asked
		l.loadNextPage();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(3, ev.loaded);

		l.loadFirstPage(true);
		AppTests.waitUntil(() -> ev.loaded == 4);
		assertEquals(1, l.curPage);
		assertEquals(10, l.allItems.size());
		assertTrue(l.hasMoreData());
	}

	@Test
	public void aFailedLoadReportsTheErrorAndKeepsWhatWasShown() throws Exception {
		Events ev = new Events();
		PagedDataLoader l = loader("99025", ev);
		l.loadFirstPage(true);
		AppTests.waitUntil(() -> ev.loaded == 1);
		failing.set(true);
		try {
			l.loadNextPage();
			AppTests.waitUntil(() -> ev.error != null);
		} finally {
			failing.set(false);
		}
		assertEquals("服务器忙", ev.error);
		assertEquals(1, l.curPage);
		assertEquals("1", l.getPageItems().get(0).get("ID"));
		assertEquals(10, l.allItems.size());
		assertTrue(l.hasMoreData());

		// the next try asks for the same page again
		l.loadNextPage();
		AppTests.waitUntil(() -> ev.loaded == 2);
		assertEquals(2, l.curPage);
		assertEquals("11", l.getPageItems().get(0).get("ID"));
	}

	@Test
	public void anEmptyListHasNoMore() throws Exception {
		Events ev = new Events();
		PagedDataLoader l = loader("99000", ev);
		l.loadFirstPage(true);
		AppTests.waitUntil(() -> ev.loaded == 1);
		assertEquals(1, l.curPage);
		assertTrue(l.getPageItems().isEmpty());
		assertFalse(l.hasMoreData());
	}
}
