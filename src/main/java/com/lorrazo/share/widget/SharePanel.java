/*
 * Builds its whole view in the constructor: a vertical LinearLayout, an optional description line,
 * then one TextView row per menu item, in list order. The menu list is read only at that moment,
 * so items added later do not appear.
 */
package com.lorrazo.share.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.share.model.ShareContent;
import com.lorrazo.share.model.ShareMenuItem;

/**
 * The share panel: a dialog with the title, the description and one row per menu item; a tap on a row runs
 * the item and closes the panel.
 */
public class SharePanel extends Dialog {
	private final Activity activity;
	private final ShareContent content;
	private final LinearLayout rows;

	public SharePanel(Activity activity, String title, String description, ShareContent content) {
		super(activity);
		this.activity = activity;
		this.content = content;
		setTitle(title);
		rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		// 16dp in pixels: at density 2.0 pad is 32, and each row gets half of it (16) above and
		// below.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		rows.setPadding(pad, pad, pad, pad);
		// A null or empty description adds no line.
		if (description != null && description.length() > 0) {
			TextView d = new TextView(activity);
			d.setText(description);
			rows.addView(d);
		}
		for (ShareMenuItem item : content.getMenuItems())
			addRow(item, pad);
		setContentView(rows);
	}

	private void addRow(final ShareMenuItem item, int pad) {
		TextView row = new TextView(activity);
		row.setText(item.title);
		row.setTag(item.id);
		row.setPadding(0, pad / 2, 0, pad / 2);
		// An iconRes of 0 means no icon; otherwise the icon is drawn left of the title.
		if (item.iconRes != 0)
			row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel closes before the item runs, though the item still receives it as an
				// argument.
				dismiss();
				item.onItemClick(activity, content, SharePanel.this);
			}
		});
		rows.addView(row);
	}
}
