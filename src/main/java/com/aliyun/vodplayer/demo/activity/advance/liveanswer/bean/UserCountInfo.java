/*
 * Holds a single user count read from a response's data object; null JSON gives null.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class UserCountInfo {
	public int userCount;
	public static UserCountInfo getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		UserCountInfo ret = new UserCountInfo();
		ret.userCount = JsonUtil.getInt(json, "userCount");
		return ret;
	}

}
