package com.alibaba.sdk.android.vod.upload.a;

/**
 * Stand-in for the VOD upload SDK's HTTP settings of an upload (the SDK is not served here), built with
 * {@link a_3}.
 */
public class a_2 {
	int maxRetryCount = 2;
	int connectionTimeout = 15000;
	int socketTimeout = 15000;

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public static class a_3 {
		private final a_2 config = new a_2();

		/** how often a failed transfer is tried again */
		public a_3 a(int maxRetryCount) {
			config.maxRetryCount = maxRetryCount;
			return this;
		}

		/** connection timeout, ms */
		public a_3 b(int connectionTimeout) {
			config.connectionTimeout = connectionTimeout;
			return this;
		}

		/** read/write timeout, ms */
		public a_3 c(int socketTimeout) {
			config.socketTimeout = socketTimeout;
			return this;
		}

		public a_2 a() {
			return config;
		}
	}
}
