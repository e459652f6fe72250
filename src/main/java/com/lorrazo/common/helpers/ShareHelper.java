package com.lorrazo.common.helpers;

import android.app.Activity;

import com.lorrazo.share.model.ShareContent;
import com.lorrazo.share.widget.SharePanel;

/**
 * Shows the share panel for a content.
 */
public class ShareHelper {

	/** tag: the caller's name for the share (e.g. "share"); title and description head the panel */
	public static SharePanel showSharePanel(Activity act, String tag, String title, String description, ShareContent content) {
		SharePanel panel = new SharePanel(act, title, description, content);
		panel.show();
		return panel;
	}
}
