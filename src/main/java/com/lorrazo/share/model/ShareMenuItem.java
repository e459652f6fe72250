package com.lorrazo.share.model;

import android.app.Activity;

import com.lorrazo.share.widget.SharePanel;

/**
 * One entry of the share panel: its id, the title shown and an icon; a tap runs onItemClick.
 */
public abstract class ShareMenuItem {
	public final String id;
	public final String title;
	public final int iconRes;

	public ShareMenuItem(String id, String title, int iconRes) {
		this.id = id;
		this.title = title;
		this.iconRes = iconRes;
	}

	public abstract void onItemClick(Activity srcActivity, ShareContent shareContent, SharePanel panel);
}
