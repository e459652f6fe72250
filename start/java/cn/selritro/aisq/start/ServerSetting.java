package cn.selritro.aisq.start;

/** Points the app's server setting at the stand-in server (the setting is the framework's; see README). */
class ServerSetting {
	static void pointAt(String baseUrl) {
		// set when the framework's server setting is in place
	}
}
