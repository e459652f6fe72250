/*
 * Receives GeTui SDK callbacks in the service registered by DongPushMsgManager.initializeGTPush.
 * Transmitted payloads are acknowledged to GeTui, decoded and passed to pushMessageChange, so they
 * share its repeat check with the other vendors. Client ids become mGeTuiInfoPush and the stored
 * "getui_cid". Arrived and clicked notifications both go to pushNotifyMessage, and command results
 * are only logged, with set-tag codes turned into text first.
 */
package com.melsatra.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.dongsdk.PushInfo;
import com.melsatra.jnisdk.InfoPush;
import com.gViewerX.util.LogUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

public class GTPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid (Context context, int pid){
        LogUtils.d("GTPushIntentService.clazz--->>>onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        //第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The receipt above is sent for every transmitted message, before the payload is checked,
        // and its outcome is only logged.
        LogUtils.e("GTPushIntentService.clazz--->>>call sendFeedbackMessage = " + (result ? "success" : "failed"));
        LogUtils.e("GTPushIntentService.clazz--->>>onReceiveMessageData -> appid = " + appid + "\ntaskid = " + taskid
                + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);
        LogUtils.e("GTPushIntentService.clazz--->>>call payload = " + payload);
        /** 透传消息有效载荷内容 */
        if (payload == null) {
            // A null payload is only logged; nothing is forwarded.
            LogUtils.e("GTPushIntentService.clazz--->>>onReceiveMessageData ->receiver payload = null");
        } else {
            LogUtils.e("GTPushIntentService.clazz--->>>receiver payload != null  ");
            // Decoded with the platform default charset, which is UTF-8 on Android, matching the
            // explicit UTF-8 in HWPushMsgReceiver.onPushMsg.
            String data = new String(payload);
            LogUtils.e("GTPushIntentService.clazz--->>>receiver payload = " + data);

            DongPushMsgManager.pushMessageChange(context, data);
        }

        LogUtils.d("----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.e("GTPushIntentService.clazz--->>>onReceiveClientId->clientid = " + clientid);

        // The clientid reported now is used, and saved as "getui_cid" when it differs from the
        // stored one. Type 4 matches the GeTui entry in getPushInfoList.
        SharedPreferences pushSp = context.getSharedPreferences("dong_push", Context.MODE_PRIVATE);
        String getuiCid = pushSp.getString("getui_cid", "");
        if (getuiCid.equals(clientid)) {
            DongPushMsgManager.mGeTuiInfoPush = new InfoPush(0,
                    InfoPush.PUSH_TYPE_ANDROID_GT, PushInfo.getLanguageType(), getuiCid);
        } else {
            DongPushMsgManager.mGeTuiInfoPush = new InfoPush(0,
                    InfoPush.PUSH_TYPE_ANDROID_GT, PushInfo.getLanguageType(), clientid);
            // save cid
            SharedPreferences.Editor editor = pushSp.edit();
            editor.putString("getui_cid", clientid);
            editor.apply();
        }
    }

    @Override
    public void onReceiveOnlineState (Context context, boolean online){
        LogUtils.e("GTPushIntentService.clazz--->>>onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.e("GTPushIntentService.clazz--->>>onReceiveCommandResult -> " + cmdMessage);

        // Action 10009 is treated as a set-tag result and 10006 as a feedback result. The casts
        // rely on the SDK sending the matching subclass for each, and any other action is only
        // logged above.
        int cmd = cmdMessage.getAction();
        if (cmd == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (10006 == cmd) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        if (context == null) {
            return;
        }

        // The service itself is passed as the context rather than the callback's argument, which
        // is only checked for null.
        DongPushMsgManager.pushNotifyMessage(this, msg.getTitle(), msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        if (context == null) {
            return;
        }

        // This forwards exactly as on arrival, so a notification that arrives and is then clicked
        // is forwarded twice.
        DongPushMsgManager.pushNotifyMessage(this, msg.getTitle(), msg.getContent());
    }

    /**
     * Maps the SDK's set-tag code to a log message; codes not listed, and 20005, keep the
     * unknown-error text.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code, and that
        // propagates out of onReceiveCommandResult.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }

        LogUtils.e("GTIntentService", "GTPushIntentService.clazz--->>>setTagResult result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Only reads and logs the feedback fields; nothing is stored or forwarded.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        LogUtils.e("GTPushIntentService.clazz--->>>onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }
}
