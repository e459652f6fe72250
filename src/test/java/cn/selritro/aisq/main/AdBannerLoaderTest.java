/*
 * Checks that the home-ad loader does not fetch a picture that is already saved. It writes three
 * bytes to ad1's saved path and runs loadAdList against the server from AppTests.server(). After
 * waiting until ad2 has been fetched, it checks that ad1 still holds exactly those bytes.
 */
package cn.selritro.aisq.main;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** The home ads: a picture already saved is not loaded again. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerLoaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.server();
    }

    @Test
    public void aPictureAlreadySavedIsNotLoadedAgain() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).get();
        File ad1 = new File(AdBannerLoader.getAdImagePath(act, "sq/sqPicture.nx?name=ad1"));
        final File ad2 = new File(AdBannerLoader.getAdImagePath(act, "/sq/sqPicture.nx?name=ad2"));
        // mkdirs is needed because Files.write does not create missing parent directories.
        ad1.getParentFile().mkdirs();
        byte[] saved = {1, 2, 3};
        Files.write(ad1.toPath(), saved);

        AdBannerLoader loader = new AdBannerLoader(act);
        loader.loadAdList();
        AppTests.waitUntil(() -> ad2.length() > 0);
        // the other picture's load, had it run, would have finished by now
        Thread.sleep(300);
        // Runs any main-thread callbacks queued during the sleep, so a late overwrite of ad1 would
        // show up in the byte check below.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(ad2.length() > 0);
        assertArrayEquals(saved, Files.readAllBytes(ad1.toPath()));
    }
}
