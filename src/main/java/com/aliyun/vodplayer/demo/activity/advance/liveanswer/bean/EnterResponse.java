/*
 * Parses an enter response, which carries only the status result; null JSON yields null instead of
 * an empty response.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class EnterResponse extends BaseResponse{
	public static EnterResponse getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		EnterResponse ret = new EnterResponse();
		ret.result = Result.getFromJson(JsonUtil.getJSONObject(json, "result"));
		return ret;
		
	}

}
