/*
 * Status block shared by all responses: a code string that the requests compare against "Success",
 * and a message passed on to the failure callback.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class Result {

    public String code;
    public String message;

    public static Result getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Result ret = new Result();
        ret.code = JsonUtil.getString(json, "code");
        ret.message = JsonUtil.getString(json, "message");
        return ret;
    }
}
