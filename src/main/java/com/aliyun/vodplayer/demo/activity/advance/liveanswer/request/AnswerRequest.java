/*
 * Submits a user's answer in a background run and reports the outcome through the BaseRequest
 * callbacks. runInBackground serializes the parameters with Gson, posts them, parses the reply
 * into an AnswerResponse, and passes the AnswerInfo to sendSuccessResult only when the status code
 * equals "Success", ignoring case. Every other path ends in exactly one sendFailResult call,
 * carrying a data, request or network error code.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.AnswerInfo;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.AnswerResponse;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.Result;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerRequest extends BaseRequest {

    private static final String TAG = AnswerRequest.class.getSimpleName();
    private AnswerParam answerParam;

    public AnswerRequest(Context mContext, AnswerParam answerParam, OnRequestListener requestListener) {
        super(mContext, requestListener);
        this.answerParam = answerParam;
    }

    @Override
    public void stopInner() {

    }

    @Override
    public void runInBackground() {
        try {
            // Gson writes the public fields of AnswerParam under their names, and by default it
            // leaves out fields that are null.
            String data = new Gson().toJson(answerParam);
            String url = "http://203.0.113.10/app/answer";
            VcPlayerLog.d(TAG, "AnswerRequest url = " + url + " , data = " + data);

            String response = HttpClientUtil.doPost(url, data);
            VcPlayerLog.d(TAG, "AnswerRequest response : " + response);
            // An empty or null body counts as bad data, not as a network failure, and ends the run
            // here.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                return;
            }
            AnswerResponse result = AnswerResponse.getFromJson(new JSONObject(response));
            // A reply without a data object fails as bad data before the status is read, so any
            // server message in it is not passed on.
            if (result == null || result.data == null) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
            } else {
                Result info = result.result;
                if (info != null) {
                    if (info.code.equalsIgnoreCase("Success")) {
                        AnswerInfo ret = result.data;
                        sendSuccessResult(ret, "");
                    } else {
                        // A status other than success passes the server's own message on with the
                        // request error code.
                        sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), info.message, "");
                    }
                } else {
                    sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                            AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                }
            }

        } catch (JSONException e) {
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
        } catch (Exception e) {
            // Any other exception, including one thrown by the POST itself, is reported as a
            // network error.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(mContextWeak.get()), "");
        }
    }

    public static class AnswerParam {
        public String liveId;
        public String userId;
        public String questionId;
        public String answerId;
    }
}
