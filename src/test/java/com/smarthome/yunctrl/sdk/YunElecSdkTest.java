/*
 * Checks YunElecSdk's packers byte for byte, and checks parseTunnelData against replies built by
 * hand. Packets are assembled with bytes. reply builds a header of five little-endian ints: 3, the
 * command, the status, 0 and the body length, followed by the body. setUp registers ehome, alarm
 * and gateway callbacks that each append one line to calls, and it keeps the last intercom group
 * list in groups. The parser test compares the whole call sequence at its end, and the refusal
 * tests expect false and an empty calls list.
 */
package com.smarthome.yunctrl.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smarthome.yunctrl.sdk.entity.YunElecDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunElecDevState;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevData;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevUse;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The codecs as ElecControlActivity uses them: packed through YunElecSdk, replies through parseTunnelData. */
public class YunElecSdkTest {

    private final YunElecSdk sdk = new YunElecSdk();
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by OnGatewayGetCallIsUse, so it stays null until a call-use reply has been parsed.
     */
    private ArrayList<YunIntercomDevData> groups;

    @Before
    public void setUp() {
        sdk.setEhomeCallback(new YunCallbacks.EhomeCallback() {
            @Override
            public int OnEhomeOpen(int result) {
                calls.add("open " + result);
                return 0;
            }

            @Override
            public int OnEhomeState(int result, int type, int mode, int count, ArrayList<YunElecDevState> list) {
                calls.add("state " + result + " " + type + " " + mode + " " + count + " " + list.size());
                return 0;
            }

            @Override
            public int OnEhomeConfigSync(int result, int count, ArrayList<YunElecDevInfo> list) {
                YunElecDevInfo i = list.get(0);
                // trim also removes zero bytes, because String.trim strips every char up to
                // U+0020. A name padded with zeros therefore still compares as "lamp".
                calls.add("sync " + count + " " + i.getAddr() + " " + i.getReserver2() + " " + new String(i.getName()).trim());
                return 0;
            }

            @Override
            public int OnEhomeElevatorCall(int result) {
                calls.add("elevator " + result);
                return 0;
            }
        });
        sdk.setAlarmCallback(new YunCallbacks.AlarmCallback() {
            @Override
            public int OnAlarmState(int result, int state) {
                calls.add("alarm " + result + " " + state);
                return 0;
            }
        });
        sdk.setGatewayCallback(new YunCallbacks.GatewayCallback() {
            @Override
            public int OnGatewayIndoorInfo(int result, String ip, int code, int bind) {
                calls.add("indoor " + ip + " " + code + " " + bind);
                return 0;
            }

            @Override
            public int OnGatewayGetCallIsUse(int result, int count, ArrayList<YunIntercomDevData> list) {
                calls.add("calluse " + count);
                groups = list;
                return 0;
            }
        });
    }

    /** Integers go as 4 little-endian bytes, Bytes as one byte, byte arrays as they are. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer) {
                int v = (Integer) p;
                // Low byte first: 31 becomes 1F 00 00 00, and 258 becomes 02 01 00 00. Any part
                // that is neither Integer nor Byte is cast to byte[], which throws
                // ClassCastException for other types.
                out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}, 0, 4);
            } else if (p instanceof Byte) {
                out.write((Byte) p);
            } else {
                byte[] b = (byte[]) p;
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] reply(int command, int status, byte[] body) {
        // The header is five ints, so the body starts at offset 20. For example, reply(0x10, 0,
        // {0}) is 21 bytes.
        return bytes(3, command, status, 0, body.length, body);
    }

    private static byte b(int v) {
        return (byte) v;
    }

    @Test
    public void buildersGiveTheBytesOfTheirCommands() {
        // The 31-byte body of the lamp commands is zero apart from the bytes set here. Index 29
        // holds the 100 passed to packEhomeOpen.
        byte[] lamp = new byte[31];
        lamp[20] = 19;
        Arrays.fill(lamp, 21, 27, b(0xff));
        lamp[28] = 1;
        lamp[29] = 100;
        lamp[30] = b(0xff);
        assertArrayEquals(bytes(3, 16, 1, 0, 31, lamp), sdk.packEhomeOpen(0, 1, 100));
        lamp[29] = 0; // close sends no state for type 0
        assertArrayEquals(bytes(3, 17, 1, 0, 31, lamp), sdk.packEhomeClose(0, 1, 255));

        YunElecDevInfo info = new YunElecDevInfo();
        info.setAddr(b(10));
        // 0x0102 must land as record[6] = 2 and record[7] = 1, so the short is written low byte
        // first.
        info.setReserver2((short) 0x0102);
        info.setName("lamp".getBytes());
        byte[] set = sdk.packElecConfigSet(0, 0, 0, 1, new ArrayList<>(Arrays.asList(info)));
        byte[] record = new byte[28];
        record[4] = 10;
        record[6] = 2;
        record[7] = 1;
        System.arraycopy("lamp".getBytes(), 0, record, 8, 4);
        // Body length 35 = three single bytes + one 4-byte int + the 28-byte record.
        assertArrayEquals(bytes(3, 64, 1, 0, 35, b(0), b(0), b(0), 1, record), set);

        byte[] inner = bytes(6, 194, 1, 0, 21, Arrays.copyOf("0101".getBytes(), 20), b(1));
        // The elevator command nests a full packet. The inner one is 20 header bytes + "0101"
        // zero-padded to 20 + 1 byte = 41. The outer body is 1 + 1 + 4 + 41 = 47.
        assertArrayEquals(bytes(3, 192, 1, 0, 47, b(0x32), b(0), 41, inner), sdk.packElevatorCall("0101", 1));

        // A request with no body still carries the full 20-byte header, with length 0.
        assertArrayEquals(bytes(3, 80, 1, 0, 0), sdk.packAlarmState());
        // The address goes as four single bytes and the code as a little-endian int, which gives
        // the body length of 8.
        assertArrayEquals(bytes(3, 0x61, 1, 0, 8, b(192), b(168), b(0), b(98), 595864),
                sdk.packIndoorBind("192.168.0.98", 595864));
        // The body is the single byte 3, not the 7 that was passed.
        assertArrayEquals(bytes(3, 0xa1, 1, 0, 1, b(3)), sdk.packVideoQualitySet(7));

        YunIntercomDevUse use = new YunIntercomDevUse();
        use.setType(b(48));
        use.setIndex(b(1));
        use.setIsUsed(b(1));
        YunIntercomDevData group = new YunIntercomDevData();
        group.setDevType(b(48));
        group.setDevCount(b(1));
        group.setDevUseList(new ArrayList<>(Arrays.asList(use)));
        // One group with one use entry packs into a body of exactly 7 bytes.
        assertArrayEquals(bytes(3, 0x66, 1, 0, 7, b(1), b(48), b(1), b(48), b(1), b(1), b(0)),
                sdk.packCallIsUseSet(new ArrayList<>(Arrays.asList(group))));
    }

    @Test
    public void parsersGiveTheCallbacksTheValuesOfAReply() {
        // Each accepted reply fires exactly one callback, in the order of these calls, and the
        // calls list is compared once at the end.
        assertTrue(sdk.parseTunnelData(reply(0x10, 0, new byte[]{0})));
        // The state callback's result 7 comes from the body's first int, not from the header
        // status 0. The count 2 is followed by two 4-byte records, which is where list size 2
        // comes from.
        assertTrue(sdk.parseTunnelData(reply(0x42, 0, bytes(7, b(2), b(1), 2,
                new byte[]{1, 1, 100, 1}, new byte[]{2, 2, 0, 1}))));
        byte[] record = new byte[28];
        record[4] = 10;
        record[6] = 2;
        System.arraycopy("lamp".getBytes(), 0, record, 8, 4);
        assertTrue(sdk.parseTunnelData(reply(0x41, 0, bytes(7, 1, record))));
        byte[] nested = bytes(6, 0xc2, 0, 0, 4, 5);
        // The elevator reply carries a nested packet whose header declares length 4. The 5 passed
        // to OnEhomeElevatorCall is that nested body's int.
        assertTrue(sdk.parseTunnelData(reply(0xc0, 0, bytes(7, b(0x32), b(0), nested.length, nested))));
        assertTrue(sdk.parseTunnelData(reply(80, 0, bytes(0, b(1)))));
        assertTrue(sdk.parseTunnelData(reply(0x62, 0, bytes(7, b(192), b(168), b(0), b(98), 595864, 1))));
        assertTrue(sdk.parseTunnelData(reply(0x67, 0, bytes(7, b(1), b(48), b(2),
                new byte[]{48, 0, 1, 0}, new byte[]{48, 1, 0, 0}))));

        assertEquals(Arrays.asList("open 0", "state 7 2 1 2 2", "sync 1 10 2 lamp", "elevator 5",
                "alarm 0 1", "indoor 192.168.0.98 595864 1", "calluse 1"), calls);
        // Writing the parsed group back out gives type 48, count 2, then both 4-byte entries
        // exactly as they were received.
        assertArrayEquals(new byte[]{48, 2, 48, 0, 1, 0, 48, 1, 0, 0},
                groups.get(0).getYunDeviceDataByBytes(groups.get(0)));
    }

    @Test
    public void shortPacketsAndLengthsPastTheEndAreRefused() {
        // Five bytes cannot hold the 20-byte header.
        assertFalse(sdk.parseTunnelData(new byte[]{3, 0, 0, 0, 0x10}));
        // A bare header with length 0 is refused for these commands, which need a body.
        assertFalse(sdk.parseTunnelData(bytes(3, 0x10, 0, 0, 0)));
        assertFalse(sdk.parseTunnelData(bytes(3, 80, 0, 0, 0)));
        assertFalse(sdk.parseTunnelData(bytes(3, 0xa2, 0, 0, 0)));
        // The declared lengths 2, 5 and 16 each exceed the 1, 4 and 4 bytes that follow.
        assertFalse(sdk.parseTunnelData(bytes(3, 0x10, 0, 0, 2, b(0))));
        assertFalse(sdk.parseTunnelData(bytes(3, 80, 0, 0, 5, 0)));
        assertFalse(sdk.parseTunnelData(bytes(3, 0x62, 0, 0, 16, 7)));
        // a record count past the end of the body
        assertFalse(sdk.parseTunnelData(reply(0x42, 0, bytes(7, b(2), b(1), 3, new byte[]{1, 1, 100, 1}))));
        assertFalse(sdk.parseTunnelData(reply(0x67, 0, bytes(7, b(1), b(48), b(2), new byte[]{48, 0, 1, 0}))));
        // None of the refused packets reached any callback.
        assertEquals(0, calls.size());
    }

    @Test
    public void repliesWithAStatusOrCommandTheyDontKnowAreIgnored() {
        // A nonzero header status makes even a well-formed body be refused, and the unknown
        // command 0x99 is refused as well.
        assertFalse(sdk.parseTunnelData(reply(0x10, 1, new byte[]{0})));
        assertFalse(sdk.parseTunnelData(reply(80, 1, bytes(0, b(1)))));
        assertFalse(sdk.parseTunnelData(reply(0x62, 1, bytes(7, 1, 2, 1))));
        assertFalse(sdk.parseTunnelData(reply(0x99, 0, bytes(7))));
        assertEquals(0, calls.size());
    }
}
