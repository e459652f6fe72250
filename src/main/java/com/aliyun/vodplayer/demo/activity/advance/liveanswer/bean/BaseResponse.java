/*
 * Shared base giving every response type its parsed status result.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

public class BaseResponse {

	public Result result;

}
