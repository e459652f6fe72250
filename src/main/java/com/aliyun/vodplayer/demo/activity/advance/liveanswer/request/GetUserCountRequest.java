/*
 * Gets the user count for a live session in the background: runInBackground turns the
 * UserCountParam into JSON with Gson, passes it to HttpClientUtil.doPost and parses the reply with
 * UserCountResponse.getFromJson. Each path ends in a sendSuccessResult or sendFailResult call to
 * the listener given to the constructor. An empty or malformed reply, or one missing its data or
 * result part, gives the data error. A result code other than Success gives the request error with
 * the server's message, and any other exception gives the no-network error.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.Result;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.UserCountResponse;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserCountRequest extends BaseRequest {

    private static final String TAG = GetUserCountRequest.class.getSimpleName();

    /**
     * Its liveId and userId fields become the JSON keys of the posted body; null fields are left
     * out by Gson.
     */
    private UserCountParam userCountParam;

    public GetUserCountRequest(Context context, UserCountParam param, OnRequestListener listener) {
        super(context, listener);
        userCountParam = param;
    }

    /**
     * The outcome is reported only through the send methods, never by a return value or an
     * escaping Exception.
     */
    @Override
    public void runInBackground() {
        try {
            String url = "http://203.0.113.10/app/getUserCount";
            String content = new Gson().toJson(userCountParam);
            VcPlayerLog.d(TAG, "GetUserCountRequest url = " + url + " , data = " + content);
            String response = HttpClientUtil.doPost(url, content);
            VcPlayerLog.d(TAG, "GetUserCountRequest response : " + response);
            // Both a null and a zero-length reply count as empty here and get the data error
            // without any parsing.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                return ;
            }
            // Text that is not a JSON object throws JSONException, which is reported as a data
            // error in the catch below.
            JSONObject jsonObject = new JSONObject(response);
            UserCountResponse countResponse = UserCountResponse.getFromJson(jsonObject);
            // A missing response or data part fails first, so the server's result message is only
            // used once data is present.
            if (countResponse == null || countResponse.data == null) {
                // data数据解析错误
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
            } else {
                Result result = countResponse.result;
                if (result != null) {
                    // Case is ignored, so "SUCCESS" also passes; only then is the parsed data
                    // handed to the listener.
                    if (result.code.equalsIgnoreCase("Success")) {
                        sendSuccessResult(countResponse.data, "");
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
            // Anything other than a JSONException, even if it is not a network fault, is reported
            // with the no-network code.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(mContextWeak.get()), "");
        }
    }

    /**
     * There is nothing to release on stop, so this method does nothing.
     */
    @Override
    public void stopInner() {

    }

    /**
     * Request body for the count lookup; liveId and userId are posted as given, with no
     * validation.
     */
    public static class UserCountParam {
        public String liveId;
        public String userId;
    }
}
