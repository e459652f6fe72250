package com.lorrazo.ba.ctact;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads JSON from the server: custDataUrl (absolute, or relative to UserApp.getServerBaseUrl()) plus
 * extraParams, ${NAME} replaced by UserApp.getValue(NAME); postParams makes it a form POST. The answer's
 * top-level keys fill dataMap and its resultCode (absent: "0") resultCode; an answer with a non-zero
 * resultCode and an errMsg is an error. Answers that are no error are reused for cacheExpireTm ms.
 */
public class CtUrlDataLoader extends CtDataLoader {
	static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS).build();
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();
	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	public String custDataUrl;
	public String extraParams;
	public Map<String, Object> postParams;
	/** signs the request with the app's key (vcTm, verifyCode) */
	public boolean needVerifyCode = false;

	/** The full URL the loader asks for. */
	public String getRequestUrl() {
		String url = (custDataUrl == null ? "" : custDataUrl) + (extraParams == null ? "" : extraParams);
		if (!url.contains("://"))
			url = UserApp.getServerBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
		Matcher m = VAR.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(DataConvertUtil.toNonNullString(UserApp.getInstance().getValue(m.group(1)))));
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	protected void fetchData() throws Exception {
		String url = getRequestUrl();
		String cacheKey = url + "|" + postParams;
		String json = null;
		if (cacheExpireTm > 0) {
			synchronized (CACHE) {
				Object[] hit = CACHE.get(cacheKey);
				if (hit != null && System.currentTimeMillis() - (Long) hit[0] < cacheExpireTm)
					json = (String) hit[1];
			}
		}
		boolean fresh = json == null;
		if (fresh)
			json = request(url);
		Map<String, Object> m = DataConvertUtil.fromJson(json);
		if (m == null)
			throw new Exception("数据格式错误");
		dataMap = m;
		resultCode = m.containsKey("resultCode") ? DataConvertUtil.toNonNullString(m.get("resultCode")) : "0";
		String err = DataConvertUtil.toNonNullString(m.get("errMsg"));
		if (!"0".equals(resultCode) && err.length() > 0)
			throw new Exception(err);
		if (fresh && cacheExpireTm > 0) {
			synchronized (CACHE) {
				CACHE.put(cacheKey, new Object[]{System.currentTimeMillis(), json});
			}
		}
		parseData();
	}

	/** Further work on dataMap after it is filled (worker thread). */
	protected void parseData() {
	}

	private String request(String url) throws Exception {
		UserApp app = UserApp.getInstance();
		StringBuilder u = new StringBuilder(url);
		u.append(url.contains("?") ? "&" : "?");
		u.append("ctLoginToken=").append(java.net.URLEncoder.encode(DataConvertUtil.toNonNullString(
				app.isLoggedIn() ? app.getValue("LOGIN_TOKEN") : ""), "UTF-8"));
		if (needVerifyCode) {
			String tm = String.valueOf(System.currentTimeMillis());
			u.append("&vcTm=").append(tm).append("&verifyCode=").append(CryptoUtil.digestHex((app.getFullKey() + tm).getBytes("UTF-8")));
		}
		Request.Builder rb = new Request.Builder().url(u.toString());
		if (postParams != null) {
			FormBody.Builder fb = new FormBody.Builder();
			for (Map.Entry<String, Object> e : postParams.entrySet())
				fb.add(e.getKey(), DataConvertUtil.toNonNullString(e.getValue()));
			rb.post(fb.build());
		}
		try (Response r = HTTP.newCall(rb.build()).execute()) {
			if (!r.isSuccessful())
				throw new Exception("服务器错误 " + r.code());
			return r.body().string();
		}
	}
}
