/*
 * A plain holder for one appliance record: every field has a getter and a setter, and nothing
 * checks ranges, so a setter stores any value as given.
 */
package com.smarthome.yunctrl.sdk.entity;

/**
 * One appliance of the gateway's configured list, a 28-byte record.
 */
public class YunElecDevInfo {

    private byte jdType;
    private byte index;
    private byte isUsed;
    private byte isTune;
    private byte addr;
    private byte reserver1;
    /**
     * The only two-byte field: six single bytes plus this short make the eight field bytes.
     */
    private short reserver2;
    /**
     * Held as raw bytes. The setter keeps the array reference and does not check its length
     * against the 20 bytes that getLength counts.
     */
    private byte[] name;

    /** Record length on the wire: eight bytes of fields, then a 20-byte name. */
    public int getLength() {
        // Fixed at 28 whatever name holds, so subclasses such as YunEnvirDevInfo report the same
        // size.
        return 28;
    }

    public byte getJdType() {
        return jdType;
    }

    public void setJdType(byte jdType) {
        this.jdType = jdType;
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

    public byte getIsTune() {
        return isTune;
    }

    public void setIsTune(byte isTune) {
        this.isTune = isTune;
    }

    public byte getAddr() {
        return addr;
    }

    public void setAddr(byte addr) {
        this.addr = addr;
    }

    public byte getReserver1() {
        return reserver1;
    }

    public void setReserver1(byte reserver1) {
        this.reserver1 = reserver1;
    }

    public short getReserver2() {
        return reserver2;
    }

    public void setReserver2(short reserver2) {
        this.reserver2 = reserver2;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }
}
