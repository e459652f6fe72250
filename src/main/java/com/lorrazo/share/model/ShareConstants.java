package com.lorrazo.share.model;

/**
 * Share modes of ShareContent.
 */
public class ShareConstants {
	/** share a content with its click link (title, text, image, link) */
	public static final int SHARECONTENT_TypeCM = 1;
}
