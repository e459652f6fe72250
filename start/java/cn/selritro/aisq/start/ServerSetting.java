package cn.selritro.aisq.start;

import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.lorrazo.ba.ct.UserApp;

/** Points the app's server settings at the stand-in server: the app's backend and the live-quiz server. */
class ServerSetting {
	static void pointAt(String baseUrl) {
		System.setProperty(UserApp.SERVER_URL_PROPERTY, baseUrl);
		System.setProperty(HttpClientUtil.BASE_URL_PROPERTY, baseUrl);
	}
}
