package cn.selritro.aisq.main;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home ads as the main screen loads them: the rows kept in AD_DATA_LIST, each picture saved once. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.server();
    }

    @Test
    public void mainScreenKeepsTheAdsAndSavesTheirPictures() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        final File ad1 = new File(AdBannerLoader.getAdImagePath(act, "sq/sqPicture.nx?name=ad1"));
        final File ad2 = new File(AdBannerLoader.getAdImagePath(act, "/sq/sqPicture.nx?name=ad2"));
        AppTests.waitUntil(() -> ad1.length() > 0 && ad2.length() > 0);
        assertTrue(ad1.length() > 0 && ad2.length() > 0);
        // named by the digest of the full address
        assertEquals(AdBannerLoader.getAdImagePath(act, UserApp.getServerBaseUrl() + "sq/sqPicture.nx?name=ad1"), ad1.getPath());

        Map<String, Object> kept = DataConvertUtil.fromJson(UserApp.getInstance().getSetting("AD_DATA_LIST", ""));
        List<Map<String, Object>> ads = DataConvertUtil.toMapList(kept.get("data"));
        assertEquals(2, ads.size());
        assertEquals("社区服务上线", ads.get(0).get("AD_TITLE"));
        assertEquals("/sq/sqPicture.nx?name=ad2", ads.get(1).get("AD_IMAGE_URL"));
    }

    @Test
    public void aPictureAlreadySavedIsNotLoadedAgain() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).get();
        File ad1 = new File(AdBannerLoader.getAdImagePath(act, "sq/sqPicture.nx?name=ad1"));
        final File ad2 = new File(AdBannerLoader.getAdImagePath(act, "/sq/sqPicture.nx?name=ad2"));
        ad1.getParentFile().mkdirs();
        byte[] saved = {1, 2, 3};
        Files.write(ad1.toPath(), saved);

        AdBannerLoader loader = new AdBannerLoader(act);
        loader.loadAdList();
        AppTests.waitUntil(() -> ad2.length() > 0);
        // the other picture's load, had it run, would have finished by now
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(ad2.length() > 0);
        assertArrayEquals(saved, Files.readAllBytes(ad1.toPath()));
    }
}
