/*
 * Plain holder pairing a question ID with the chosen answer ID.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean;

public class AnswerRequestInfo {
	public String questionId;
	public String answerId;
}
