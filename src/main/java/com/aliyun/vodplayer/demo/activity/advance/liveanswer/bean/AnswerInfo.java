/*
 * Maps the data object of an answer response to a single correctness flag; a null JSON object
 * gives null rather than an instance.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class AnswerInfo {
	public boolean isCorrect;
	
	public static AnswerInfo getFromJson(JSONObject json){
		if(json==null){
			return null;
		}
		AnswerInfo ret = new AnswerInfo();
		ret.isCorrect = JsonUtil.getBoolean(json, "isCorrect");
		return ret;
	}

}
