/*
 * Fetches one live-quiz question in the background: runInBackground turns the GetQuestionParam
 * into JSON with Gson, passes it to HttpClientUtil.doPost and parses the reply with
 * QuestionResponse.getFromJson. Each path ends in a sendSuccessResult or sendFailResult call to
 * the listener given to the constructor. An empty or malformed reply, or one missing its data or
 * result part, gives the data error. A result code other than Success gives the request error with
 * the server's message, and any other exception gives the no-network error.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.QuestionResponse;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.Result;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionRequest extends BaseRequest {

    private static final String TAG = GetQuestionRequest.class.getSimpleName();

    /**
     * Source of the request body: its public fields become the JSON keys, and Gson leaves out
     * fields that are still null.
     */
    private GetQuestionParam getQuestionParam;

    public GetQuestionRequest(Context context, GetQuestionParam param, OnRequestListener listener) {
        super(context, listener);
        getQuestionParam = param;
    }

    /**
     * The outcome is reported only through the send methods, never by a return value or an
     * escaping Exception.
     */
    @Override
    public void runInBackground() {
        try {
            String url = "http://203.0.113.10/app/getQuestion";
            String content = new Gson().toJson(getQuestionParam);
            VcPlayerLog.d(TAG, "GetQuestionRequest url = " + url + " , data = " + content);
            String response = HttpClientUtil.doPost(url, content);
            VcPlayerLog.d(TAG, "GetQuestionRequest response : " + response);
            // TextUtils.isEmpty is true for both null and "", so an empty or missing body gets the
            // data error before JSONObject would reject it.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                return ;
            }
            // Malformed text throws JSONException here, which the catch below reports as a data
            // error rather than a network error.
            JSONObject jsonObject = new JSONObject(response);
            QuestionResponse questionResponse = QuestionResponse.getFromJson(jsonObject);
            // data is checked before result, so a reply without data gets the generic data error
            // even if its result carries a server message.
            if (questionResponse != null && questionResponse.data != null) {
                Result result = questionResponse.result;
                if (result != null) {
                    // The match ignores case, so "success" or "SUCCESS" also pass; any other code
                    // sends result.message as the failure text.
                    if (result.code.equalsIgnoreCase("Success")) {
                        sendSuccessResult(questionResponse.data, "");
                    } else {
                        sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), result.message, "");
                    }
                } else {
                    sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                            AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                }
            } else {
                // data数据解析错误
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
            }
        } catch (JSONException e) {
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
        } catch (Exception e) {
            // Any exception that is not a JSONException ends here and is reported as the
            // no-network error, whatever its real cause.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(mContextWeak.get()), "");
        }
    }

    /**
     * Stopping needs no cleanup here: this method does nothing to a post already under way.
     */
    @Override
    public void stopInner() {

    }

    /**
     * Request body naming the live session and the question; both strings are sent as given, with
     * no check for null or empty values.
     */
    public static class GetQuestionParam {
        public String liveId;
        public String questionId;
    }
}
