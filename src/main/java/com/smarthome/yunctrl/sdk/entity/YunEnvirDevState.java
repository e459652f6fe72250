/*
 * A holder for one environment-device state record, filled in through its setters.
 */
package com.smarthome.yunctrl.sdk.entity;

/**
 * The state of one environment device, a 24-byte record of six ints.
 */
public class YunEnvirDevState {

    private int type;
    private int index;
    private int state1;
    private int state2;
    private int state3;
    /**
     * Counted in the 24 bytes like the other five fields.
     */
    private int reserve;

    /**
     * Six ints of 4 bytes each: 6 × 4 = 24, fixed whatever the values.
     */
    public int getLength() {
        return 24;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setState1(int state1) {
        this.state1 = state1;
    }

    public void setState2(int state2) {
        this.state2 = state2;
    }

    public void setState3(int state3) {
        this.state3 = state3;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }
}
