/*
 * Handles HuaWei push receiver callbacks. onToken records the token as mHuaWeiInfoPush and as the
 * stored "huawei_token". For an opened notification or a clicked notification button, onEvent
 * cancels that notification and forwards the content from its JSON payload to pushNotifyMessage.
 * onPushMsg decodes pass-through bytes as UTF-8 and hands them to pushMessageChange.
 */
package com.melsatra.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsatra.dongsdk.PushInfo;
import com.melsatra.jnisdk.InfoPush;
import com.gViewerX.util.LogUtils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWPushMsgReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // A null context or an empty token returns before anything changes, keeping the previous
        // entry and the stored token.
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }

        LogUtils.e("HWPushMsgReceiver.clazz--->>>onToken HWToken:" + token);

        // The token reported now is used and stored when it differs, as for the other vendors.
        // Type 9 matches the HuaWei entry in getPushInfoList.
        SharedPreferences hwPushSp = context.getSharedPreferences("dong_push", Context.MODE_PRIVATE);
        String hwToken = hwPushSp.getString("huawei_token", "");
        if (token.equals(hwToken)) {
            DongPushMsgManager.mHuaWeiInfoPush = new InfoPush(0,
                    InfoPush.PUSH_TYPE_ANDROID_HUAWEI, PushInfo.getLanguageType(), hwToken);
        } else {
            DongPushMsgManager.mHuaWeiInfoPush = new InfoPush(0,
                    InfoPush.PUSH_TYPE_ANDROID_HUAWEI, PushInfo.getLanguageType(), token);

            // Save info
            SharedPreferences.Editor editor = hwPushSp.edit();
            editor.putString("huawei_token", token);
            editor.apply();
        }
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A "pushNotifyId" of 0, which is also the default when the key is absent, skips the
            // cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

            try {
                String message = extras.getString("pushMsg");
                // "pushMsg" must be a JSON array whose first object has "content":
                // [{"content":"hi"}] gives "hi". Bad JSON, an empty array or a missing key throws
                // JSONException, which is caught and printed, and nothing is forwarded.
                JSONArray jsonArray = new JSONArray(message);
                JSONObject msgObj = jsonArray.getJSONObject(0);
                message = msgObj.getString("content");
                LogUtils.e("HWPushMsgReceiver.clazz--->>>onEvent message:" + message);
                if (context == null || TextUtils.isEmpty(message)) {
                    // Returning here also skips the super.onEvent call below, which the other
                    // paths reach.
                    return;
                }

                DongPushMsgManager.pushNotifyMessage(context, "", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        String message = null;
        try {
            message = new String(msg, "UTF-8");
            LogUtils.e("HWPushMsgReceiver.clazz--->>>toast onPushMsg message:" + message);
        } catch (UnsupportedEncodingException e) {
            // If decoding fails, message stays null and the check below returns false.
            e.printStackTrace();
        }
        if (context == null || TextUtils.isEmpty(message)) {
            return false;
        }

        DongPushMsgManager.pushMessageChange(context, message);
        return false;
    }
}
