package cn.selritro.aisq.start;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_account.WisqLoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.selritro.wygl.R;
import stubs.dong.DongPlatform;
import stubs.lock.StandInLock;
import stubs.media.RunVideo;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does in Robolectric, the app's host here, what Android does when a user opens the app. It starts the
 * stand-in server (stubs/) and points the app's server setting at it, creates the Application from the manifest,
 * starts the launcher activity, or the activity given on the command line with its extras (as `am start` takes them:
 * --es key text, --ei key int, --el key long, --ez key true|false, or key=text), runs the main looper until the
 * screen's loads have come back, prints the screen (each visible view's id and text) and saves it as a PNG.
 * With --login account password first, it signs in on the app's login screen before, as a user would. An extra
 * videoPath names the video to upload: the file is made for the run if missing, and the host's media shadow is
 * given its first frame. A stand-in door lock (BLE_OPEN_0101, password 13572468) is in range, for the Bluetooth screen.
 * -Dstart.call=deviceId rings an incoming call from that intercom device once the screen is up (the signed-in user
 * must be one of its users); the call screen becomes the current one. -Dstart.tap=id,... then taps views in turn.
 *
 * Run: mvn -B test-compile exec:java@start -Dstart.args="[activity class] [extras...]"
 * The PNG goes to target/screen.png (-Dstart.png=path); the looper waits for the loads -Dstart.wait=ms at most (10000).
 *
 * JUnit only hosts the run: Robolectric builds its Android sandbox for a runner, so main hands this class to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		if (Boolean.getBoolean("start.log")) System.setProperty("robolectric.logging", "stdout");
		System.setProperty("start.args", String.join("\u0001", args));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			ServerSetting.pointAt(server.baseUrl());
			// a door lock in range of the phone, for BluetoothActivity's buttons (its scan finds it)
			new StandInLock("A4:C1:38:0D:21:7F", "BLE_OPEN_0101", "13572468");
			String raw = System.getProperty("start.args", "");
			String[] args = raw.isEmpty() ? new String[0] : raw.split("\u0001");
			if (args.length >= 3 && args[0].equals("--login")) {
				signIn(server, args[1], args[2]);
				args = java.util.Arrays.copyOfRange(args, 3, args.length);
			}
			Intent intent = intentOf(args);
			String video = intent.getStringExtra("videoPath");
			if (video != null) {
				File f = new File(video);
				if (!f.exists()) RunVideo.make(f.getAbsoluteFile().getParentFile(), f.getName(), 256 * 1024, RunVideo.COLOUR);
				RunVideo.register(video, RunVideo.COLOUR);
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// the loads have come back when the server has been quiet for a while and the looper ran their callbacks
			settle(server);
			String call = System.getProperty("start.call", "");
			if (!call.isEmpty()) activity = ring(server, activity, Integer.parseInt(call));
			for (String tap : System.getProperty("start.tap", "").split(",")) {
				if (!tap.isEmpty()) activity = tap(server, activity, tap);
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getName());
			print(root, "");
			save(root, new File(System.getProperty("start.png", "target/screen.png")));
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until the loads have come back: the server quiet for a while, their callbacks run. */
	private static void settle(StandInServer server) throws InterruptedException {
		long started = System.currentTimeMillis();
		long until = started + Long.getLong("start.wait", 10000);
		do {
			// the looper's clock goes on with the real one, so delayed work (a device's answer, a timer) comes due
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		} while ((System.currentTimeMillis() < started + 1000 || !server.isQuiet(800)) && System.currentTimeMillis() < until);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view of that id name as a user would; a screen it opens becomes the current one. */
	private static Activity tap(StandInServer server, Activity activity, String idName) throws InterruptedException {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View v = id == 0 ? null : activity.findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getName());
		v.performClick();
		settle(server);
		System.out.println("== tapped " + idName + (ShadowToast.shownToastCount() > 0 ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
		ShadowToast.reset();
		return opened(server, activity);
	}

	/**
	 * Rings an incoming call from that device of the intercom stand-in (stubs/dong) to the signed-in user, as the
	 * platform does; the screen the call opens (WisqApp's onCall) becomes the current one.
	 */
	private static Activity ring(StandInServer server, Activity activity, int deviceId) throws InterruptedException {
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// screens started before the call
		}
		System.out.println("== call from device " + deviceId + " rings " + DongPlatform.get().raiseCall(deviceId) + " phone(s)");
		settle(server);
		return opened(server, activity);
	}

	/** The screen started, if any, set up as Android would; else the current one stays. */
	private static Activity opened(StandInServer server, Activity activity) throws InterruptedException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null || next.getComponent() == null) return activity;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity opened = Robolectric.buildActivity(cls, next).setup().get();
			settle(server);
			return opened;
		} catch (ClassNotFoundException e) {
			return activity;
		}
	}

	/** Signs in on the app's login screen: types the account and password and taps the button. */
	private static void signIn(StandInServer server, String account, String password) throws InterruptedException {
		Activity login = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ba_login_account)).setText(account);
		((EditText) login.findViewById(R.id.ba_login_password)).setText(password);
		login.findViewById(R.id.ba_login_submit).performClick();
		settle(server);
		System.out.println("== signed in: " + UserApp.getInstance().isLoggedIn() + " (" + account + ")");
	}

	/** The launcher activity of the manifest, or the activity and extras given. */
	private static Intent intentOf(String[] args) {
		Intent intent;
		int i = 0;
		if (args.length > 0 && !args[0].startsWith("-") && !args[0].contains("=")) {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), args[0]);
			i = 1;
		} else {
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		}
		for (; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--es")) intent.putExtra(args[++i], args[++i]);
			else if (a.equals("--ei")) intent.putExtra(args[++i], Integer.parseInt(args[++i]));
			else if (a.equals("--el")) intent.putExtra(args[++i], Long.parseLong(args[++i]));
			else if (a.equals("--ez")) intent.putExtra(args[++i], Boolean.parseBoolean(args[++i]));
			else if (a.contains("=")) intent.putExtra(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
			else throw new IllegalArgumentException("not an extra: " + a);
		}
		return intent;
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}

	private static void save(View root, File png) throws Exception {
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen saved to " + png);
	}
}
