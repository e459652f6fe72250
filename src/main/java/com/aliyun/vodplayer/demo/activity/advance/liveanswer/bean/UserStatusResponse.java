/*
 * Parses a user status response into its status result and survivor data; null input yields null,
 * and each field is null when its sub-parser receives null.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class UserStatusResponse extends BaseResponse{
	public UserStatusInfo data;
	public static UserStatusResponse getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		UserStatusResponse ret = new UserStatusResponse();
		ret.result = Result.getFromJson(JsonUtil.getJSONObject(json, "result"));
		ret.data = UserStatusInfo.getFromJson(JsonUtil.getJSONObject(json, "data"));
		return ret;
	}

}
