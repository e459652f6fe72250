/*
 * Tests CtUrlDataLoader, CtWebImageLoader and the tag binding of CtActEnvHelper against the local
 * server. @BeforeClass adds two cv ids: 990001 counts its calls and answers code "0", or code "1"
 * with a message while busy is set; 990002 returns a 4x3 PNG. The load helper wires a loader that
 * appends each callback name to a list in arrival order. Answers arrive asynchronously, so each
 * test waits on that list or on a view before asserting. The counter and the flag are static, so
 * the server's handler and the tests see the same values.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.VideoDetailsActivity;
import cn.selritro.wygl.R;
import stubs.server.AppModule;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CtDataLoaderTest {
	/**
	 * Counts the requests that reach 990001, so a cache hit shows up as an unchanged count.
	 */
	private static final AtomicInteger CALLS = new AtomicInteger();
	/**
	 * volatile so that the server's handler sees the value the test sets just before each load.
	 */
	private static volatile boolean busy;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer s = AppTests.server();
		AppModule.cv(s, "990001", r -> {
			CALLS.incrementAndGet();
			// AppModule.answer("1", "忙") is the error answer that reaches the loader as "error:忙"
			// in the cache test.
			return StandInServer.Reply.json(busy ? AppModule.answer("1", "忙") : AppModule.answer("0", null));
		});
		AppModule.cv(s, "990002", r -> {
			// The 4-pixel width is the value the image test waits for, so it can tell the loaded
			// image from the placeholder.
			Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			return StandInServer.Reply.bytes("image/png", out.toByteArray());
		});
	}

	/** Loads url; answers the loader with the events it got ("loaded", "error:..."). */
	private static CtUrlDataLoader load(Activity act, String url, long cacheMs, final List<String> events) throws Exception {
		CtUrlDataLoader l = new CtUrlDataLoader();
		l.custDataUrl = url;
		l.cacheExpireTm = cacheMs;
		// A progress dialog needs an activity window, so it is shown only when an activity is
		// given; otherwise init falls back to the application context.
		l.showProgress = act != null;
		l.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataLoaded(CtDataLoader loader) { events.add("loaded"); }
			public void onDataError(String error) { events.add("error:" + error); }
			public void onDataCanceled() { events.add("canceled"); }
			public void afterFetchData() { events.add("after"); }
		});
		l.init(act != null ? act : UserApp.getInstance(), 1);
		// loadData returns before the answer arrives; the callbacks fill events later.
		l.loadData();
		return l;
	}

	@Test
	public void loaderFillsDataMapAndRowsOnTheMainThreadWithTheLoadingDialog() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> ev = new ArrayList<String>();
		CtUrlDataLoader l = load(act, "ct/utf8cv.nx?dataType=json&cvId=710600", 0, ev);
		// The loading dialog is already up when loadData returns, before any answer arrives.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppTests.waitUntil(() -> ev.size() == 2);
		// afterFetchData is expected before onDataLoaded, and once loading ends the dialog is
		// closed.
		assertEquals("[after, loaded]", ev.toString());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", l.resultCode);
		// Builds row maps from the answer's itemList, keyed by the names in colNameList, so row 0
		// reads SQID "3001".
		List<Map<String, Object>> rows = DataConvertUtil.toRowList(l.dataMap, null, "itemList", "colNameList");
		assertEquals(3, rows.size());
		assertEquals("3001", rows.get(0).get("SQID"));
		assertEquals("阳光花园社区", rows.get(0).get("名称"));
	}

	@Test
	public void errorsAndUnknownDataGoToOnDataError() throws Exception {
		List<String> ev = new ArrayList<String>();
		// No activity means no progress dialog. An unknown cv id must end in onDataError, with a
		// message that names the cv.
		load(null, "ct/utf8cv.nx?cvId=424242", 0, ev);
		AppTests.waitUntil(() -> ev.size() == 2);
		assertEquals("[after, error:没有这项数据: cv:424242]", ev.toString());
	}

	@Test
	public void answersAreReusedUntilCacheExpireTm() throws Exception {
		CALLS.set(0);
		// Two loads of the same URL with a 60000 ms expiry: only the first one reaches the server,
		// so CALLS is 1.
		for (int i = 0; i < 2; i++) {
			List<String> ev = new ArrayList<String>();
			load(null, "ct/utf8cv.nx?cvId=990001&n=1", 60000, ev);
			AppTests.waitUntil(() -> ev.contains("loaded"));
		}
		assertEquals(1, CALLS.get());
		List<String> ev = new ArrayList<String>();
		// n=2 makes a different URL, which the n=1 cache entry does not answer; with a 1 ms
		// expiry, the sleep lets the second n=2 load go to the server again, giving 1 + 1 + 1 = 3
		// calls.
		load(null, "ct/utf8cv.nx?cvId=990001&n=2", 1, ev);
		AppTests.waitUntil(() -> ev.contains("loaded"));
		Thread.sleep(5);
		List<String> ev2 = new ArrayList<String>();
		load(null, "ct/utf8cv.nx?cvId=990001&n=2", 1, ev2);
		AppTests.waitUntil(() -> ev2.contains("loaded"));
		assertEquals(3, CALLS.get());
		// an error answer is not reused
		busy = true;
		List<String> ev3 = new ArrayList<String>();
		// n=3 is a new URL. The error answer counts as call 4 and is not stored, so the next n=3
		// load is call 5 even with the 60000 ms expiry.
		load(null, "ct/utf8cv.nx?cvId=990001&n=3", 60000, ev3);
		AppTests.waitUntil(() -> ev3.contains("error:忙"));
		busy = false;
		List<String> ev4 = new ArrayList<String>();
		load(null, "ct/utf8cv.nx?cvId=990001&n=3", 60000, ev4);
		AppTests.waitUntil(() -> ev4.contains("loaded"));
		assertEquals(5, CALLS.get());
	}

	@Test
	public void imageLoaderShowsThePlaceholderThenCachesTheImage() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageView iv = new ImageView(act);
		String url = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?cvId=990002&loadingImgRes=icon_loadlogo_s";
		// Removing the entry first makes the load start from a cache miss, even if an earlier run
		// stored this URL.
		CtWebImageLoader.removeImageCache(url);
		CtWebImageLoader.loadImageUrlToView(act, iv, url);
		// loadingImgRes names the placeholder, which is set synchronously before the download; the
		// wait then holds until the 4-pixel image replaces it.
		assertNotNull(iv.getDrawable());
		AppTests.waitUntil(() -> iv.getDrawable().getIntrinsicWidth() == 4);
		assertEquals(4, iv.getDrawable().getIntrinsicWidth());
		assertEquals(4, CtWebImageLoader.loadImageOfUrlFromCache(url, null).getIntrinsicWidth());
		CtWebImageLoader.removeImageCache(url);
		assertNull(CtWebImageLoader.loadImageOfUrlFromCache(url, null));
	}

	@Test
	public void tagsBindDataAndCmdViewsCallTheListener() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(act);
		TextView name = new TextView(act);
		name.setTag("名称");
		final Button cmd = new Button(act);
		cmd.setTag("cmd://wx_hit/");
		root.addView(name);
		root.addView(cmd);
		act.setContentView(root);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("名称", "清河小区");
		final List<String> seen = new ArrayList<String>();
		CtActEnvHelper.createCtTagUI(act, data, new CtActEnvHelper.OnCtViewUrlExecEvent() {
			@Override
			public boolean doExecUrl(Activity a, View v, String url) {
				// Records the URL together with whether the clicked view is the button, so the
				// assertion checks both.
				seen.add(url + (v == cmd));
				return true;
			}
		});
		assertEquals("清河小区", name.getText().toString());
		// The tag is changed after binding, and the click still reports the new URL, so the URL is
		// read from the tag at click time.
		cmd.setTag("cmd://wx_unhit/");
		cmd.performClick();
		assertEquals("[cmd://wx_unhit/true]", seen.toString());
		CtActEnvHelper.setViewValue(act, "名称", "丰台");
		assertEquals("丰台", name.getText().toString());
		assertEquals(R.id.message, AppUrlManager.getAndroidResourceIdOfURL("res://id/message"));
	}

	@Test
	public void videoDetailsLoadsItsItemById() throws Exception {
		// The itemId extra tells the screen which item to load; its title view is found by the tag
		// 标题.
		android.content.Intent it = new android.content.Intent().putExtra("itemId", "502");
		final VideoDetailsActivity act = Robolectric.buildActivity(VideoDetailsActivity.class, it).setup().get();
		final View title = act.getWindow().getDecorView().findViewWithTag("标题");
		AppTests.waitUntil(() -> ((TextView) title).getText().length() > 0);
		assertEquals("垃圾分类小课堂", ((TextView) title).getText().toString());
		act.getWindow().getDecorView().findViewWithTag("cmd://return/").performClick();
		assertTrue(act.isFinishing());
	}
}
