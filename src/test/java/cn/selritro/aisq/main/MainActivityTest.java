package cn.selritro.aisq.main;

import com.lorrazo.sq_events.SqEventsHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		AppTests.waitUntil(() -> !act.adBannerLoader.adList.isEmpty());
		assertEquals("社区服务上线", act.adBannerLoader.adList.get(0).get("AD_TITLE"));
	}
}
