package com.alibaba.sdk.android.vod.upload.model;

/**
 * Stand-in for the VOD upload SDK's video information (the SDK is not served here): what the video store keeps
 * with an uploaded video.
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

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public int getCateId() {
		return cateId;
	}
}
