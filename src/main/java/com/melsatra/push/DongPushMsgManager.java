/*
 * Central hub for third-party push: it starts each vendor SDK, keeps one static InfoPush per
 * vendor that the receivers fill in when a token arrives, and turns incoming messages into calls
 * on app-side handler classes found by reflection. getPushInfoList needs init to have stored a
 * Context, and it merges the static entries with ids saved in the "dong_push" preferences.
 * pushMessageChange parses a '|'-separated message and drops repeats inside a five-second window,
 * using static state shared by every receiver. It falls back through several handler signatures
 * when classes are missing or parsing fails, and pushNotifyMessage forwards a notification's title
 * and content the same way.
 */
package com.melsatra.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.melsatra.dongsdk.DongMessage;
import com.melsatra.dongsdk.PushMsgBean;
import com.melsatra.jnisdk.InfoPush;
import com.gViewerX.util.LogUtils;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.b;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DongPushMsgManager {
    public final static int PUSH_TYPE_ALL = 0x15;
    public final static int PUSH_TYPE_GETUI = 0x01;
    public final static int PUSH_TYPE_BAIDU = 0x02;
    public final static int PUSH_TYPE_HW = 0x03;
    public final static int PUSH_TYPE_XM = 0x04;
    public final static int PUSH_TYPE_JG = 0x05;
    public final static int PUSH_TYPE_MZ = 0x06;

    /**
     * Latest token per vendor for this process, written by the receivers' token callbacks (Baidu
     * onBind, GeTui onReceiveClientId, HuaWei onToken) and preferred by getPushInfoList over the
     * stored ids.
     */
    public static InfoPush mGeTuiInfoPush;
    public static InfoPush mBaiDuInfoPush;
    public static InfoPush mHuaWeiInfoPush;
    public static InfoPush mXiaoMiInfoPush;
    public static InfoPush mJiGuangInfoPush;
    public static InfoPush mMeiZuInfoPush;

    private static DongPushMsgManager mInstance;
    /**
     * Set only by init; getPushInfoList throws while it is null.
     */
    private Context mContext;
    /**
     * Time in milliseconds of the last message that passed the repeat check; together with
     * mHistoryMessage it decides whether pushMessageChange drops a message.
     */
    private static long mLastTime = 0;
    /**
     * 保存上一条消息，防止收到重复消息
     */
    private static String mHistoryMessage = "";

    private DongPushMsgManager() {

    }

    /**
     * Creates the instance on the first call and returns it afterwards. The second null check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static DongPushMsgManager getInstance() {
        if (mInstance == null) {
            synchronized (DongPushMsgManager.class) {
                if (mInstance == null) {
                    mInstance = new DongPushMsgManager();
                }
            }
        }

        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Both calls use the application context; GTPushIntentService, registered here, is where GeTui
     * delivers client ids and payloads.
     */
    public void initializeGTPush(Context context) {
        /**
         第三方推送 - 个推(GeTui)初始化 start
         */
        PushManager.getInstance().initialize(context.getApplicationContext(), GTPushService.class);

        // 注册自定义IntentService
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GTPushIntentService.class);

        LogUtils.i("DongPushMsgManager.clazz--->>>initializeGTPush!!!");

        /**
         第三方推送 - 个推(GeTui)初始化 end
         */
    }

    /**
     * The bind result arrives later in BaiDuPushMessageReceiver.onBind, which fills
     * mBaiDuInfoPush.
     */
    public void initializeBDPush(Context context, String baiduKey) {
        /**
         第三方推送 - 百度(BaiDu)初始化 start
         */
        com.baidu.android.pushservice.PushManager.startWork(context,
                0, baiduKey);

        /**
         第三方推送 - 百度(BaiDu)初始化 end
         */
    }

    /**
     * Builds and connects the HuaWei client; a token request is made only once the connection
     * callback reports connected.
     */
    public void initializeHWPush(Context context) {
        HWPushManager.getInstance().initialize(context);
    }

    public void initializeXMPush(Context context, String accessId, String accessKey) {
        b.a(context, accessId, accessKey);
    }

    public void initializeJGPush(Context context) {
        /**
         第三方推送 - 极光(JiGuang)初始化 start
         */
        JPushInterface.init(context);

        /**
         第三方推送 - 极光(JiGuang)初始化 end
         */
    }

    /**
     * Adds one entry per vendor that has an in-memory or stored token; the in-memory token wins.
     * Order is GeTui, Baidu, JiGuang, XiaoMi, HuaWei, and MeiZu is never listed. Language is
     * always 0, and the list is empty when nothing is known.
     */
    public List<InfoPush> getPushInfoList() {
        if (mContext == null) {
            throw new RuntimeException("DongPushMsgManager.clazz--->>>please invoke init!!!");
        }

        // Each vendor follows one pattern: with mGeTuiInfoPush null and "getui_cid" stored as
        // "c1", the GeTui entry carries the token "c1". Once onReceiveClientId has set
        // mGeTuiInfoPush, its token is used instead.
        final List<InfoPush> pushInfos = new ArrayList<>();
        SharedPreferences pushSp = mContext.getSharedPreferences("dong_push", Context.MODE_PRIVATE);
        String getuiCid = pushSp.getString("getui_cid", "");
        if (mGeTuiInfoPush != null || !TextUtils.isEmpty(getuiCid)) {
            pushInfos.add(new InfoPush(0, InfoPush.PUSH_TYPE_ANDROID_GT, 0,
                    mGeTuiInfoPush != null ? mGeTuiInfoPush.token : getuiCid));
        }

        String baiduChannelId = pushSp.getString("baidu_channelid", "");
        if (mBaiDuInfoPush != null || !TextUtils.isEmpty(baiduChannelId)) {
            pushInfos.add(new InfoPush(0, InfoPush.PUSH_TYPE_ANDROID_BAIDU, 0,
                    mBaiDuInfoPush != null ? mBaiDuInfoPush.token : baiduChannelId));
        }

        String jiguangChannelId = pushSp.getString("jiguang_regid", "");
        if (mJiGuangInfoPush != null || !TextUtils.isEmpty(jiguangChannelId)) {
            pushInfos.add(new InfoPush(0, InfoPush.PUSH_TYPE_ANDROID_JIGUANG, 0,
                    mJiGuangInfoPush != null ? mJiGuangInfoPush.token : jiguangChannelId));
        }

        String xiaomiRegId = pushSp.getString("xiaomi_regid", "");
        if (mXiaoMiInfoPush != null || !TextUtils.isEmpty(xiaomiRegId)) {
            pushInfos.add(new InfoPush(0, InfoPush.PUSH_TYPE_ANDROID_XIAOMI, 0,
                    mXiaoMiInfoPush != null ? mXiaoMiInfoPush.token : xiaomiRegId));
        }

        String hwToken = pushSp.getString("huawei_token", "");
        if (mHuaWeiInfoPush != null || !TextUtils.isEmpty(hwToken)) {
            pushInfos.add(new InfoPush(0, InfoPush.PUSH_TYPE_ANDROID_HUAWEI, 0,
                    mHuaWeiInfoPush != null ? mHuaWeiInfoPush.token : hwToken));
        }

        return pushInfos;
    }

    /**
     * Looks up the static method processPushMsg(Context, String, String) on ProcessPushMsgProxy by
     * name and calls it. A missing class or method, or an exception thrown inside it, is only
     * printed, so callers never see a failure.
     */
    public static void pushNotifyMessage(Context context, String title, String content) {
        try {
            final Class<?> processPushMsgProxyClass = Class.forName("com.push.message.ProcessPushMsgProxy");
            final Method processPushMsgMethod = processPushMsgProxyClass.getMethod(
                    "processPushMsg", Context.class, String.class, String.class);
            processPushMsgMethod.invoke(null, context, title, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pushMessageChange(Context context, String message) {
        // Empty or null input is logged and ignored before any parsing or repeat check.
        if (TextUtils.isEmpty(message)) {
            LogUtils.i("DongPushMsgManager.clazz--->>>pushMessageChange message is null!!!");
            return;
        } else {
            LogUtils.i("DongPushMsgManager.clazz--->>>pushMessageChange message:" + message);
        }

        // The expected layout starts operation|state|deviceId. Fewer than three fields, or a state
        // that is not an integer, throws, and the last catch below turns that into a raw-string
        // delivery.
        final String[] fields = message.split("[|]");
        try {
            String operation = fields[0];
            int state = Integer.parseInt(fields[1]);
            String deviceId = fields[2];
            String pushTime = "";

            // The push time is the text between the third '<' and the next '>'. For
            // "op|2|D1|<a><b><t9>", splitting on '<' gives "op|2|D1|", "a>", "b>" and "t9>", so
            // pushTime is "t9" and the repeat key is "D1t9". With fewer than three '<' it stays
            // empty.
            String[] values = message.split("[<]");
            if (values.length > 3) {
                String[] strs = values[3].split("[>]");
                if (strs.length > 0) {
                    pushTime = strs[0];
                }
            }

            String newMsg = deviceId + pushTime;
            boolean msgEquals = mHistoryMessage.equals(newMsg);
            long repeatWindow = 5 * 1000;
            // Because of Math.abs, a clock set back by less than five seconds also counts as
            // inside the window.
            boolean timeLimit = Math.abs(mLastTime - System.currentTimeMillis()) < repeatWindow;

            LogUtils.i("DongPushMsgManager.clazz--->>>pushMessageChange newMsg:" + newMsg
                    + ",mHistoryMessage:" + mHistoryMessage
                    + ",timeLimit:" + timeLimit
                    + ",msgEquals:" + msgEquals);
            // A message is dropped only when its key matches and the last accepted one arrived
            // under 5000 ms ago. With the same key at 0 ms and 3000 ms the second is dropped, and
            // at 6000 ms it passes. Dropped messages do not move mLastTime, so the window always
            // runs from the last accepted message.
            if (msgEquals && timeLimit) {
                return;
            }
            // The key and time are recorded before the handler lookup, so a later failure still
            // counts this message for the repeat check.
            mHistoryMessage = newMsg;
            mLastTime = System.currentTimeMillis();

            final Class<?> processPushMsgProxyClass = Class.forName("com.push.message.ProcessPushMsgProxy");

            final PushMsgBean pushMsgBean = new PushMsgBean();
            pushMsgBean.setDeviceId(deviceId);
            pushMsgBean.setMessage(operation);
            pushMsgBean.setPushState(state);
            pushMsgBean.setPushTime(pushTime);

            // Failures from here on are caught locally, so a missing method or a handler exception
            // does not reach the fallbacks below.
            try {
                final Method processPushMsgMethod = processPushMsgProxyClass.getMethod(
                        "processPushMsg", Context.class, PushMsgBean.class);
                processPushMsgMethod.invoke(null, context, pushMsgBean);
            } catch (final Exception e) {
                e.printStackTrace();
                LogUtils.i("DongPushMsgManager.clazz--->>>11111processPushMsgProxy e:" + e.toString());
            }
        } catch (ClassNotFoundException e) {
            // Reached only when ProcessPushMsgProxy is absent. Parsing has succeeded by then, so
            // fields[0] to fields[2] are valid, and a DongMessage built from deviceId, operation
            // and state goes to PushMessageCallBack instead.
            e.printStackTrace();
            LogUtils.i("DongPushMsgManager.clazz--->>>22222ClassNotFoundException e:" + e.toString());
            try {
                final Class<?> pushMsgCallbackClass = Class.forName("com.push.message.PushMessageCallBack");
                try {
                    final Method pushMessageReceiverMethod = pushMsgCallbackClass.getMethod(
                            "pushMessageReceiver", Context.class, DongMessage.class);
                    pushMessageReceiverMethod.invoke(null, context, new DongMessage(fields[2],
                            fields[0], Integer.parseInt(fields[1])));
                } catch (Exception methodE) {
                    methodE.printStackTrace();
                    LogUtils.i("DongPushMsgManager.clazz--->>>33333ClassNotFoundException methodE:" + methodE);
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                LogUtils.i("DongPushMsgManager.clazz--->>>44444ClassNotFoundException e1:" + e1);
            }
        } catch (Exception e) {
            // Reached on a parse failure, or on any other exception before the inner try. The
            // unparsed message goes to processPushMsg(Context, String) on ProcessPushMsgProxy or,
            // if that class is absent, to pushMessageReceiver(Context, String) on
            // PushMessageCallBack.
            e.printStackTrace();
            LogUtils.i("DongPushMsgManager.clazz--->>>55555ClassNotFoundException e:" + e);
            try {
                final Class<?> processPushMsgProxyClass = Class.forName("com.push.message.ProcessPushMsgProxy");
                try {
                    final Method processPushMsgMethod = processPushMsgProxyClass.getMethod(
                            "processPushMsg", Context.class, String.class);
                    processPushMsgMethod.invoke(null, context, message);
                } catch (Exception methodE) {
                    methodE.printStackTrace();
                    LogUtils.i("DongPushMsgManager.clazz--->>>66666ClassNotFoundException methodE:" + methodE);
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                LogUtils.i("DongPushMsgManager.clazz--->>>7777ClassNotFoundException e1:" + e1);
                try {
                    final Class<?> pushMsgCallbackClass = Class.forName("com.push.message.PushMessageCallBack");
                    try {
                        final Method pushMessageReceiverMethod = pushMsgCallbackClass.getMethod(
                                "pushMessageReceiver", Context.class, String.class);
                        pushMessageReceiverMethod.invoke(null, context, message);
                    } catch (Exception methodE) {
                        methodE.printStackTrace();
                        LogUtils.i("DongPushMsgManager.clazz--->>>88888ClassNotFoundException methodE:" + methodE);
                    }
                } catch (ClassNotFoundException e2) {
                    e2.printStackTrace();
                    LogUtils.i("DongPushMsgManager.clazz--->>>99999ClassNotFoundException pushMsgCallbackE:" + e2);
                }
            }
        }
    }
}
