/*
 * YunElecSdk.parseTunnelData picks the codec by command and passes it the callback set for that
 * group. Commands 32–35, 80 and 81 go with AlarmCallback; 0x10–0x12, 0x40–0x43, 0x4a, 0x4b, 0xb0,
 * 0xb1 and 0xc0 go with EhomeCallback; 0x61–0x67 and 0xa0–0xa2 go with GatewayCallback. Each class
 * is abstract although none of its methods is, so a caller must write a subclass, often an
 * anonymous one.
 */
package com.smarthome.yunctrl.sdk;

import com.smarthome.yunctrl.sdk.entity.YunElecDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunElecDevState;
import com.smarthome.yunctrl.sdk.entity.YunEnvirDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunEnvirDevState;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevData;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevNo;

import java.util.ArrayList;

/**
 * The replies of the gateway, one callback class per codec. A caller overrides the replies it
 * wants; the others do nothing and return 0.
 */
public class YunCallbacks {

    /** Alarm replies, from CommandCodec. */
    public static abstract class AlarmCallback {
        /**
         * A default returns 0 whatever result holds, so a caller that needs the outcome has to
         * override the method.
         */
        public int OnAlarmBf(int result) {
            return 0;
        }

        public int OnAlarmCf(int result) {
            return 0;
        }

        public int OnAlarmJf(int result) {
            return 0;
        }

        public int OnAlarmClean(int result) {
            return 0;
        }

        public int OnAlarmState(int result, int state) {
            return 0;
        }

        public int OnAlarmRecord(int recNum, int nextFlag, int recNo, String date) {
            return 0;
        }
    }

    /** Appliance, scene, environment and elevator replies, from PacketCodec. */
    public static abstract class EhomeCallback {
        public int OnEhomeOpen(int result) {
            return 0;
        }

        public int OnEhomeClose(int result) {
            return 0;
        }

        public int OnEhomeScene(int result) {
            return 0;
        }

        /**
         * Each list item is a 4-byte YunElecDevState record, and count is passed beside the list
         * as the codec read it.
         */
        public int OnEhomeState(int result, int type, int mode, int count, ArrayList<YunElecDevState> list) {
            return 0;
        }

        public int OnEhomeMode(int result) {
            return 0;
        }

        public int OnEhomeConfigSet(int result, int res1) {
            return 0;
        }

        /**
         * Items are 28-byte YunElecDevInfo records, the same type that packElecConfigSet sends.
         */
        public int OnEhomeConfigSync(int result, int count, ArrayList<YunElecDevInfo> list) {
            return 0;
        }

        /**
         * Items are YunEnvirDevInfo, laid out like YunElecDevInfo at 28 bytes each.
         */
        public int OnEhomeEnvirDev(int result, int count, ArrayList<YunEnvirDevInfo> list) {
            return 0;
        }

        /**
         * Items are 24-byte YunEnvirDevState records of six ints.
         */
        public int OnEhomeEnvirState(int result, int count, ArrayList<YunEnvirDevState> list) {
            return 0;
        }

        public int OnEhomeElevatorCall(int result) {
            return 0;
        }

        public int OnEhomeIRLearn(int result) {
            return 0;
        }

        public int OnEhomeIRState(int result, int res1, int res2, int res3) {
            return 0;
        }
    }

    /** Indoor-unit, intercom and video-quality replies, from GatewayCodec. */
    public static abstract class GatewayCallback {
        public int OnGatewayIndoorBind(int result, int res1) {
            return 0;
        }

        public int OnGatewayIndoorInfo(int result, String ip, int code, int bind) {
            return 0;
        }

        /**
         * Items are YunIntercomDevNo entries, and count is passed beside the list.
         */
        public int OnGatewayQueryDevNo(int result, int count, ArrayList<YunIntercomDevNo> list) {
            return 0;
        }

        public int OnGatewayDevMonitor(int result) {
            return 0;
        }

        public int OnGatewayGetCallinInfo(int result, int type, String name) {
            return 0;
        }

        public int OnGatewaySetCallIsUse(int result) {
            return 0;
        }

        /**
         * Items are YunIntercomDevData, the same type that packCallIsUseSet sends.
         */
        public int OnGatewayGetCallIsUse(int result, int count, ArrayList<YunIntercomDevData> list) {
            return 0;
        }

        public int OnGatewayReboot(int result) {
            return 0;
        }

        public int OnGatewaySetVideoQuality(int result) {
            return 0;
        }

        public int OnGatewayGetVideoQuality(int result, int res1) {
            return 0;
        }
    }
}
