package com.smarthome.yunctrl.sdk.entity;

/**
 * The state of one configured appliance in the gateway's state reply, a 4-byte record.
 */
public class YunElecDevState {

    private byte index;
    private byte addr;
    private byte state;
    private byte isUsed;

    public int getLength() {
        return 4;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setAddr(byte addr) {
        this.addr = addr;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setIsUsed(byte isUsed) {
        this.isUsed = isUsed;
    }
}
