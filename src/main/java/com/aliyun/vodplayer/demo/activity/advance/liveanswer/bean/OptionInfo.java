/*
 * Turns a JSON array of answer options into an array of equal length, reading ID, text,
 * correctness and user count from each element.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionInfo {
	public String answerId;
	public String answerDesc;
	public boolean isCorrect;
	public int userNumber;
	public static OptionInfo[] getFromArray(JSONArray optionArr){
		if(optionArr==null){
			return null;
		}
		int size = optionArr.length();
		// A null array gives null, an empty array gives a zero-length array, and a slot stays null
		// where its element parses to null.
		OptionInfo[] ret = new OptionInfo[size];
		for(int i=0;i<size;i++){
			JSONObject ele = JsonUtil.getJSONObjectAt(optionArr, i);
			ret[i] = OptionInfo.getFromJson(ele);
		}
		return ret;
	}

	private static OptionInfo getFromJson(JSONObject json) {
		if(json==null){
			return null;
		}
		OptionInfo ret = new OptionInfo();
		ret.answerId = JsonUtil.getString(json, "answerId");
		ret.answerDesc = JsonUtil.getString(json, "answerDesc");
		ret.isCorrect = JsonUtil.getBoolean(json, "isCorrect");
		ret.userNumber = JsonUtil.getInt(json, "userNumber");
		return ret;
	}
}
