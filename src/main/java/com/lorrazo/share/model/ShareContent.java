/*
 * Holds the data of one share in plain fields set through setters. The one getter, getMenuItems,
 * gives SharePanel the rows it builds.
 */
package com.lorrazo.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What is shared (title, link, image, the content's info) and the share panel's extra menu items.
 */
public class ShareContent {
	private Object image;
	private Bitmap imageBitmap;
	private Map<String, Object> contentInfo;
	private int contentType;
	private boolean shareFlag;
	private String clickLink;
	private String itemId;
	private String title;
	private int shareMode;
	/**
	 * Created once and final; addMenuItem appends in call order, duplicates included, and that
	 * order becomes the panel's row order.
	 */
	private final List<ShareMenuItem> menuItems = new ArrayList<ShareMenuItem>();

	public void setImage(Object image) {
		this.image = image;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public void setContentInfo(Map<String, Object> contentInfo) {
		this.contentInfo = contentInfo;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setShareFlag(boolean shareFlag) {
		this.shareFlag = shareFlag;
	}

	public void setClickLink(String clickLink) {
		this.clickLink = clickLink;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareMode(int shareMode) {
		this.shareMode = shareMode;
	}

	public void addMenuItem(ShareMenuItem item) {
		menuItems.add(item);
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes reach this content.
	 */
	public List<ShareMenuItem> getMenuItems() {
		return menuItems;
	}
}
