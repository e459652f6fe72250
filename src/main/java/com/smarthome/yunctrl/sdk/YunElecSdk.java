/*
 * Requests and replies meet here. Each pack method hands GATEWAY_DEV_ID and its arguments to one
 * of three codecs and returns the bytes it builds. parseTunnelData reads the command of an
 * incoming packet and passes the packet, with the callback set for that group, to the codec that
 * decodes it. The codecs last as long as this object, while the three callbacks can be replaced by
 * their setters at any time. A reply that arrives before its setter is called is handed over with
 * a null callback.
 */
package com.smarthome.yunctrl.sdk;

import com.smarthome.yunctrl.sdk.entity.YunElecDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevData;
import com.smarthome.yunctrl.sdk.packet.CommandCodec;
import com.smarthome.yunctrl.sdk.packet.GatewayCodec;
import com.smarthome.yunctrl.sdk.packet.PacketCodec;
import com.smarthome.yunctrl.sdk.util.ByteUtil;

import java.util.ArrayList;

/**
 * Packs the requests to the home gateway with the codecs and hands each reply that comes back
 * through the tunnel to the codec of its command, which calls the matching callback.
 */
public class YunElecSdk {

    /** The header's device field: the gateway itself, behind the intercom device of the tunnel. */
    private static final int GATEWAY_DEV_ID = 0;

    /**
     * One instance of each codec serves both packing and parsing for this object.
     */
    private final PacketCodec packetCodec = new PacketCodec();
    private final CommandCodec commandCodec = new CommandCodec();
    private final GatewayCodec gatewayCodec = new GatewayCodec();

    private YunCallbacks.AlarmCallback alarmCallback;
    private YunCallbacks.EhomeCallback ehomeCallback;
    private YunCallbacks.GatewayCallback gatewayCallback;

    /**
     * Setting null drops this group's callback, and later replies then reach the codec with null.
     */
    public void setAlarmCallback(YunCallbacks.AlarmCallback callback) {
        alarmCallback = callback;
    }

    public void setEhomeCallback(YunCallbacks.EhomeCallback callback) {
        ehomeCallback = callback;
    }

    public void setGatewayCallback(YunCallbacks.GatewayCallback callback) {
        gatewayCallback = callback;
    }

    /**
     * Returns false for a packet too short to carry a command or for a command no codec knows,
     * otherwise what the codec returns.
     */
    public boolean parseTunnelData(byte[] data) {
        // Eight bytes is the least that holds the header's type int plus the command int read at
        // offset 4, as laid out in PacketHeader. A null array throws instead.
        if (data.length < 8) {
            return false;
        }
        // Command values mix hex and decimal: 32–35 are 0x20–0x23 and 80, 81 are 0x50, 0x51. So a
        // command of 0x21 goes to commandCodec and 0x41 goes to packetCodec.
        switch (ByteUtil.bytesToInt(data, 4)) {
            case 0x10: case 0x11: case 0x12:
            case 0x40: case 0x41: case 0x42: case 0x43: case 0x4a: case 0x4b:
            case 0xb0: case 0xb1: case 0xc0:
                return packetCodec.dispatch(ehomeCallback, data);
            case 32: case 33: case 34: case 35: case 80: case 81:
                return commandCodec.parseResponse(alarmCallback, data);
            case 0x61: case 0x62: case 0x63: case 0x64: case 0x65: case 0x66: case 0x67:
            case 0xa0: case 0xa1: case 0xa2:
                return gatewayCodec.parseResponse(gatewayCallback, data);
            // An unknown command reaches no codec and no callback.
            default:
                return false;
        }
    }

    /**
     * count is passed as given next to devInfos, and each item is a 28-byte YunElecDevInfo record.
     */
    public byte[] packElecConfigSet(int command, int resv, int status, int count, ArrayList<YunElecDevInfo> devInfos) {
        return packetCodec.buildConfigSet(GATEWAY_DEV_ID, command, resv, status, count, devInfos);
    }

    public byte[] packElecConfigGet(int command, int x, int y) {
        return packetCodec.buildConfigSync(GATEWAY_DEV_ID, command, x, y);
    }

    public byte[] packEhomeOpen(int type, int addr, int state) {
        return packetCodec.buildOpen(GATEWAY_DEV_ID, type, addr, state);
    }

    public byte[] packEhomeClose(int type, int addr, int state) {
        return packetCodec.buildClose(GATEWAY_DEV_ID, type, addr, state);
    }

    public byte[] packSceneOpen(int type, int addr) {
        return packetCodec.buildScene(GATEWAY_DEV_ID, type, addr);
    }

    public byte[] packStateMode() {
        return packetCodec.buildModeRequest(GATEWAY_DEV_ID);
    }

    public byte[] packStateGet(int command, int resv) {
        return packetCodec.buildStateRequest(GATEWAY_DEV_ID, command, resv);
    }

    /**
     * Uses the codec's environment-device set builder with the given name, use flag and model.
     */
    public byte[] packEnvirDevGet(String devName, int isUsed, int model) {
        return packetCodec.buildEnvirDevSet(GATEWAY_DEV_ID, devName, isUsed, model);
    }

    public byte[] packEnvirStateGet(String devName, int type, int state) {
        return packetCodec.buildEnvirStateSet(GATEWAY_DEV_ID, devName, type, state);
    }

    /**
     * eleName is handed to the codec as a String, and its encoding on the wire is left to
     * PacketCodec.
     */
    public byte[] packElevatorCall(String eleName, int type) {
        return packetCodec.buildElevatorCall(GATEWAY_DEV_ID, eleName, type);
    }

    public byte[] packAlarmCtrl() {
        return commandCodec.buildAlarmSetting(GATEWAY_DEV_ID);
    }

    public byte[] packAlarmState() {
        return commandCodec.buildStateQuery(GATEWAY_DEV_ID);
    }

    public byte[] packIndoorBind(String areaNo, int unitNo) {
        return gatewayCodec.buildIndoorBind(GATEWAY_DEV_ID, areaNo, unitNo);
    }

    public byte[] packIndoorInfo() {
        return gatewayCodec.buildGetIndoorInfo(GATEWAY_DEV_ID);
    }

    public byte[] packIntercomList(int devType) {
        return gatewayCodec.buildQueryDevNo(GATEWAY_DEV_ID, devType);
    }

    public byte[] packIntercomMonitor(int doorNo, int cameraNo) {
        return gatewayCodec.buildSetMonitor(GATEWAY_DEV_ID, doorNo, cameraNo);
    }

    public byte[] packCallinInfoGet() {
        return gatewayCodec.buildGetCallinInfo(GATEWAY_DEV_ID);
    }

    public byte[] packCallIsUseSet(ArrayList<YunIntercomDevData> list) {
        return gatewayCodec.buildSetCallIsUse(GATEWAY_DEV_ID, list);
    }

    public byte[] packCallIsUseGet() {
        return gatewayCodec.buildGetDevList(GATEWAY_DEV_ID);
    }

    public byte[] packVideoQualitySet(int quality) {
        return gatewayCodec.buildSetVideoQuality(GATEWAY_DEV_ID, quality);
    }

    public byte[] packVideoQualityGet() {
        return gatewayCodec.buildGetVideoQuality(GATEWAY_DEV_ID);
    }
}
