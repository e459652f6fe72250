package com.smarthome.yunctrl.sdk.entity;

/**
 * One intercom unit of the gateway's list, a 13-byte record: type, a spare byte, the area as a
 * short, the two device numbers as ints and the unit's index.
 */
public class YunIntercomDevNo {

    private byte type;
    private byte resver;
    private short areaNo;
    private int deviceNo1;
    private int deviceNo2;
    private byte index;

    public int getLength() {
        return 13;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setResver(byte resver) {
        this.resver = resver;
    }

    public void setAreaNo(short areaNo) {
        this.areaNo = areaNo;
    }

    public void setDeviceNo1(int deviceNo1) {
        this.deviceNo1 = deviceNo1;
    }

    public void setDeviceNo2(int deviceNo2) {
        this.deviceNo2 = deviceNo2;
    }

    public void setIndex(byte index) {
        this.index = index;
    }
}
