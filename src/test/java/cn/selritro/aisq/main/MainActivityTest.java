/*
 * Starts MainActivity in full and checks two results of that start against the server set up in
 * startServer. The main_content container must hold the events home fragment. The home ads must be
 * fetched, with the ad list kept as JSON under the AD_DATA_LIST setting and each picture saved to
 * disk.
 */
package cn.selritro.aisq.main;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_events.SqEventsHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import cn.selritro.wygl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	@Test
	public void mainScreenShowsTheEventsListAndLoadsTheHomeAds() throws Exception {
		final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SqEventsHomeFragment);
		// the ads are kept in AD_DATA_LIST and each picture is saved, named by the digest of its full address
		final File ad1 = new File(AdBannerLoader.getAdImagePath(act, UserApp.getServerBaseUrl() + "sq/sqPicture.nx?name=ad1"));
		final File ad2 = new File(AdBannerLoader.getAdImagePath(act, "/sq/sqPicture.nx?name=ad2"));
		// waitUntil gives up after 500 rounds of 10 ms without failing, so the assertion on the
		// next line is what reports a timeout.
		AppTests.waitUntil(() -> ad1.length() > 0 && ad2.length() > 0);
		assertTrue(ad1.length() > 0 && ad2.length() > 0);
		Map<String, Object> kept = DataConvertUtil.fromJson(UserApp.getInstance().getSetting("AD_DATA_LIST", ""));
		List<Map<String, Object>> ads = DataConvertUtil.toMapList(kept.get("data"));
		assertEquals(2, ads.size());
		assertEquals("社区服务上线", ads.get(0).get("AD_TITLE"));
	}
}
