package com.aliyun.vod.common.httpfinal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the VOD SDK's shared HTTP client holder (the SDK is not served here): the OkHttp client the
 * stand-in upload client sends its transfers with.
 */
public class QupaiHttpFinal {
	private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();
	private OkHttpClient client;

	public static QupaiHttpFinal getInstance() {
		return INSTANCE;
	}

	public synchronized void initOkHttpFinal() {
		if (client == null)
			client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
	}

	public synchronized OkHttpClient getOkHttpClient() {
		initOkHttpFinal();
		return client;
	}
}
