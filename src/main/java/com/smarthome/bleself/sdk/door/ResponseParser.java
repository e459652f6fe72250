/*
 * Turns the reply frames collected for a request into callback results. Only command 0x01 is
 * interpreted: the first parameter byte is a status where bit 7 clear means success and bit 7 set
 * means failure. The highest of the four low flag bits picks the code, and a failure also gets a
 * matching message. The callback fires once per frame, and the return value only reports whether a
 * non-empty list was walked without an exception.
 */
package com.smarthome.bleself.sdk.door;

import com.smarthome.bleself.sdk.BleCallbacks.ResultCallback;

import java.util.ArrayList;

/**
 * 开关门命令应答帧解析
 */
public class ResponseParser {

    /**
     * Calls the callback once per qualifying frame, so a reply of several frames reports several
     * results; for other commands, frames are read but nothing is reported. Returns false for an
     * empty list or any exception, true otherwise.
     */
    public boolean dispatchResults(byte cmd, ArrayList<byte[]> results, ResultCallback<Object> callback) {
        try {
            if (results.size() != 0) {
                for (int i = 0; i < results.size(); i++) {
                    byte[] temp = results.get(i);
                    byte[] data;

                    // Byte 1 holds the parameter count plus 3, since buildFrame stores len - 2 for
                    // a frame of 5 + params bytes; a 10-parameter frame has byte 1 = 13. Frames
                    // without parameters, or whose byte 1 reads as negative, are skipped.
                    int length = temp[1] - 3;
                    if (length > 0) {
                        data = new byte[length];
                        System.arraycopy(temp, 4, data, 0, length);

                        switch (cmd) {
                            case 0x01:    //开锁返回
                                int state = data[0];
                                // Bit 7 clear means success. Flags are checked from 0x08 down to
                                // 0x01, so status 0x0A gives 2024, and a status with none of the
                                // four low bits set gives 1020.
                                if ((byte) (state & 0x80) == 0x00) {
                                    int code = 1020;
                                    if ((byte) (state & 0x08) != 0) {
                                        code = 2024;
                                    } else if ((byte) (state & 0x04) != 0) {
                                        code = 2023;
                                    } else if ((byte) (state & 0x02) != 0) {
                                        code = 1022;
                                    } else if ((byte) (state & 0x01) != 0) {
                                        code = 1021;
                                    }
                                    callback.onSuccess(code);
                                } else if ((byte) (state & 0x80) == (byte) 0x80) {
                                    int code = 1000;
                                    String message = "操作失败";
                                    if ((byte) (state & 0x08) != 0) {
                                        code = 1004;
                                        message = "操作失败，锁舌故障";
                                    } else if ((byte) (state & 0x04) != 0) {
                                        code = 1003;
                                        message = "操作失败，防拆告警";
                                    } else if ((byte) (state & 0x02) != 0) {
                                        code = 1002;
                                        message = "操作失败，请更换电池";
                                    } else if ((byte) (state & 0x01) != 0) {
                                        code = 1001;
                                        message = "操作失败，门已反锁";
                                    }
                                    callback.onFailure(code, message);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
