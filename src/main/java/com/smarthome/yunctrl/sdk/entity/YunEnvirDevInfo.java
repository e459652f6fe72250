package com.smarthome.yunctrl.sdk.entity;

/**
 * One environment device of the gateway, a 28-byte record laid out like YunElecDevInfo.
 */
public class YunEnvirDevInfo {

    private byte jdType;
    private byte index;
    private byte isUsed;
    private byte isTune;
    private byte addr;
    private byte reserver1;
    private short reserver2;
    private byte[] name;

    /** Record length on the wire: eight bytes of fields, then a 20-byte name. */
    public int getLength() {
        return 28;
    }

    public void setJdType(byte jdType) {
        this.jdType = jdType;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setIsUsed(byte isUsed) {
        this.isUsed = isUsed;
    }

    public void setIsTune(byte isTune) {
        this.isTune = isTune;
    }

    public void setAddr(byte addr) {
        this.addr = addr;
    }

    public void setReserver1(byte reserver1) {
        this.reserver1 = reserver1;
    }

    public void setReserver2(short reserver2) {
        this.reserver2 = reserver2;
    }

    public void setName(byte[] name) {
        this.name = name;
    }
}
