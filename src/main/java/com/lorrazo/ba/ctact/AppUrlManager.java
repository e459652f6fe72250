package com.lorrazo.ba.ctact;

import android.content.Context;
import android.content.Intent;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.ParamParser;
import com.lorrazo.ba.ct.UserApp;

import java.util.HashMap;
import java.util.Map;

/**
 * App URLs: act://&lt;activity class or alias&gt;/?k=v (an Intent with the query as String extras) and
 * res://&lt;type&gt;/&lt;name&gt; (a resource id of the app).
 */
public class AppUrlManager {
	/** the screens the code opens by a short name */
	static final Map<String, String> ACT_ALIASES = new HashMap<String, String>();

	static {
		ACT_ALIASES.put("choose_community", "cn.selritro.aisq.main.ChooseCommunityActivity");
		ACT_ALIASES.put("videoDetails", "cn.selritro.aisq.main.VideoDetailsActivity");
		ACT_ALIASES.put("sq_productinfo", "cn.selritro.aisq.main.ProductInfoActivity");
	}

	/** res://id/x gives R.id.x (0 when there is none). */
	public static int getAndroidResourceIdOfURL(String url) {
		if (url == null || !url.startsWith("res://"))
			return 0;
		String[] p = url.substring("res://".length()).split("/");
		if (p.length < 2)
			return 0;
		Context c = UserApp.getInstance();
		return c.getResources().getIdentifier(p[1], p[0], c.getPackageName());
	}

	/** The Intent for an act:// URL; null when no such activity exists. */
	public static Intent getActivityIntent(Context context, String url) {
		String rest = url.substring("act://".length());
		int end = rest.length();
		for (char ch : new char[]{'/', '?'}) {
			int i = rest.indexOf(ch);
			if (i >= 0 && i < end)
				end = i;
		}
		String name = rest.substring(0, end);
		if (ACT_ALIASES.containsKey(name))
			name = ACT_ALIASES.get(name);
		Class<?> cls;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
		Intent it = new Intent(context, cls);
		for (Map.Entry<String, Object> e : ParamParser.parse(url).entrySet())
			it.putExtra(e.getKey(), DataConvertUtil.toNonNullString(e.getValue()));
		return it;
	}
}
