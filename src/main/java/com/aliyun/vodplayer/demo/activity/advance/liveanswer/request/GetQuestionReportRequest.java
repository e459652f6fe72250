/*
 * Requests question data for a live session and question ID, and returns it as a QuestionInfo
 * through the BaseRequest callbacks. runInBackground posts the Gson-serialized parameters, parses
 * the reply into a QuestionResponse, and calls sendSuccessResult only when data is present and the
 * status code equals "Success", ignoring case. Empty or unparsable replies map to a data error, a
 * non-success status maps to a request error with the server's message, and other exceptions map
 * to a network error.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.QuestionInfo;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.QuestionResponse;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.Result;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionReportRequest extends BaseRequest {

    private static final String TAG = GetQuestionReportRequest.class.getSimpleName();
    private GetQuestionReportParam getQuestionReportParam;

    public GetQuestionReportRequest(Context mContext, GetQuestionReportParam getQuestionReportParam, OnRequestListener requestListener) {
        super(mContext, requestListener);
        this.getQuestionReportParam = getQuestionReportParam;
    }

    @Override
    public void stopInner() {

    }

    @Override
    public void runInBackground() {
        try {
            // liveId and questionId are written under their field names, and Gson's default
            // settings leave out a null field.
            String data = new Gson().toJson(getQuestionReportParam);
            String url = "http://203.0.113.10/mgr/getQuestionReport";
            VcPlayerLog.d(TAG, "GetQuestionReportRequest url = " + url + " , data = " + data);

            String response = HttpClientUtil.doPost(url, data);
            VcPlayerLog.d(TAG, "GetQuestionReportRequest response : " + response);
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                return;
            }

            QuestionResponse result = QuestionResponse.getFromJson(new JSONObject(response));
            // The data check comes first, so a reply without data fails as bad data even when its
            // status carries a message.
            if (result == null || result.data == null) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
            } else {
                Result info = result.result;
                if (info != null) {
                    if (info.code.equalsIgnoreCase("Success")) {
                        // On success the QuestionInfo holds the title, the options with their
                        // per-option user counts, and the total user count.
                        QuestionInfo ret = result.data;
                        sendSuccessResult(ret, "");
                    } else {
                        sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), info.message, "");
                    }
                } else {
                    sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                            AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                }
            }

        } catch (JSONException e) {
            // A JSONException here comes from parsing the reply and maps to a data error.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
        } catch (Exception e) {
            // Remaining exceptions, including failures in doPost, map to a network error.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(mContextWeak.get()), "");
        }
    }

    public static class GetQuestionReportParam {
        public String liveId;
        public String questionId;
    }
}
