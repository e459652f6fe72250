package stubs.gateway;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.dong.DongPlatform;

/**
 * Stands in for the home gateway behind an intercom device's SDK tunnel (the appliance, alarm and
 * intercom-gateway controller that ElecControlActivity talks to). It takes a request packet (a
 * 20-byte header of five little-endian ints: type, command, status, device id, body length; then
 * the body) and returns its reply packet (status 0), from a small state it keeps: the lights,
 * the configured appliance list, the scene, the environment devices, the alarm state, the bound
 * indoor unit, the monitored door, the video quality and the call-enable list. A packet it does
 * not know gets no reply (null). It answers the tunnel of the Dong platform stand-in's devices that
 * are seeded with "gateway": true (stubs/data/dong.json).
 */
public class GatewayDevice implements DongPlatform.TunnelHandler {

    private final Map<Integer, Integer> lights = new TreeMap<>();
    private final List<byte[]> elecConfig = new ArrayList<>();
    private int scene;
    /** name to {isUsed, model, type, state} */
    private final Map<String, int[]> envirDevs = new LinkedHashMap<>();
    private int alarmState = 1;
    private int indoorIp;
    private int indoorUnit;
    private boolean indoorBound;
    /** the intercom units on the gateway's bus: {type, area, deviceNo1, deviceNo2, index} */
    private final int[][] intercoms = {{48, 1, 101, 1, 0}, {48, 1, 101, 2, 1}};
    private int monitoredDoor = -1;
    private int videoQuality = 3;
    private int callUseCount = 1;
    private byte[] callUseGroups = {48, 2, 48, 0, 0, 0, 48, 1, 0, 0};

    /** Whether the light at addr is on. */
    public synchronized boolean isLightOn(int addr) {
        Integer state = lights.get(addr);
        return state != null && state != 0;
    }

    @Override
    public synchronized byte[] onTunnel(DongPlatform.Device device, byte[] request) {
        if (request.length < 20) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        int type = in.getInt();
        int command = in.getInt();
        in.getInt();
        int devId = in.getInt();
        int length = in.getInt();
        if (length < 0 || length > request.length - 20) {
            return null;
        }
        byte[] body = Arrays.copyOfRange(request, 20, 20 + length);
        byte[] answer = answer(command, devId, body);
        return answer == null ? null : packet(type, command, devId, answer);
    }

    private byte[] answer(int command, int devId, byte[] body) {
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        Out out = new Out();
        switch (command) {
            case 0x10: // open: type, addr and state at 27, 28, 29 of the 31-byte body
                lights.put(body[28] & 0xff, body[29] & 0xff);
                return out.b(0).bytes();
            case 0x11: // close
                lights.put(body[28] & 0xff, 0);
                return out.b(0).bytes();
            case 0x12: // scene
                scene = body[28] & 0xff;
                return out.b(0).bytes();
            case 0x40: { // appliance list: count at 3, 28-byte records from 7
                elecConfig.clear();
                int count = b.getInt(3);
                for (int i = 0; i < count; i++) {
                    elecConfig.add(Arrays.copyOfRange(body, 7 + 28 * i, 35 + 28 * i));
                }
                return out.i(devId).b(0).bytes();
            }
            case 0x41:
                out.i(devId).i(elecConfig.size());
                for (byte[] record : elecConfig) {
                    out.raw(record);
                }
                return out.bytes();
            case 0x42: // state of each configured appliance: index, addr, state, isUsed
                out.i(devId).b(body[0]).b(body[1]).i(elecConfig.size());
                for (byte[] r : elecConfig) {
                    Integer state = lights.get(r[4] & 0xff);
                    out.b(r[1]).b(r[4]).b(state == null ? 0 : state).b(r[2]);
                }
                return out.bytes();
            case 0x43:
                return out.i(scene).bytes();
            case 0xb0: { // environment device: a 6-byte name, isUsed, model
                int[] dev = envir(body);
                dev[0] = body[6];
                dev[1] = body[7];
                out.i(devId).i(envirDevs.size());
                int index = 0;
                for (Map.Entry<String, int[]> e : envirDevs.entrySet()) {
                    byte[] name = Arrays.copyOf(e.getKey().getBytes(StandardCharsets.UTF_8), 20);
                    out.b(e.getValue()[1]).b(index++).b(e.getValue()[0]).b(0).b(0).b(0).b(0).b(0).raw(name);
                }
                return out.bytes();
            }
            case 0xb1: { // environment state: a 6-byte name, type, state
                int[] dev = envir(body);
                dev[2] = body[6] & 0xff;
                dev[3] = body[7] & 0xff;
                out.i(devId).i(envirDevs.size());
                int n = 0;
                for (int[] d : envirDevs.values()) {
                    out.i(d[2]).i(n++).i(d[3]).i(0).i(0).i(0);
                }
                return out.bytes();
            }
            case 0xc0: { // wrapped elevator call: command, reserve, length, then the inner packet
                byte[] result = packet(6, 0xc2, devId, new Out().i(0).bytes());
                return out.i(devId).b(body[0]).b(body[1]).i(result.length).raw(result).bytes();
            }
            case 33: // disarm
                alarmState = 0;
                return out.b(0).bytes();
            case 80:
                return out.i(0).b(alarmState).bytes();
            case 0x61: // bind the indoor unit: address and unit number
                indoorIp = b.getInt(0);
                indoorUnit = b.getInt(4);
                indoorBound = true;
                return out.i(devId).i(1).bytes();
            case 0x62:
                out.i(devId);
                return indoorBound ? out.i(indoorIp).i(indoorUnit).i(1).bytes() : out.bytes();
            case 0x63: { // the intercom units of one type
                List<int[]> found = new ArrayList<>();
                for (int[] u : intercoms) {
                    if (u[0] == (body[0] & 0xff)) {
                        found.add(u);
                    }
                }
                out.i(devId).i(found.size());
                for (int[] u : found) {
                    out.b(u[0]).b(0).s(u[1]).i(u[2]).i(u[3]).b(u[4]);
                }
                return out.bytes();
            }
            case 0x64: // monitor a door: door and camera number
                monitoredDoor = body[0] & 0xff;
                return out.i(devId).bytes();
            case 0x65: { // call-in: the monitored door, with status 1, or none
                byte[] name = new byte[30];
                if (monitoredDoor >= 0) {
                    byte[] door = ("door " + monitoredDoor).getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(door, 0, name, 0, door.length);
                }
                return out.i(devId).b(monitoredDoor >= 0 ? 1 : 0).raw(name).bytes();
            }
            case 0x66: // call-enable list: count, then the groups
                callUseCount = body[0];
                callUseGroups = Arrays.copyOfRange(body, 1, body.length);
                return out.i(devId).bytes();
            case 0x67:
                return out.i(devId).b(callUseCount).raw(callUseGroups).bytes();
            case 0xa1:
                videoQuality = body[0];
                return out.i(devId).bytes();
            case 0xa2:
                return out.i(devId).b(videoQuality).bytes();
            default:
                return null;
        }
    }

    private int[] envir(byte[] body) {
        String name = new String(body, 0, 6, StandardCharsets.UTF_8).trim();
        int[] dev = envirDevs.get(name);
        if (dev == null) {
            dev = new int[4];
            envirDevs.put(name, dev);
        }
        return dev;
    }

    private static byte[] packet(int type, int command, int devId, byte[] body) {
        return new Out().i(type).i(command).i(0).i(devId).i(body.length).raw(body).bytes();
    }

    /** Little-endian writer. */
    private static class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Out b(int v) {
            buf.write(v);
            return this;
        }

        Out s(int v) {
            return b(v).b(v >> 8);
        }

        Out i(int v) {
            return s(v).s(v >> 16);
        }

        Out raw(byte[] bytes) {
            buf.write(bytes, 0, bytes.length);
            return this;
        }

        byte[] bytes() {
            return buf.toByteArray();
        }
    }
}
