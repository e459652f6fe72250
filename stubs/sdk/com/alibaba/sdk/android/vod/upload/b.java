package com.alibaba.sdk.android.vod.upload;

/**
 * Stand-in for the VOD upload SDK's short-video upload callback (the SDK is not served here). The stand-in client
 * calls it on the main thread.
 */
public interface b {
	/** Uploaded: the video id and the cover image's URL that the video store gave. */
	void a(String videoId, String imageUrl);

	/** Failed, with the store's (or the client's) code and message. */
	void b(String code, String message);

	/** Progress of the video file. */
	void a(long uploadedSize, long totalSize);

	/** The store refused the STS credentials as expired; the upload waits for fresh ones (c.a(4 strings)). */
	void a();
}
