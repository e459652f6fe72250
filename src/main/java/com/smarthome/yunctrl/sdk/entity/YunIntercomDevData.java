package com.smarthome.yunctrl.sdk.entity;

import java.util.ArrayList;

/**
 * One group of intercom units of a type with their call-enable entries. On the wire: the type
 * byte, the count byte, then the 4-byte entries.
 */
public class YunIntercomDevData {

    private byte devType;
    private byte devCount;
    private ArrayList<YunIntercomDevUse> devUseList;

    public void setDevType(byte devType) {
        this.devType = devType;
    }

    public byte getDevCount() {
        return devCount;
    }

    public void setDevCount(byte devCount) {
        this.devCount = devCount;
    }

    public void setDevUseList(ArrayList<YunIntercomDevUse> devUseList) {
        this.devUseList = devUseList;
    }

    /** The length of getYunDeviceDataByBytes(data). */
    public int getSize(YunIntercomDevData data) {
        return 2 + 4 * (data.devUseList == null ? 0 : data.devUseList.size());
    }

    public byte[] getYunDeviceDataByBytes(YunIntercomDevData data) {
        byte[] bytes = new byte[getSize(data)];
        bytes[0] = data.devType;
        bytes[1] = data.devCount;
        int pos = 2;
        if (data.devUseList != null) {
            for (YunIntercomDevUse use : data.devUseList) {
                bytes[pos++] = use.getType();
                bytes[pos++] = use.getIndex();
                bytes[pos++] = use.getIsUsed();
                bytes[pos++] = use.getResver();
            }
        }
        return bytes;
    }
}
