/*
 * Checks PagedDataLoader on an empty result. It registers cvt id 99000, whose answer is
 * CoreModule.page over an empty list, and loads the first page on the application context without
 * a dialog. After the single onDataLoaded, the test expects curPage 1, no items and hasMoreData
 * false, so an empty first page ends paging.
 */
package com.lorrazo.fragment.loader;

import com.lorrazo.ba.ctact.CtDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import cn.selritro.aisq.main.AppTests;
import stubs.server.AppModule;
import stubs.server.CoreModule;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paging edge: an empty list (the paging itself is tested through CommCtPgListFragment). */
@RunWith(RobolectricTestRunner.class)
public class PagedDataLoaderTest {

	@Test
	public void anEmptyListHasNoMore() throws Exception {
		AppModule.cvt(AppTests.server(), "99000", r -> StandInServer.Reply.json(CoreModule.page(new ArrayList<>(), r)));
		final AtomicInteger loaded = new AtomicInteger();
		PagedDataLoader l = new PagedDataLoader();
		l.url = "/ct/cvt.nx?isWM=1&cvtId=99000";
		l.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataLoaded(CtDataLoader loader) { loaded.incrementAndGet(); }
			public void onDataError(String e) { }
			public void onDataCanceled() { }
			public void afterFetchData() { }
		});
		l.init(RuntimeEnvironment.getApplication(), 1);
		// The loader runs on the application context, which has no window for a progress dialog.
		l.showProgress = false;
		l.loadFirstPage(true);
		// Waits for exactly one load callback; the later assertions read the loader's state after
		// that answer.
		AppTests.waitUntil(() -> loaded.get() == 1);
		assertEquals(1, l.curPage);
		assertTrue(l.getPageItems().isEmpty());
		assertFalse(l.hasMoreData());
	}
}
