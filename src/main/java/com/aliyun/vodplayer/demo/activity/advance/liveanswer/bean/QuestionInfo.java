/*
 * Parses a question with its title, options, countdown seconds and total user count, handing the
 * options array to OptionInfo.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class QuestionInfo {
	/**
	 * The default of 10 holds only for instances built directly, since getFromJson always
	 * overwrites it with the parsed value.
	 */
	public int remainSeconds = 10;
	public String questionId;
	public String questionTitle;
	public OptionInfo[] options;
	public int totalUserNumber;
	public static QuestionInfo getFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		QuestionInfo ret = new QuestionInfo();
		ret.questionId = JsonUtil.getString(json, "questionId");
		ret.questionTitle = JsonUtil.getString(json, "questionTitle");
		ret.options = OptionInfo.getFromArray(JsonUtil.getArray(json, "options"));
		ret.remainSeconds = JsonUtil.getInt(json, "remainSeconds");
		ret.totalUserNumber = JsonUtil.getInt(json, "totalUserNumber");
		return ret;
	}
}
