package com.alibaba.sdk.android.vod.upload.model;

/**
 * Stand-in for the VOD upload SDK's video information (the SDK is not served here): the title, description and
 * category the app sets on a request; the stand-in store keeps only the files.
 */
public class c {
	String title;
	String desc;
	int cateId;

	/** the video's title */
	public void a(String title) {
		this.title = title;
	}

	/** the video's description */
	public void b(String desc) {
		this.desc = desc;
	}

	/** the video's category number in the store */
	public void a(int cateId) {
		this.cateId = cateId;
	}
}
