package com.alibaba.sdk.android.vod.upload;

/**
 * Stand-in for the VOD upload SDK's short-video upload client interface (the SDK is not served here): the calls
 * VideoUploadActivity makes. The working client is {@link VODSVideoUploadClientImpl}.
 */
public interface c {
	/** Prepares the client. */
	void a();

	/** Uploads the request's cover image and video; the callback hears progress, expiry, success or failure. */
	void a(com.alibaba.sdk.android.vod.upload.a.b request, b callback);

	/** Hands over fresh STS credentials (accessKeyId, accessKeySecret, securityToken, expiration). */
	void a(String accessKeyId, String accessKeySecret, String securityToken, String expiration);

	/** Resumes a paused upload. */
	void c();

	/** Pauses a running upload. */
	void d();

	/** Ends the client: a running upload is dropped. */
	void e();
}
