/*
 * Builds and parses binary packets for a smart-home control protocol. Each packet is a header of
 * five integers (type, command, status, device id, body length) followed by a body of the stated
 * length. Every builder fills a PacketHeader, encodes it with encodeHeader, lays out its body and
 * concatenates the two. buildElevatorCall also nests one complete packet inside the body that wrap
 * produces. dispatch reverses this for incoming data: it reads the header as ints at offsets 0, 4,
 * 8, 12 and 16, checks status and length, then routes the body from offset 20 by command to an
 * EhomeCallback method. The class holds no fields, so calls need no order.
 */
package com.smarthome.yunctrl.sdk.packet;

import com.smarthome.yunctrl.sdk.YunCallbacks.EhomeCallback;
import com.smarthome.yunctrl.sdk.entity.PacketHeader;
import com.smarthome.yunctrl.sdk.entity.YunElecDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunElecDevState;
import com.smarthome.yunctrl.sdk.entity.YunEnvirDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunEnvirDevState;
import com.smarthome.yunctrl.sdk.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PacketCodec {

    /**
     * Serializes the header fields through ByteUtil.intToBytes in a fixed order: type, command,
     * status, devId, bodyLength. That order must match the offsets dispatch reads (0, 4, 8, 12,
     * 16). On IOException it returns null, and callers use the result without checking it.
     */
    private byte[] encodeHeader(PacketHeader header) {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] datas = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // Reordering these writes would move every field, and dispatch would then decode the
            // wrong values.
            byte[] array = ByteUtil.intToBytes(header.getType());
            dos.write(array);

            array = ByteUtil.intToBytes(header.getCommand());
            dos.write(array);

            array = ByteUtil.intToBytes(header.getStatus());
            dos.write(array);

            array = ByteUtil.intToBytes(header.getDevId());
            dos.write(array);

            array = ByteUtil.intToBytes(header.getBodyLength());
            dos.write(array);

            // No flush is needed here, because DataOutputStream writes straight through to the
            // ByteArrayOutputStream.
            datas = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            datas = null;
        }
        return datas;
    }

    /**
     * Builds the open command, 16 (0x10), which is the same code dispatch routes to OnEhomeOpen.
     * The body is 31 bytes: bytes 0–19 stay zero, byte 20 is 19, bytes 21–26 are 0xFF, 27 is type,
     * 28 is addr, 29 is state or 0xFF, and 30 is 0xFF.
     */
    public byte[] buildOpen(int devID, int type, int addr, int state) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(16);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(31);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        // Bytes 0–19 are not written and keep the array default of zero.
        bodydata[20] = 19;
        for (int i = 0; i < 6; i++) {
            bodydata[21 + i] = (byte) 0xff;
        }
        bodydata[27] = (byte) type;
        bodydata[28] = (byte) addr;
        // The caller's state is sent only for types 0 and 1. For example, type 2 with state 5 puts
        // 0xFF in byte 29, so state is ignored.
        switch (type) {
            case 0:
            case 1:
                bodydata[29] = (byte) state;
                break;
            default:
                bodydata[29] = (byte) 0xFF;
                break;
        }

        bodydata[30] = (byte) 0xFF;

        // The packet is the 20-byte header plus the 31-byte body, 51 bytes in all.
        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Builds the close command, 17 (0x11), with the same 31-byte layout as buildOpen. The
     * difference is in byte 29, which keeps state for types 1 and 2 and is 0x00 for every other
     * type.
     */
    public byte[] buildClose(int devID, int type, int addr, int state) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(17);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(31);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        bodydata[20] = 19;
        for (int i = 0; i < 6; i++) {
            bodydata[21 + i] = (byte) 0xff;
        }
        bodydata[27] = (byte) type;
        bodydata[28] = (byte) addr;
        // For example, type 0 with state 5 writes 0x00 to byte 29, while type 2 with state 5
        // writes 5.
        switch (type) {
            case 2:
            case 1:
                bodydata[29] = (byte) state;
                break;
            default:
                bodydata[29] = 0x00;
                break;
        }
        bodydata[30] = (byte) 0xFF;

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Builds the scene command, 18 (0x12), with the same 31-byte layout but no state. Bytes 29 and
     * 30 are both 0xFF, and only type and addr vary.
     */
    public byte[] buildScene(int devID, int type, int addr) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(18);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(31);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        bodydata[20] = 19;
        for (int i = 0; i < 6; i++) {
            bodydata[21 + i] = (byte) 0xff;
        }
        bodydata[27] = (byte) type;
        bodydata[28] = (byte) addr;
        bodydata[29] = (byte) 0xFF;
        bodydata[30] = (byte) 0xFF;

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Builds configuration set, header command 64 (0x40). The command, resv and status arguments
     * go into body bytes 0–2, not into the header, whose status is always 1. The count follows at
     * bytes 3–6, then count records of YunElecDevInfo length starting at byte 7. devInfos must
     * hold at least count entries, or get(i) throws IndexOutOfBoundsException.
     */
    public byte[] buildConfigSet(int devID, int command, int resv, int status,
                                 int count, ArrayList<YunElecDevInfo> devInfos) {
        PacketHeader header = new PacketHeader();

        // This instance is used only for getLength(), the fixed size of one record.
        YunElecDevInfo devInfo = new YunElecDevInfo();

        header.setType(3);
        header.setCommand(64);
        header.setStatus(1);
        header.setDevId(devID);
        // For example, with record length L and count 2 the body is 7 + 2L bytes, and the records
        // sit at offsets 7 and 7 + L.
        header.setBodyLength(7 + (devInfo.getLength() * count));
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        bodydata[0] = (byte) command;
        bodydata[1] = (byte) resv;
        bodydata[2] = (byte) status;
        System.arraycopy(ByteUtil.intToBytes(count), 0, bodydata, 3, 4);
        // Each record places jdType, index, isUsed, isTune, addr and reserver1 at bytes 0–5,
        // reserver2 as a short at 6–7, and the name from byte 8.
        for (int i = 0; i < count; i++) {
            byte[] record = new byte[devInfo.getLength()];
            record[0] = devInfos.get(i).getJdType();
            record[1] = devInfos.get(i).getIndex();
            record[2] = devInfos.get(i).getIsUsed();
            record[3] = devInfos.get(i).getIsTune();
            record[4] = devInfos.get(i).getAddr();
            record[5] = devInfos.get(i).getReserver1();
            System.arraycopy(ByteUtil.shortToBytes(devInfos.get(i).getReserver2()), 0,
                    record, 6, 2);
            // The name is copied with its own length, so a shorter name leaves the rest of the
            // record zero. A name longer than the record length minus 8 throws
            // ArrayIndexOutOfBoundsException. dispatch reads 20 name bytes from offset 8 of the
            // same record type.
            System.arraycopy(devInfos.get(i).getName(), 0, record, 8, devInfos.get(
                    i)
                    .getName().length);
            System.arraycopy(record, 0, bodydata, 7 + (i * record.length),
                    record.length);
        }

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Builds configuration sync, command 65 (0x41). The 9-byte body is the command byte, then x as
     * an int at bytes 1–4 and y at bytes 5–8, giving a 29-byte packet.
     */
    public byte[] buildConfigSync(int devID, int command, int x, int y) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(65);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(9);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        bodydata[0] = (byte) command;
        System.arraycopy(ByteUtil.intToBytes(x), 0, bodydata, 1, 4);
        System.arraycopy(ByteUtil.intToBytes(y), 0, bodydata, 5, 4);

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Builds the mode request, command 67 (0x43). The packet has no body, so it is only the
     * 20-byte header; dispatch answers with OnEhomeMode.
     */
    public byte[] buildModeRequest(int devID) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(67);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(0);
        byte[] headerdata = encodeHeader(header);

        // The header bytes are copied into a new array of the same length, so the result is the
        // encoded header alone.
        byte[] datas = new byte[headerdata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);

        return datas;
    }

    /**
     * Builds the state request, command 66 (0x42), with a 2-byte body of command and resv. The
     * reply is decoded in the 0x42 branch of dispatch.
     */
    public byte[] buildStateRequest(int devID, int command, int resv) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(66);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(2);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        bodydata[0] = (byte) command;
        bodydata[1] = (byte) resv;

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * 环境设备设置
     */
    public byte[] buildEnvirDevSet(int devID, String devName, int isUsed,
                                   int model) {
        // Uses command 176 (0xb0). The 8-byte body holds the name bytes from byte 0, isUsed at
        // byte 6 and model at byte 7.
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(176);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(8);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        byte[] namedata = ByteUtil.stringToBytes(devName);
        // The name must encode to at most 8 bytes or arraycopy throws. A name of 7 or 8 bytes has
        // its tail overwritten by bytes 6 and 7, and a shorter name leaves the gap zero.
        System.arraycopy(namedata, 0, bodydata, 0, namedata.length);
        bodydata[6] = (byte) isUsed;
        bodydata[7] = (byte) model;

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * 环境状态设置
     */
    public byte[] buildEnvirStateSet(int devID, String devName, int type,
                                     int state) {
        // Uses command 177 (0xb1), with the same 8-byte body as buildEnvirDevSet but type and
        // state in bytes 6 and 7.
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(177);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(8);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        byte[] namedata = ByteUtil.stringToBytes(devName);
        // The same name length limits apply as in buildEnvirDevSet: more than 8 encoded bytes
        // throws, and bytes 6–7 are overwritten.
        System.arraycopy(namedata, 0, bodydata, 0, namedata.length);
        bodydata[6] = (byte) type;
        bodydata[7] = (byte) state;

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Packs an arbitrary payload under command 192 (0xc0). The body is the command byte, the
     * reserve byte, the payload length as an int at bytes 2–5, and the payload from byte 6. For
     * example, a 41-byte payload gives a 47-byte body and a 67-byte packet.
     */
    public byte[] wrap(int devID, byte command, byte reserve, byte[] elcData) {
        PacketHeader header = new PacketHeader();

        header.setType(3);
        header.setCommand(192);
        header.setStatus(1);
        header.setDevId(devID);
        // The body length is derived from elcData, so a null payload throws NullPointerException
        // here before anything is built.
        header.setBodyLength(2 + 4 + elcData.length);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        bodydata[0] = command;
        bodydata[1] = reserve;
        System.arraycopy(ByteUtil.intToBytes(elcData.length), 0, bodydata, 2, 4);
        System.arraycopy(elcData, 0, bodydata, 6, elcData.length);

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return datas;
    }

    /**
     * Builds an inner packet with type 6 and command 194 (0xc2): 20 header bytes plus a 21-byte
     * body, 41 bytes in all. It then passes that packet to wrap with command 0x32 and reserve 0,
     * so the caller receives a 67-byte outer packet.
     */
    public byte[] buildElevatorCall(int devID, String eleName, int type) {
        PacketHeader header = new PacketHeader();

        header.setType(6);
        header.setCommand(194);
        header.setStatus(1);
        header.setDevId(devID);
        header.setBodyLength(21);
        byte[] headerdata = encodeHeader(header);

        byte[] bodydata = new byte[header.getBodyLength()];
        byte[] namedata = ByteUtil.stringToBytes(eleName);
        // The name should encode to 20 bytes or fewer. Byte 20 is overwritten by type, and a name
        // of more than 21 bytes throws ArrayIndexOutOfBoundsException.
        System.arraycopy(namedata, 0, bodydata, 0, namedata.length);
        bodydata[20] = (byte) type;

        byte[] datas = new byte[headerdata.length + bodydata.length];
        System.arraycopy(headerdata, 0, datas, 0, headerdata.length);
        System.arraycopy(bodydata, 0, datas, headerdata.length,
                bodydata.length);

        return wrap(devID, (byte) 0x32, (byte) 0x00, datas);
    }

    /**
     * Returns true only when the header is accepted, even if the command is unknown or the body is
     * too short for any callback. Returns false for short or null data, a rejected header, a
     * nested length overrun in 0xc0, or any exception thrown while parsing or inside a callback.
     */
    public boolean dispatch(EhomeCallback ehomeCallback, byte[] data) {
        boolean ret = false;
        try {
            // Needs more than the 20 header bytes. A header-only packet is rejected here, which
            // agrees with the later rule that the body length must be positive.
            if (data.length > 20) { // 数据包信息：header、body
                // 获取header
                PacketHeader header = new PacketHeader();
                header.setType(ByteUtil.bytesToInt(data, 0));
                header.setCommand(ByteUtil.bytesToInt(data, 4));
                header.setStatus(ByteUtil.bytesToInt(data, 8));
                header.setDevId(ByteUtil.bytesToInt(data, 12));
                header.setBodyLength(ByteUtil.bytesToInt(data, 16));

                // Only status 0 is accepted, whereas every builder sends status 1. The length
                // check keeps the copy in range, and extra trailing bytes are ignored. For
                // example, with 30 bytes of data a body length of 10 is accepted and 11 is
                // rejected.
                if (header.getStatus() == 0 && header.getBodyLength() > 0
                        && header.getBodyLength() <= data.length - 20) {
                    byte[] datas = new byte[header.getBodyLength()];
                    System.arraycopy(data, 20, datas, 0, header.getBodyLength());

                    // The command codes mirror the builders: 0x10–0x12 open, close and scene;
                    // 0x40–0x43 configuration set, sync, state and mode; 0xb0 and 0xb1
                    // environment; 0xc0 wrapped packets.
                    switch (header.getCommand()) {
                        case 0x10:
                            if (datas.length >= 1) {
                                ehomeCallback.OnEhomeOpen(datas[0]);
                            }
                            break;
                        case 0x11:
                            if (datas.length >= 1) {
                                ehomeCallback.OnEhomeClose(datas[0]);
                            }
                            break;
                        case 0x12:
                            if (datas.length >= 1) {
                                ehomeCallback.OnEhomeScene(datas[0]);
                            }
                            break;

                        case 0x42:
                            // A 4-byte body carries only the device id, so the other arguments are
                            // -1 and null. Bodies of 5–9 bytes trigger no callback but still
                            // return true.
                            if (datas.length == 4) {
                                ehomeCallback.OnEhomeState(
                                        ByteUtil.bytesToInt(datas, 0), -1, -1, -1, null);
                            } else if (datas.length >= 10) {
                                int devID = ByteUtil.bytesToInt(datas, 0);
                                byte status = datas[4];
                                byte resv = datas[5];
                                // count is not checked against the body size. A record that runs
                                // past the end makes arraycopy throw, the catch returns false, and
                                // no callback fires. For example, count 2 with record length L
                                // needs 10 + 2L bytes.
                                int count = ByteUtil.bytesToInt(datas, 6);
                                if (count != 0) {
                                    ArrayList<YunElecDevState> states = new ArrayList<YunElecDevState>();
                                    for (int i = 0; i < count; i++) {
                                        YunElecDevState state = new YunElecDevState();
                                        byte[] record = new byte[state.getLength()];
                                        System.arraycopy(datas, 10 + i
                                                        * record.length, record, 0,
                                                record.length);
                                        // Only the first four bytes of each record are decoded, as
                                        // index, addr, state and isUsed.
                                        state.setIndex(record[0]);
                                        state.setAddr(record[1]);
                                        state.setState(record[2]);
                                        state.setIsUsed(record[3]);
                                        states.add(state);
                                    }

                                    ehomeCallback.OnEhomeState(devID, status, resv,
                                            count, states);
                                } else {
                                    ehomeCallback.OnEhomeState(devID, status, resv,
                                            count, null);
                                }
                            }
                            break;
                        case 0x43:
                            if (datas.length >= 4) {
                                ehomeCallback.OnEhomeMode(ByteUtil
                                        .bytesToInt(datas, 0));
                            }
                            break;
                        case 0x40:
                            // A 4-byte body passes -1 as the second argument; otherwise byte 4 is
                            // passed. A body of 1–3 bytes triggers no callback.
                            if (datas.length == 4) {
                                ehomeCallback.OnEhomeConfigSet(ByteUtil.bytesToInt(datas, 0), -1);
                            } else if (datas.length >= 5) {
                                ehomeCallback.OnEhomeConfigSet(ByteUtil.bytesToInt(datas, 0), datas[4]);
                            }
                            break;
                        case 0x41:
                            if (datas.length == 4) {
                                ehomeCallback.OnEhomeConfigSync(ByteUtil.bytesToInt(datas, 0), -1, null);
                            } else if (datas.length >= 8) {
                                // The layout here is device id at 0, count at 4 and records from
                                // 8, with no status or resv bytes, unlike the 0x42 branch.
                                int devID = ByteUtil.bytesToInt(datas, 0);
                                int count = ByteUtil.bytesToInt(datas, 4);
                                if (count != 0) {
                                    ArrayList<YunElecDevInfo> infos = new ArrayList<YunElecDevInfo>();
                                    for (int i = 0; i < count; i++) {
                                        YunElecDevInfo info = new YunElecDevInfo();
                                        byte[] record = new byte[info.getLength()];
                                        // Records use the same layout that buildConfigSet writes,
                                        // and the 20-byte name is always read from offset 8
                                        // whatever its real length. A count larger than the body
                                        // holds throws, and the catch returns false.
                                        System.arraycopy(datas, 8 + i
                                                        * record.length, record, 0,
                                                record.length);
                                        info.setJdType(record[0]);
                                        info.setIndex(record[1]);
                                        info.setIsUsed(record[2]);
                                        info.setIsTune(record[3]);
                                        info.setAddr(record[4]);
                                        info.setReserver1(record[5]);
                                        info.setReserver2(ByteUtil.bytesToShort(record, 6));
                                        byte[] namedata = new byte[20];
                                        System.arraycopy(record, 8, namedata, 0,
                                                namedata.length);
                                        info.setName(namedata);
                                        infos.add(info);
                                    }

                                    ehomeCallback.OnEhomeConfigSync(devID, count, infos);
                                } else {
                                    ehomeCallback.OnEhomeConfigSync(devID, count, null);
                                }
                            }
                            break;
                        case 0xb0:
                            // The short 4-byte form passes a count of 0 here, not the -1 used by
                            // the 0x42 and 0x41 branches.
                            if (datas.length == 4) {
                                ehomeCallback.OnEhomeEnvirDev(ByteUtil
                                                .bytesToInt(datas, 0), 0,
                                        null);
                            } else if (datas.length >= 8) {
                                int devID = ByteUtil.bytesToInt(datas, 0);
                                int count = ByteUtil.bytesToInt(datas, 4);
                                if (count != 0) {
                                    ArrayList<YunEnvirDevInfo> infos = new ArrayList<YunEnvirDevInfo>();
                                    for (int i = 0; i < count; i++) {
                                        YunEnvirDevInfo info = new YunEnvirDevInfo();
                                        // Each environment device record is decoded exactly like
                                        // an electrical device record: six bytes, a short at 6–7,
                                        // and 20 name bytes at 8.
                                        byte[] record = new byte[info.getLength()];
                                        System.arraycopy(datas, 8 + i
                                                        * record.length, record, 0,
                                                record.length);
                                        info.setJdType(record[0]);
                                        info.setIndex(record[1]);
                                        info.setIsUsed(record[2]);
                                        info.setIsTune(record[3]);
                                        info.setAddr(record[4]);
                                        info.setReserver1(record[5]);
                                        info.setReserver2(ByteUtil.bytesToShort(record, 6));
                                        byte[] namedata = new byte[20];
                                        System.arraycopy(record, 8, namedata, 0,
                                                namedata.length);
                                        info.setName(namedata);
                                        infos.add(info);
                                    }

                                    ehomeCallback.OnEhomeEnvirDev(devID, count, infos);
                                } else {
                                    ehomeCallback
                                            .OnEhomeEnvirDev(devID, count, null);
                                }
                            }
                            break;
                        case 0xb1:
                            if (datas.length == 4) {
                                ehomeCallback.OnEhomeEnvirState(
                                        ByteUtil.bytesToInt(datas, 0), 0,
                                        null);
                            } else if (datas.length >= 8) {
                                int devID = ByteUtil.bytesToInt(datas, 0);
                                int count = ByteUtil.bytesToInt(datas, 4);
                                if (count != 0) {
                                    // Each environment state record is six ints at offsets 0, 4,
                                    // 8, 12, 16 and 20, so it must be at least 24 bytes.
                                    ArrayList<YunEnvirDevState> states = new ArrayList<YunEnvirDevState>();
                                    for (int i = 0; i < count; i++) {
                                        YunEnvirDevState state = new YunEnvirDevState();
                                        byte[] record = new byte[state
                                                .getLength()];
                                        System.arraycopy(datas, 8 + i
                                                        * record.length, record, 0,
                                                record.length);
                                        state.setType(ByteUtil.bytesToInt(record, 0));
                                        state.setIndex(ByteUtil.bytesToInt(record, 4));
                                        state.setState1(ByteUtil.bytesToInt(record, 8));
                                        state.setState2(ByteUtil.bytesToInt(record, 12));
                                        state.setState3(ByteUtil.bytesToInt(record, 16));
                                        state.setReserve(ByteUtil.bytesToInt(record, 20));
                                        states.add(state);
                                    }

                                    ehomeCallback.OnEhomeEnvirState(devID, count,
                                            states);
                                } else {
                                    ehomeCallback.OnEhomeEnvirState(devID, count,
                                            null);
                                }
                            }
                            break;
                        case 0xc0:
                            // A body of up to 10 bytes reports 1 to OnEhomeElevatorCall. A body of
                            // 11–29 bytes triggers nothing, and 30 or more is parsed as a nested
                            // packet.
                            if (datas.length <= 10) {
                                ehomeCallback.OnEhomeElevatorCall(1);
                            } else if (datas.length >= 30) {
                                // nested packet: header at offset 10, body at offset 30
                                PacketHeader header2 = new PacketHeader();
                                header2.setType(ByteUtil.bytesToInt(datas, 10));
                                header2.setCommand(ByteUtil.bytesToInt(datas, 14));
                                header2.setStatus(ByteUtil.bytesToInt(datas, 18));
                                header2.setDevId(ByteUtil.bytesToInt(datas, 22));
                                header2.setBodyLength(ByteUtil.bytesToInt(datas, 26));

                                // The nested header gets the same status 0 and positive length
                                // checks as the outer one. If it fails them, no callback fires,
                                // but dispatch still returns true.
                                if (header2.getStatus() == 0 && header2.getBodyLength() > 0) {
                                    if (header2.getBodyLength() > datas.length - 30) {
                                        // ret is still false at this point, so a nested body
                                        // length that exceeds the bytes after offset 30 makes
                                        // dispatch return false.
                                        return ret;
                                    }
                                    byte[] datas2 = new byte[header2.getBodyLength()];
                                    System.arraycopy(datas, 30, datas2, 0,
                                            header2.getBodyLength());

                                    // Only nested command 0xc2, the code buildElevatorCall uses,
                                    // is handled. Any other inner command is ignored and dispatch
                                    // still returns true.
                                    switch (header2.getCommand()) {
                                        case 0xc2:
                                            if (datas2.length >= 4) {
                                                ehomeCallback
                                                        .OnEhomeElevatorCall(ByteUtil
                                                                .bytesToInt(datas2, 0));
                                            }
                                            break;
                                    }
                                }
                            }
                            break;

                        case 0x4a:
                            if (datas.length >= 4) {
                                ehomeCallback
                                        .OnEhomeIRLearn(ByteUtil.bytesToInt(datas, 0));
                            }
                            break;
                        case 0x4b:
                            // A 4-byte body passes -1 for the three IR fields, and a body of 7 or
                            // more bytes passes bytes 4–6. A body of 5 or 6 bytes triggers no
                            // callback.
                            if (datas.length == 4) {
                                ehomeCallback.OnEhomeIRState(
                                        ByteUtil.bytesToInt(datas, 0), -1, -1, -1);
                            } else if (datas.length >= 7) {
                                ehomeCallback.OnEhomeIRState(
                                        ByteUtil.bytesToInt(datas, 0), datas[4],
                                        datas[5], datas[6]);
                            }
                            break;

                        default:
                            break;
                    }

                    // This is set after the switch, so an exception thrown inside any branch or
                    // callback skips it and leaves the result false.
                    ret = true;
                }
            }
            return ret;
        } catch (Exception e) {
        }
        // This line is reached only when the empty catch has swallowed an exception, so it returns
        // false.
        return ret;
    }
}
