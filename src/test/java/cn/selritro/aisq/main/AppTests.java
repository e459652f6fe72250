package cn.selritro.aisq.main;

import com.lorrazo.ba.ct.UserApp;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** The tests' stand-in server, and a wait for the loads that answer on worker threads. */
public class AppTests {
	private static StandInServer server;

	/** The stand-in server (started once), the app pointed at it by its server setting ba.server.url. */
	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty(UserApp.SERVER_URL_PROPERTY, server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until done holds (loads answer on a worker thread). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}
}
