/*
 * Static helpers that format bytes as uppercase hex, read them as unsigned values and narrow ints
 * to bytes.
 */
package com.mt.sdk.util;

import android.os.Environment;

public class ByteUtils {

	private final static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 转化成两位大写十六进制字符串（按无符号byte处理）
	 */
	public static String toHex(byte b){  
        String str="";
        // A negative byte is moved into 128–255, so -1 gives 255 and then FF; values 0 to 15 get a
        // leading zero, so 5 gives 05.
        if(b<0){
            str+=Integer.toString(256+b, 16);
        }else if(b<=0x0F){
            str+="0";
            str+=Integer.toString(b, 16);
        }else{
            str+=Integer.toString(b, 16);
        }
        return str.toUpperCase();
    }

	/**
	 * 转化成以空格分隔的十六进制字符串，in为null时返回null
	 */
    public static String toHex(byte[] in){
        String out=null;
        if(in==null){
            out=null;
        }else{
            out = "";
            // Each byte is followed by a space, so {1, -1} gives "01 FF " and an empty array gives
            // an empty string.
            for(int i=0;i<in.length;i++){
                out+=toHex(in[i])+" ";
            }
        }
        return out;
    }

    public static int toUnsignedShort(byte b1, byte b2) {
    	int i = 0;
        // b1 is the high byte: (0x12, 0x34) gives 0x1234, and (-1, -1) gives 65535.
        i |= (b1 & 0xFF);
        i <<= 8;
        i |= (b2 & 0xFF);
        return i;
	}
    
    public static int toUnsignedInt(byte b) {
    	int i = 0;
        i |= (b & 0xFF);
        return i;
	}
    
    public static byte toByte(int b) {
        // Keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
        return (byte) (b & 0xFF);
	}
    
    public static void copyArray(Object in, int inPos, Object out, int outPos, int len){
    	System.arraycopy(in, inPos, out, outPos, len);
    }
    
    public static void print(String s) {
    	System.out.println(s);
    }
}
