package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds a screen's views by their android:tag. A tag cmd://... or act://... makes the view a link: a tap
 * hands the tag (as it is at that moment) to the screen's OnCtViewUrlExecEvent, and what that does not
 * handle goes to UserApp (openUrl / executeCmdUrl). Any other tag names a data key: createCtTagUI fills the
 * view with that value of the data map (TextView: the text; ImageView: the image at that URL).
 */
public class CtActEnvHelper {

	public interface OnCtViewUrlExecEvent {
		/** true when the screen handled url */
		boolean doExecUrl(Activity activity, View view, String url);
	}

	private static final Map<Activity, OnCtViewUrlExecEvent> LISTENERS = new WeakHashMap<Activity, OnCtViewUrlExecEvent>();

	public static void createCtTagUI(Activity act, Map<String, Object> env, OnCtViewUrlExecEvent listener) {
		createCtTagUIEx(act, act.getWindow().getDecorView(), env, listener);
	}

	/** createCtTagUI for the views under root. */
	public static void createCtTagUIEx(Activity act, View root, Map<String, Object> env, OnCtViewUrlExecEvent listener) {
		if (listener != null)
			LISTENERS.put(act, listener);
		bind(act, root, env);
	}

	/** Hands url to the screen's listener; true when it handled it. */
	public static boolean execUrl(Activity act, View v, String url) {
		OnCtViewUrlExecEvent l = LISTENERS.get(act);
		return l != null && l.doExecUrl(act, v, url);
	}

	/** Sets the value of the view tagged tag. */
	public static void setViewValue(Activity act, String tag, Object value) {
		View v = act.getWindow().getDecorView().findViewWithTag(tag);
		if (v != null)
			setValue(act, v, value);
	}

	private static void bind(final Activity act, View v, Map<String, Object> env) {
		Object tag = v.getTag();
		if (tag instanceof String) {
			String t = (String) tag;
			if (t.startsWith("cmd://") || t.startsWith("act://")) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onTap(act, view);
					}
				});
			} else if (env != null && env.containsKey(t)) {
				setValue(act, v, env.get(t));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				bind(act, g.getChildAt(i), env);
		}
	}

	private static void onTap(Activity act, View view) {
		Object tag = view.getTag();
		if (!(tag instanceof String))
			return;
		String url = (String) tag;
		if (url.startsWith("cmd://")) {
			UserApp.executeCmdUrl(act, view, url);
		} else if (!execUrl(act, view, url)) {
			UserApp.openUrl(act, url);
		}
	}

	private static void setValue(Activity act, View v, Object value) {
		if (v instanceof TextView) {
			((TextView) v).setText(DataConvertUtil.toNonNullString(value));
		} else if (v instanceof ImageView && value != null && value.toString().length() > 0) {
			CtWebImageLoader.loadImageUrlToView(act, (ImageView) v, value.toString());
		}
	}
}
