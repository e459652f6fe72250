package com.smarthome.yunctrl.sdk.util;

import java.nio.charset.Charset;

/**
 * Byte conversions of the packet codecs. Every number is little-endian, the order the gateway
 * speaks; an IPv4 address travels as the int whose bytes are its four parts in written order.
 */
public class ByteUtil {

    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) value;
        b[1] = (byte) (value >> 8);
        b[2] = (byte) (value >> 16);
        b[3] = (byte) (value >> 24);
        return b;
    }

    public static int bytesToInt(byte[] src, int offset) {
        return (src[offset] & 0xff) | (src[offset + 1] & 0xff) << 8
                | (src[offset + 2] & 0xff) << 16 | (src[offset + 3] & 0xff) << 24;
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static short bytesToShort(byte[] src, int offset) {
        return (short) ((src[offset] & 0xff) | (src[offset + 1] & 0xff) << 8);
    }

    public static byte[] stringToBytes(String value) {
        return value.getBytes(CHARSET);
    }

    /** Reads from offset up to the first zero byte or the end of src. */
    public static String bytesToString(byte[] src, int offset) {
        int end = offset;
        while (end < src.length && src[end] != 0) {
            end++;
        }
        return new String(src, offset, end - offset, CHARSET);
    }

    /** "192.168.0.98" to the int whose little-endian bytes are 192, 168, 0, 98. */
    public static int stringToInt(String ip) {
        String[] parts = ip.split("\\.");
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (Integer.parseInt(parts[i]) & 0xff) << (8 * i);
        }
        return value;
    }

    /** The dotted form of an address made by stringToInt. */
    public static String intToString(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
