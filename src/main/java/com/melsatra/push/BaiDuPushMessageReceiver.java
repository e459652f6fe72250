/*
 * Handles Baidu push callbacks. onBind records the reported channel id in mChannelId and as
 * DongPushMsgManager.mBaiDuInfoPush, and keeps the "dong_push" preference "baidu_channelid" in
 * step with it. onMessage hands pass-through text to DongPushMsgManager.pushMessageChange, and
 * onNotificationArrived hands the title and custom content to pushNotifyMessage. The tag, unbind
 * and click callbacks do nothing. getPushInfoList reads both the static entry and the stored id,
 * so a bind from an earlier run still yields a Baidu entry before onBind fires again.
 */
package com.melsatra.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.melsatra.dongsdk.PushInfo;
import com.melsatra.jnisdk.InfoPush;
import com.gViewerX.util.LogUtils;

import java.util.List;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onNotificationArrived在通知到达时回调。
 */

public class BaiDuPushMessageReceiver extends PushMessageReceiver {

    /**
     * Last non-empty channel id seen by onBind; it is null until the first successful bind in this
     * process.
     */
    public static String mChannelId;

    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {

        LogUtils.e("BaiDuPushMessageReceiver.clazz--->>>onBind channelId:" + channelId
                + ",mBaiDuInfoPush == null ? " + (DongPushMsgManager.mBaiDuInfoPush == null));

        // A null context or an empty channel id returns before anything is written, so the
        // previous static entry and the stored id stay as they were.
        if (context == null || TextUtils.isEmpty(channelId)) {
            return;
        }

        mChannelId = channelId;

        SharedPreferences baiduPushSp = context.getSharedPreferences("dong_push", Context.MODE_PRIVATE);
        // The id the SDK reports now is used; the store is written only when it holds another one.
        String baiduChannelId = baiduPushSp.getString("baidu_channelid", "");
        if (mChannelId.equals(baiduChannelId)) {
            // Both branches build the same entry because the two ids are equal here. The language
            // type comes from PushInfo, while getPushInfoList always rebuilds the entry with 0.
            DongPushMsgManager.mBaiDuInfoPush = new InfoPush(0,
                    InfoPush.PUSH_TYPE_ANDROID_BAIDU, PushInfo.getLanguageType(), baiduChannelId);
        } else {
            DongPushMsgManager.mBaiDuInfoPush = new InfoPush(0,
                    InfoPush.PUSH_TYPE_ANDROID_BAIDU, PushInfo.getLanguageType(), mChannelId);

            // save channelId
            SharedPreferences.Editor editor = baiduPushSp.edit();
            editor.putString("baidu_channelid", mChannelId);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        }
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        LogUtils.e("BaiDuPushMessageReceiver.clazz--->>>onMessage message:" + message);

        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }

        DongPushMsgManager.pushMessageChange(context, message);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContent) {
        // Unlike onMessage, this has no null or empty check, and the description argument is not
        // forwarded.
        DongPushMsgManager.pushNotifyMessage(context, title, customContent);
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags,
                          String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags,
                          String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }
}
