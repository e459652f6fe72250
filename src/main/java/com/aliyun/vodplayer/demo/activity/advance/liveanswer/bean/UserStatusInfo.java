/*
 * Holds one survivor flag read from a user status data object; null JSON gives null rather than a
 * default instance.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class UserStatusInfo {
	public boolean isSurvivor;

	public static UserStatusInfo getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		UserStatusInfo ret = new UserStatusInfo();
		ret.isSurvivor = JsonUtil.getBoolean(json, "isSurvivor");
		return ret;
	}
}
