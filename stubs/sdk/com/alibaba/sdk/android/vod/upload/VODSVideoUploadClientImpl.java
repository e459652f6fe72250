package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vod.common.httpfinal.QupaiHttpFinal;
import com.lorrazo.ba.ct.UserApp;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Stand-in for the VOD upload SDK's short-video upload client (the SDK is not served here). It sends the cover
 * image, then the video file, to the video store (POST &lt;endpoint&gt;upload?kind=image|video), each signed with the
 * STS credentials it holds: headers X-Vod-AccessKeyId, X-Vod-SecurityToken, X-Vod-Date and X-Vod-Signature (hex
 * HMAC-SHA1 with the accessKeySecret of "POST\n&lt;kind&gt;\n&lt;date&gt;\n&lt;length&gt;"). The store answers
 * {"ImageURL"} / {"VideoId"}, or 403 {"Code", "Message"}. On Code SecurityTokenExpired the client tells the
 * callback (a()) and waits for fresh credentials (a(4 strings)), then sends again; other refusals and transfers that
 * still fail after the retries end the upload (callback b). The video's progress is reported as it is sent; d()
 * pauses the sending, c() resumes it. Callbacks run on the main thread.
 * The store's address is the request's endpoint, else the app's server (UserApp.getServerBaseUrl()) + "vod/".
 */
public class VODSVideoUploadClientImpl implements c {
	private static final long TOKEN_WAIT_MS = 60000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	private ExecutorService worker;
	private boolean paused;
	private boolean released;
	private boolean waitingForToken;
	private Call running;
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;

	public VODSVideoUploadClientImpl(Context context) {
	}

	@Override
	public void a() {
		synchronized (lock) {
			released = false;
			if (worker == null)
				worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "vod-upload");
						t.setDaemon(true);
						return t;
					}
				});
		}
	}

	@Override
	public void a(final com.alibaba.sdk.android.vod.upload.a.b request, final b callback) {
		synchronized (lock) {
			accessKeyId = request.getAccessKeyId();
			accessKeySecret = request.getAccessKeySecret();
			securityToken = request.getSecurityToken();
			if (worker == null)
				a();
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				upload(request, callback);
			}
		});
	}

	@Override
	public void a(String accessKeyId, String accessKeySecret, String securityToken, String expiration) {
		synchronized (lock) {
			this.accessKeyId = accessKeyId;
			this.accessKeySecret = accessKeySecret;
			this.securityToken = securityToken;
			waitingForToken = false;
			lock.notifyAll();
		}
	}

	@Override
	public void c() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	@Override
	public void d() {
		synchronized (lock) {
			paused = true;
		}
	}

	@Override
	public void e() {
		synchronized (lock) {
			released = true;
			if (running != null)
				running.cancel();
			if (worker != null)
				worker.shutdownNow();
			worker = null;
			lock.notifyAll();
		}
	}

	private static class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private void upload(com.alibaba.sdk.android.vod.upload.a.b request, final b callback) {
		try {
			final String imageUrl = send(request, callback, "image", request.getImagePath()).getString("ImageURL");
			final String videoId = send(request, callback, "video", request.getVideoPath()).getString("VideoId");
			post(new Runnable() {
				@Override
				public void run() {
					callback.a(videoId, imageUrl);
				}
			});
		} catch (final Refused e) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.b(e.code, e.getMessage());
				}
			});
		} catch (Exception e) {
			final String msg = String.valueOf(e);
			post(new Runnable() {
				@Override
				public void run() {
					callback.b("UploadFailed", msg);
				}
			});
		}
	}

	/** Sends one file, again after a transfer error (maxRetryCount times) and after fresh credentials came. */
	private JSONObject send(com.alibaba.sdk.android.vod.upload.a.b request, b callback, String kind, String path) throws Exception {
		File file = new File(path);
		if (!file.isFile())
			throw new Refused("FileNotExist", "file not found: " + path);
		com.alibaba.sdk.android.vod.upload.a.a_2 config = request.getHttpConfig();
		OkHttpClient http = QupaiHttpFinal.getInstance().getOkHttpClient().newBuilder()
				.connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
				.writeTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS).build();
		int failures = 0;
		int renewals = 0;
		while (true) {
			waitWhilePaused();
			Request.Builder rb = new Request.Builder().url(storeUrl(request, kind));
			String date = String.valueOf(System.currentTimeMillis());
			synchronized (lock) {
				rb.header("X-Vod-AccessKeyId", accessKeyId).header("X-Vod-SecurityToken", securityToken)
						.header("X-Vod-Date", date)
						.header("X-Vod-Signature", sign(accessKeySecret, "POST\n" + kind + "\n" + date + "\n" + file.length()));
			}
			rb.post(new FileBody(file, "video".equals(kind) ? callback : null));
			Call call;
			synchronized (lock) {
				if (released)
					throw new Refused("UploadCanceled", "the client was released");
				call = running = http.newCall(rb.build());
			}
			try (Response r = call.execute()) {
				String text = r.body().string();
				JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("Message", text);
				if (r.isSuccessful())
					return json;
				String code = json.optString("Code", "HTTP" + r.code());
				if ("SecurityTokenExpired".equals(code) && renewals++ <= config.getMaxRetryCount()) {
					awaitCredentials(callback);
					continue;
				}
				throw new Refused(code, json.optString("Message"));
			} catch (IOException e) {
				synchronized (lock) {
					if (released)
						throw new Refused("UploadCanceled", "the client was released");
				}
				if (++failures > config.getMaxRetryCount())
					throw new Refused("UploadFailed", String.valueOf(e));
			}
		}
	}

	private String storeUrl(com.alibaba.sdk.android.vod.upload.a.b request, String kind) {
		String endpoint = request.getEndpoint();
		if (endpoint == null || endpoint.length() == 0)
			endpoint = UserApp.getServerBaseUrl() + "vod/";
		if (!endpoint.endsWith("/"))
			endpoint += "/";
		return endpoint + "upload?kind=" + kind;
	}

	/** Tells the callback that the credentials expired and waits until a(4 strings) hands fresh ones over. */
	private void awaitCredentials(final b callback) throws Exception {
		synchronized (lock) {
			waitingForToken = true;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.a();
			}
		});
		long until = System.currentTimeMillis() + TOKEN_WAIT_MS;
		synchronized (lock) {
			while (waitingForToken && !released && System.currentTimeMillis() < until)
				lock.wait(200);
			if (waitingForToken && !released)
				throw new Refused("SecurityTokenExpired", "no fresh STS credentials came");
		}
	}

	private void waitWhilePaused() throws InterruptedException {
		synchronized (lock) {
			while (paused && !released)
				lock.wait(200);
		}
	}

	private void post(Runnable r) {
		synchronized (lock) {
			if (released)
				return;
		}
		main.post(r);
	}

	static String sign(String secret, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(String.valueOf(secret).getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder sb = new StringBuilder();
		for (byte x : mac.doFinal(text.getBytes("UTF-8")))
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** The file as the request body, sent in pieces; each piece waits while paused and reports the progress. */
	private class FileBody extends RequestBody {
		private final File file;
		private final b progress;

		FileBody(File file, b progress) {
			this.file = file;
			this.progress = progress;
		}

		@Override
		public MediaType contentType() {
			return MediaType.parse("application/octet-stream");
		}

		@Override
		public long contentLength() {
			return file.length();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = file.length();
			long sent = 0;
			byte[] buf = new byte[16 * 1024];
			try (InputStream in = new FileInputStream(file)) {
				for (int n; (n = in.read(buf)) > 0; ) {
					try {
						waitWhilePaused();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					sink.write(buf, 0, n);
					sent += n;
					if (progress != null) {
						final long done = sent;
						post(new Runnable() {
							@Override
							public void run() {
								progress.a(done, total);
							}
						});
					}
				}
			}
		}
	}
}
