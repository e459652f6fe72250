/*
 * Parses a user count response into its status result and count data; null input yields null, and
 * each field is null when its sub-parser receives null.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class UserCountResponse extends BaseResponse{
	public UserCountInfo data;

	public static UserCountResponse getFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		UserCountResponse ret = new UserCountResponse();
		ret.result = Result.getFromJson(JsonUtil.getJSONObject(json, "result"));
		ret.data = UserCountInfo.getFromJson(JsonUtil.getJSONObject(json, "data"));
		return ret;
	}
}
