/*
 * Builds binary request packets for a gateway and turns its replies into callback calls. Each
 * build method fills a PacketHeader with type 3, status 1, the device number, a command code and a
 * body length, and serializes it through encodeHeader into five 4-byte fields. It then appends a
 * body whose size is taken from that declared length. parseResponse reads the same five fields at
 * the same offsets and accepts only status 0 with a body that fits. It then dispatches on the
 * command code to one GatewayCallback method per known command. The class keeps no fields, so
 * build and parse calls can happen in any order.
 */
package com.smarthome.yunctrl.sdk.packet;

import com.smarthome.yunctrl.sdk.YunCallbacks;
import com.smarthome.yunctrl.sdk.util.ByteUtil;
import com.smarthome.yunctrl.sdk.entity.PacketHeader;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevData;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevNo;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevUse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 网关报文编解码。
 * - buildXxx：构造发往服务器的二进制报文 byte[]
 * - parseResponse：将服务器返回的 byte[] 解析并投给网关回调
 */
public class GatewayCodec {

    /**
     * 编码报文头部 20 字节。
     */
    private byte[] encodeHeader(PacketHeader h) {
        // The field order must match the offsets parseResponse reads: type 0, command 4, status 8,
        // devId 12, bodyLength 16.
        try {
            // The stream grows as needed, so the header length is the sum of the five intToBytes
            // arrays; parseResponse assumes 4 bytes each, 20 in total.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(ByteUtil.intToBytes(h.getType()));
            dos.write(ByteUtil.intToBytes(h.getCommand()));
            dos.write(ByteUtil.intToBytes(h.getStatus()));
            dos.write(ByteUtil.intToBytes(h.getDevId()));
            dos.write(ByteUtil.intToBytes(h.getBodyLength()));
            return bos.toByteArray();
        } catch (IOException e) {
            // A failure returns null instead of throwing, and the build methods use the result's
            // length directly.
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------
    // buildXxx — 构造请求报文
    // ---------------------------------------------------------------

    /** 室内机绑定 (cmd=0x61) */
    public byte[] buildIndoorBind(int devNo, String areaNo, int unitNo) {
        // The area string is packed into an int here, and parseResponse turns the int back into a
        // string with ByteUtil.intToString for command 0x62.
        int areaNoInt = ByteUtil.stringToInt(areaNo);
        PacketHeader header = new PacketHeader();
        // Every build method sends status 1, while parseResponse accepts only status 0, so a reply
        // is told apart from a request by this field.
        header.setType(3);
        header.setCommand(0x61);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(8);

        byte[] headData = encodeHeader(header);
        // body is sized from the header's bodyLength, so the declared length and the bytes sent
        // always agree.
        byte[] body = new byte[header.getBodyLength()];
        // Layout: areaNo int at body offset 0, unitNo int at offset 4, matching bodyLength 8.
        System.arraycopy(ByteUtil.intToBytes(areaNoInt), 0, body, 0, 4);
        System.arraycopy(ByteUtil.intToBytes(unitNo), 0, body, 4, 4);

        // Header first, then body; with a 20-byte header this packet is 28 bytes.
        byte[] packet = new byte[headData.length + body.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        System.arraycopy(body, 0, packet, headData.length, body.length);
        return packet;
    }

    /** 获取室内信息 (cmd=0x62) */
    public byte[] buildGetIndoorInfo(int devNo) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0x62);
        header.setStatus(1);
        header.setDevId(devNo);
        // With bodyLength 0 the packet is the header alone. parseResponse would reject such a
        // packet because it needs more than 20 bytes.
        header.setBodyLength(0);

        byte[] headData = encodeHeader(header);
        byte[] packet = new byte[headData.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        return packet;
    }

    /** 查询设备号 (cmd=0x63) */
    public byte[] buildQueryDevNo(int devNo, int devType) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0x63);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(1);

        byte[] headData = encodeHeader(header);
        byte[] body = new byte[header.getBodyLength()];
        // The cast keeps only the low 8 bits, so a devType of 258 is sent as 2.
        body[0] = (byte) devType;

        byte[] packet = new byte[headData.length + body.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        System.arraycopy(body, 0, packet, headData.length, body.length);
        return packet;
    }

    /** 设置监视 (cmd=0x64) */
    public byte[] buildSetMonitor(int devNo, int doorNo, int cameraNo) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0x64);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(2);

        byte[] headData = encodeHeader(header);
        byte[] body = new byte[header.getBodyLength()];
        // Body order is door then camera, one byte each and truncated the same way.
        body[0] = (byte) doorNo;
        body[1] = (byte) cameraNo;

        byte[] packet = new byte[headData.length + body.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        System.arraycopy(body, 0, packet, headData.length, body.length);
        return packet;
    }

    /** 获取 CALLIN 信息 (cmd=0x65) */
    public byte[] buildGetCallinInfo(int devNo) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0x65);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(0);

        byte[] headData = encodeHeader(header);
        byte[] packet = new byte[headData.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        return packet;
    }

    /** 设置设备使用 (cmd=0x66) */
    public byte[] buildSetCallIsUse(int devNo, ArrayList<YunIntercomDevData> list) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0x66);
        header.setStatus(1);
        header.setDevId(devNo);
        int dataSize = 0;
        for (YunIntercomDevData data : list) {
            // getSize is passed the entry itself. The total must equal the byte count that
            // getYunDeviceDataByBytes returns below, or the copies would not fit the body.
            dataSize += data.getSize(data);
        }
        // The extra 1 is the leading count byte. An empty list gives bodyLength 1 and a body of just
        // that byte.
        header.setBodyLength(dataSize + 1);

        byte[] headData = encodeHeader(header);
        byte[] body = new byte[header.getBodyLength()];
        // The count byte is list.size() truncated to 8 bits, so 300 entries would be announced as
        // 44.
        body[0] = (byte) list.size();

        // pos counts entry bytes already written, and each entry is placed at pos + 1 to skip the
        // count byte. With two 6-byte entries, bodyLength is 13 and the entries sit at offsets 1
        // and 7.
        int pos = 0;
        for (YunIntercomDevData data : list) {
            byte[] dataBytes = data.getYunDeviceDataByBytes(data);
            System.arraycopy(dataBytes, 0, body, pos + 1, dataBytes.length);
            pos += dataBytes.length;
        }

        byte[] packet = new byte[headData.length + body.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        System.arraycopy(body, 0, packet, headData.length, body.length);
        return packet;
    }

    /** 获取设备使用状态 (cmd=0x67) */
    public byte[] buildGetDevList(int devNo) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0x67);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(4);

        byte[] headData = encodeHeader(header);
        byte[] body = new byte[header.getBodyLength()];
        // The body is the same four fixed bytes on every call and does not depend on any argument.
        body[0] = 0x03;
        body[1] = 0x30;
        body[2] = 0x31;
        body[3] = 0x42;

        byte[] packet = new byte[headData.length + body.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        System.arraycopy(body, 0, packet, headData.length, body.length);
        return packet;
    }

    /** 设置视频清晰度 (cmd=0xa1) */
    public byte[] buildSetVideoQuality(int devNo, int quality) {
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0xa1);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(1);

        byte[] headData = encodeHeader(header);
        byte[] body = new byte[header.getBodyLength()];
        // Only 1 to 4 pass through unchanged; any other value, such as 0 or 7, is sent as 3.
        if (quality > 0 && quality < 5) {
            body[0] = (byte) quality;
        } else {
            body[0] = 0x03;
        }

        byte[] packet = new byte[headData.length + body.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        System.arraycopy(body, 0, packet, headData.length, body.length);
        return packet;
    }

    /** 获取视频清晰度 (cmd=0xa2) */
    public byte[] buildGetVideoQuality(int devNo) {
        // Header-only request, built the same way as the 0x62 and 0x65 queries.
        PacketHeader header = new PacketHeader();
        header.setType(3);
        header.setCommand(0xa2);
        header.setStatus(1);
        header.setDevId(devNo);
        header.setBodyLength(0);

        byte[] headData = encodeHeader(header);
        byte[] packet = new byte[headData.length];
        System.arraycopy(headData, 0, packet, 0, headData.length);
        return packet;
    }

    // ---------------------------------------------------------------
    // parseResponse — 解析服务器返回的报文
    // ---------------------------------------------------------------

    /**
     * 解析服务器下行报文。
     *
     * @param handler    网关回调
     * @param packetData 完整报文（含 20 字节头部 + body）
     * @return 是否成功解析
     */
    public boolean parseResponse(YunCallbacks.GatewayCallback handler, byte[] packetData) {
        // Any exception from an out-of-range copy or from a handler callback lands in the catch
        // below and yields false.
        try {
            // A header with no body is rejected here, and bodyLength must be above 0 below anyway.
            if (packetData.length <= 20) {
                return false;
            }

            PacketHeader header = new PacketHeader();
            // These offsets mirror the write order in encodeHeader.
            header.setType(ByteUtil.bytesToInt(packetData, 0));
            header.setCommand(ByteUtil.bytesToInt(packetData, 4));
            header.setStatus(ByteUtil.bytesToInt(packetData, 8));
            header.setDevId(ByteUtil.bytesToInt(packetData, 12));
            header.setBodyLength(ByteUtil.bytesToInt(packetData, 16));

            // status=0 才是有效下行报文
            if (header.getStatus() != 0 || header.getBodyLength() <= 0) {
                return false;
            }
            // bodyLength must be positive and fit in the bytes after the header. Any bytes past
            // bodyLength are ignored.
            if (header.getBodyLength() > packetData.length - 20) {
                return false;
            }

            // Exactly bodyLength bytes are copied, starting right after the 20-byte header.
            byte[] body = new byte[header.getBodyLength()];
            System.arraycopy(packetData, 20, body, 0, header.getBodyLength());

            switch (header.getCommand()) {
                case 0x61: { // 室内机绑定
                    // A 4-byte body carries only the device number and is reported with type -1.
                    // Bodies of 5 to 7 bytes match neither branch, so no callback runs.
                    if (body.length == 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewayIndoorBind(devNo, -1);
                    } else if (body.length >= 8) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        int type = ByteUtil.bytesToInt(body, 4);
                        handler.OnGatewayIndoorBind(devNo, type);
                    }
                    break;
                }

                case 0x62: { // 获取室内信息
                    if (body.length == 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewayIndoorInfo(devNo, "", -1, -1);
                    } else if (body.length >= 16) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        int areaNo = ByteUtil.bytesToInt(body, 4);
                        String areaStr = ByteUtil.intToString(areaNo);
                        int unitNo = ByteUtil.bytesToInt(body, 8);
                        int type = ByteUtil.bytesToInt(body, 12);
                        handler.OnGatewayIndoorInfo(devNo, areaStr, unitNo, type);
                    }
                    break;
                }

                case 0x63: { // 查询设备号
                    if (body.length == 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewayQueryDevNo(devNo, -1, null);
                    } else if (body.length >= 8) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        // Items follow the count at offset 8, each getLength() bytes long. Item i
                        // starts at 8 + i × getLength(); for a length of 13, item 2 starts at 34.
                        int total = ByteUtil.bytesToInt(body, 4);
                        ArrayList<YunIntercomDevNo> devList = null;
                        // A total of 0 passes null rather than an empty list. A negative total
                        // skips the loop and passes an empty list. A total larger than the body
                        // can hold makes arraycopy throw, so the method returns false with no
                        // callback.
                        if (total != 0) {
                            devList = new ArrayList<>();
                            YunIntercomDevNo devNoItem;
                            for (int i = 0; i < total; i++) {
                                devNoItem = new YunIntercomDevNo();
                                byte[] devNoData = new byte[devNoItem.getLength()];
                                System.arraycopy(body, devNoData.length * i + 8, devNoData, 0, devNoData.length);

                                // Item layout: type byte at 0, reserve byte at 1, area number
                                // short at 2, two ints at 4 and 8, and the index byte at 12.
                                devNoItem.setType(devNoData[0]);
                                devNoItem.setResver(devNoData[1]);
                                devNoItem.setAreaNo(ByteUtil.bytesToShort(devNoData, 2));
                                devNoItem.setDeviceNo1(ByteUtil.bytesToInt(devNoData, 4));
                                devNoItem.setDeviceNo2(ByteUtil.bytesToInt(devNoData, 8));
                                devNoItem.setIndex(devNoData[12]);
                                devList.add(devNoItem);
                            }
                        }
                        handler.OnGatewayQueryDevNo(devNo, total, devList);
                    }
                    break;
                }

                case 0x64: { // 设置监视
                    // Only the leading device number is read; any further bytes are ignored. The
                    // same holds for 0x66, 0xa0 and 0xa1.
                    if (body.length >= 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewayDevMonitor(devNo);
                    }
                    break;
                }

                case 0x65: { // 获取 CALLIN 信息
                    // The minimum of 35 covers the 4-byte device number, 1 status byte and 30
                    // bytes from offset 5, where ByteUtil.bytesToString starts reading.
                    if (body.length >= 35) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        byte status = body[4];
                        handler.OnGatewayGetCallinInfo(devNo, status, ByteUtil.bytesToString(body, 5));
                    }
                    break;
                }

                case 0x66: { // 设置设备使用
                    if (body.length >= 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewaySetCallIsUse(devNo);
                    }
                    break;
                }

                case 0x67: { // 获取设备使用状态
                    if (body.length == 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewayGetCallIsUse(devNo, -1, null);
                    } else if (body.length >= 5) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        // The byte at offset 4 is both the flag passed to the callback and the
                        // entry count the loop re-reads. Being a signed byte, a value above 127
                        // reads as negative, so the loop does not run and an empty list is passed.
                        // A flag of 0 passes null.
                        byte flag = body[4];
                        ArrayList<YunIntercomDevData> devDataList = null;
                        if (flag != 0) {
                            devDataList = new ArrayList<>();
                            int offset = 5;
                            for (int i = 0; i < body[4]; i++) {
                                YunIntercomDevData devData = new YunIntercomDevData();
                                // Each entry is a type byte, a count byte, then count × 4 bytes of
                                // usage records. For one entry of type 2 with count 3, 14 bytes
                                // are read and offset moves from 5 to 19.
                                devData.setDevType(body[offset++]);
                                devData.setDevCount(body[offset++]);
                                int useLen = devData.getDevCount() * 4;
                                // A count of 0 leaves the entry's usage list unset, and offset
                                // advances only past the two header bytes.
                                if (useLen != 0) {
                                    byte[] useData = new byte[useLen];
                                    System.arraycopy(body, offset, useData, 0, useData.length);
                                    ArrayList<YunIntercomDevUse> useList = new ArrayList<>();
                                    for (int j = 0; j < useData.length / 4; j++) {
                                        YunIntercomDevUse devUse = new YunIntercomDevUse();
                                        // Each 4-byte record holds type, index, isUsed and
                                        // reserve, one byte each, in that order.
                                        devUse.setType(useData[j * 4 + 0]);
                                        devUse.setIndex(useData[j * 4 + 1]);
                                        devUse.setIsUsed(useData[j * 4 + 2]);
                                        devUse.setResver(useData[j * 4 + 3]);
                                        useList.add(devUse);
                                    }
                                    devData.setDevUseList(useList);
                                    offset += useData.length;
                                }
                                devDataList.add(devData);
                            }
                        }
                        handler.OnGatewayGetCallIsUse(devNo, flag, devDataList);
                    }
                    break;
                }

                // None of the build methods here sends 0xa0, but a reply with this code is still
                // decoded and dispatched.
                case 0xa0: { // 重启
                    if (body.length >= 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewayReboot(devNo);
                    }
                    break;
                }

                case 0xa1: { // 设置视频清晰度
                    if (body.length >= 4) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        handler.OnGatewaySetVideoQuality(devNo);
                    }
                    break;
                }

                case 0xa2: { // 获取视频清晰度
                    if (body.length >= 5) {
                        int devNo = ByteUtil.bytesToInt(body, 0);
                        // The level byte is passed on unchanged; it is not limited to the 1 to 4
                        // range that buildSetVideoQuality sends.
                        byte lv = body[4];
                        handler.OnGatewayGetVideoQuality(devNo, lv);
                    }
                    break;
                }

                // Unknown commands and known ones whose size checks fail both still reach return
                // true. So true means the header was accepted, not that a callback ran.
                default:
                    break;
            }
            return true;

        } catch (Exception e) {
            // Unlike encodeHeader, the exception is neither printed nor rethrown; the caller sees
            // only false.
            return false;
        }
    }
}
