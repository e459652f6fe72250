package com.smarthome.yunctrl.sdk.entity;

/**
 * The 20-byte header of every gateway packet: five ints in wire order (type, command, status,
 * device id, body length).
 */
public class PacketHeader {

    private int type;
    private int command;
    private int status;
    private int devId;
    private int bodyLength;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }
}
