/*
 * Parses a question response into its status result and question data; null input yields null, and
 * each field is null when its sub-parser receives null.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class QuestionResponse extends BaseResponse{
	public QuestionInfo data;
	public static QuestionResponse getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		QuestionResponse ret = new QuestionResponse();
		ret.result = Result.getFromJson(JsonUtil.getJSONObject(json, "result"));
		ret.data = QuestionInfo.getFromJson(JsonUtil.getJSONObject(json, "data"));
		return ret;
	}
}
