/*
 * Builds an answer response from JSON by parsing the result and data objects separately; null
 * input yields null, and each field is null when its sub-parser receives null.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class AnswerResponse extends BaseResponse{
	public AnswerInfo data;
	public static AnswerResponse getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		AnswerResponse ret = new AnswerResponse();
		ret.result = Result.getFromJson(JsonUtil.getJSONObject(json, "result"));
		ret.data = AnswerInfo.getFromJson(JsonUtil.getJSONObject(json, "data"));
		return ret;
	}
}
