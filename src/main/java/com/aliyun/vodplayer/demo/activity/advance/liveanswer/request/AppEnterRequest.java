/*
 * Posts a live ID and user ID in a background run and reports through the BaseRequest callbacks.
 * runInBackground serializes EnterParam with Gson, posts it, and parses the reply into an
 * EnterResponse, which holds only a status result. A status code equal to "Success", ignoring
 * case, yields a success callback with an empty string as payload. Other codes, empty or malformed
 * replies, and thrown exceptions each end in one failure callback.
 */
package com.aliyun.vodplayer.demo.activity.advance.liveanswer.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.EnterResponse;
import com.aliyun.vodplayer.demo.activity.advance.liveanswer.bean.Result;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnterRequest extends BaseRequest {

    private static final String TAG = AppEnterRequest.class.getSimpleName();
    private EnterParam enterParam;

    public AppEnterRequest(Context mContext, EnterParam enterParam, OnRequestListener requestListener) {
        super(mContext, requestListener);
        this.enterParam = enterParam;
    }

    @Override
    public void stopInner() {

    }

    @Override
    public void runInBackground() {
        try {
            // Gson writes liveId and userId under their field names and, by default, leaves out
            // null fields.
            String data = new Gson().toJson(enterParam);
            String url = "http://203.0.113.10/app/enter";
            VcPlayerLog.d(TAG, "AppEnterRequest url = " + url + " , data = " + data);

            String response = HttpClientUtil.doPost(url, data);
            VcPlayerLog.d(TAG, "AppEnterRequest response : " + response);
            // An empty or null reply becomes a data error and returns before any parsing.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                return;
            }

            EnterResponse result = EnterResponse.getFromJson(new JSONObject(response));
            if (result == null) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
            } else {
                Result info = result.result;
                if (info != null) {
                    if (info.code.equalsIgnoreCase("Success")) {
                        // This call reads no data object, so success carries only an empty string.
                        sendSuccessResult("", "");
                    } else {
                        // When the status is not success, the server's message goes along with the
                        // request error code.
                        sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), info.message, "");
                    }
                } else {
                    sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                            AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
                }
            }

        } catch (JSONException e) {
            // Parse errors from new JSONObject land here and are reported as bad data.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(mContextWeak.get()), "");
        } catch (Exception e) {
            // Anything else, such as a failure inside doPost, is reported as no network.
            VcPlayerLog.e(TAG, "e : " + e.getMessage());
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(mContextWeak.get()), "");
        }
    }

    public static class EnterParam {
        public String liveId;
        public String userId;
    }
}
