/*
 * Gets a user's status in a live session in the background: runInBackground turns the
 * UserStatusParam into JSON with Gson, passes it to HttpClientUtil.doPost and parses the reply
 * with UserStatusResponse.getFromJson. Each path ends in a sendSuccessResult or sendFailResult
 * call to the listener given to the constructor. An empty or malformed reply, or one missing its
 * data or result part, gives the data error. A result code other than Success gives the request
 * error with the server's message, and any other exception gives the no-network error.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.Result;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.UserStatusResponse;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserStatusRequest extends BaseRequest {

    private static final String TAG = GetUserStatusRequest.class.getSimpleName();

    /**
     * Serialized by Gson into the request body: the public fields map to JSON keys, and null
     * fields are omitted.
     */
    private UserStatusParam userStatusParam;

    public GetUserStatusRequest(Context context, UserStatusParam param, OnRequestListener listener) {
        super(context, listener);
        userStatusParam = param;
    }

    /**
     * The outcome is reported only through the send methods, never by a return value or an
     * escaping Exception.
     */
    @Override
    public void runInBackground() {
        try {
            String url = "http://203.0.113.10/app/getUserStatus";
            String content = new Gson().toJson(userStatusParam);
            VcPlayerLog.d(TAG, "GetUserStatusRequest url = " + url + " , data = " + content);
            String response = HttpClientUtil.doPost(url, content);
            VcPlayerLog.d(TAG, "GetUserStatusRequest response : " + response);
            // A null or "" reply is treated as a data error and the method returns at once, before
            // JSONObject parsing.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                return ;
            }
            // Malformed JSON throws JSONException here, which goes to the data-error catch and not
            // to the no-network one.
            JSONObject jsonObject = new JSONObject(response);
            UserStatusResponse statusResponse = UserStatusResponse.getFromJson(jsonObject);
            // Without a parsed response or its data there is nothing to deliver, so the data error
            // is sent whatever the result part says.
            if (statusResponse == null || statusResponse.data == null) {
                // data数据解析错误
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
            } else {
                Result result = statusResponse.result;
                if (result != null) {
                    // The comparison ignores case; for any other code the server's result.message
                    // becomes the failure description.
                    if (result.code.equalsIgnoreCase("Success")) {
                        sendSuccessResult(statusResponse.data, "");
                    } else {
                        sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), result.message, "");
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
            // Every remaining exception type is mapped to the no-network error, so other faults
            // also show up as a network problem.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(mContextWeak.get()), "");
        }
    }

    /**
     * Stopping does nothing here; a post already under way is not cancelled by this method.
     */
    @Override
    public void stopInner() {

    }

    /**
     * Request body identifying the live session and the user; both fields are sent unchecked and
     * may be null.
     */
    public static class UserStatusParam {
        public String liveId;
        public String userId;
    }
}
