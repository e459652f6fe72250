package com.alibaba.sdk.android.vod.upload.a;

/**
 * Stand-in for the VOD upload SDK's short-video upload request (the SDK is not served here): the files, the STS
 * credentials and the settings, built with {@link a_2}.
 */
public class b {
	String imagePath;
	String videoPath;
	String accessKeyId;
	String accessKeySecret;
	String securityToken;
	String endpoint;
	String expiration;
	boolean transcode;
	com.alibaba.sdk.android.vod.upload.model.c vodInfo;
	com.alibaba.sdk.android.vod.upload.a.a_2 httpConfig = new com.alibaba.sdk.android.vod.upload.a.a_2();

	public String getImagePath() {
		return imagePath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public com.alibaba.sdk.android.vod.upload.a.a_2 getHttpConfig() {
		return httpConfig;
	}

	public static class a_2 {
		private final b request = new b();

		/** the video file */
		public a_2 a(String videoPath) {
			request.videoPath = videoPath;
			return this;
		}

		/** the cover image file */
		public a_2 b(String imagePath) {
			request.imagePath = imagePath;
			return this;
		}

		public a_2 c(String accessKeyId) {
			request.accessKeyId = accessKeyId;
			return this;
		}

		public a_2 d(String accessKeySecret) {
			request.accessKeySecret = accessKeySecret;
			return this;
		}

		public a_2 e(String securityToken) {
			request.securityToken = securityToken;
			return this;
		}

		/** the video store's address; null: the default one (see VODSVideoUploadClientImpl) */
		public a_2 f(String endpoint) {
			request.endpoint = endpoint;
			return this;
		}

		public a_2 g(String expiration) {
			request.expiration = expiration;
			return this;
		}

		/** whether the store transcodes the video */
		public a_2 a(boolean transcode) {
			request.transcode = transcode;
			return this;
		}

		public a_2 a(com.alibaba.sdk.android.vod.upload.model.c vodInfo) {
			request.vodInfo = vodInfo;
			return this;
		}

		public a_2 a(com.alibaba.sdk.android.vod.upload.a.a_2 httpConfig) {
			request.httpConfig = httpConfig;
			return this;
		}

		public b a() {
			return request;
		}
	}
}
