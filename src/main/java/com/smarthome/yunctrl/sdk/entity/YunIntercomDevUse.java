package com.smarthome.yunctrl.sdk.entity;

/**
 * Whether one intercom unit may call: a 4-byte entry of type, index, the in-use flag and a spare
 * byte.
 */
public class YunIntercomDevUse {

    private byte type;
    private byte index;
    private byte isUsed;
    private byte resver;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(byte isUsed) {
        this.isUsed = isUsed;
    }

    public byte getResver() {
        return resver;
    }

    public void setResver(byte resver) {
        this.resver = resver;
    }
}
